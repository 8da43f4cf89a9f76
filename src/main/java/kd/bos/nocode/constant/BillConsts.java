/*
 * Holds string constants for no-code bill handling, the names of operation types and a compiled
 * id-filter pattern. The private constructor throws, so the class is never instantiated.
 */
package kd.bos.nocode.constant;

import java.util.regex.Pattern;

public class BillConsts {
    private BillConsts() {
        throw new IllegalStateException("BillConsts class");
    }
    /**
     * 主数据容器名
     */
    public static final String NOCODE_BILL_CONTAINER = "bos_nocode_bill";

    public static final String NOCODE_BILL_TARGET_FORMID = "targetFormId";

    public static final String OPERATION_TYPE_SAVE = "save";
    public static final String OPERATION_TYPE_SAVE_AND_NEW = "saveandnew";
    public static final String OPERATION_TYPE_DELETE = "delete";

    public static final String OPERATION_TYPE_NEW = "new";
    public static final String OPERATION_TYPE_COPY = "copy";

    public static final String NOCODE_OP_PLUGIN = "kd.bos.nocode.operate.NoCodeOpPlugin";

    /**
     * The match is case-sensitive: "id", optional spaces, one of IN, NI or NQ, optional spaces,
     * then the rest. With matches() on "id IN (1,2)", group 1 is IN and group 2 is (1,2); with
     * find(), the lazy group 2 stops after one character.
     */
    public static final String ID_NOT_IN_PATTERN_REGEX = "id\\s*(IN|NI|NQ)\\s*(.+?)";
    public static final Pattern ID_NOT_IN_PATTERN =
            Pattern.compile(ID_NOT_IN_PATTERN_REGEX);

    public static final String SOFT_DELETE_ISSOFTDELETED = "isSoftDeleted";
    public static final String SOFT_DELETE_REFBILLINFOS = "refBillInfos";
    public static final  String RUNTIME_ENTITY_FIELD_TREE = "FieldTree";
}
