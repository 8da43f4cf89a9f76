/*
 * Builds and caches the formula function library offered to no-code forms. On the first call,
 * getNoCodeFunctionType copies the platform's default function groups and types and keeps only the
 * groups whose id is a key of FUNC_WHITE_LIST. It then merges the groups and types loaded from a
 * classpath XML file and sorts the result. getNoCodeFuncLib turns that cached set into a
 * FunctionManage for running formulas. DATETIME_FUNCTIONS and the patterns derived from it are
 * separate and detect date-function calls in expression text.
 */
package kd.bos.nocode.utils;

import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;

/**
 * 无代码公式函数工具类
 */
public class FuncUtil {
    /**
     * Null until the first getNoCodeFunctionType call. After that, every caller gets this same
     * instance, and nothing in this class rebuilds or resets it.
     */
    private static FunctionTypes allBillFunctionTypes = null;

    /**
     * Only the key set is read here: a function group or function type survives filtering when its
     * group id is one of these keys.
     */
    private static final Map<String, String[]> FUNC_WHITE_LIST = new HashMap<String, String[]>(4);

    static {
        // 标准函数直接用函数分组去做填写表达式函数白名单
        FUNC_WHITE_LIST.put("Math", new String[] { "ROUND", "ROUNDUP", "ROUNDDOWN", "ABS", "INT", "NUMBER", "NUMBERSTRING", "RemoveTailZero" });
        FUNC_WHITE_LIST.put("ncp-math", new String[] { "*" });
        FUNC_WHITE_LIST.put("String", new String[] { "STRING", "LEFT", "RIGHT", "SUBSTRING", "REPT", "TRIM", "LOWER", "UPPER", "FIND", "CONCAT", "SUBSTITUTE", "REPLACE", "LEN" });
        FUNC_WHITE_LIST.put("DateTime", new String[] { "NOW", "TO_DATE", "DATE", "YMDDATE", "YEAR", "MONTH", "WEEK", "DAY", "QUARTER", "DATEDIF", "DATEADD", "TO_CHAR" });
        FUNC_WHITE_LIST.put("ncp-adv", new String[] { "*" });
    }

    private static final String NOCODE_FUNC_XML_FILE = "/NoCodeFuncTypes_nocode.xml";

    /**
     * Synchronized on the class, so concurrent first callers cannot build the shared instance
     * twice or see it half filtered.
     */
    public synchronized static FunctionTypes getNoCodeFunctionType() {
        if (allBillFunctionTypes == null) {
            FunctionTypes functionTypes = FunctionTypes.get();
            // The removals and sorts below act on the lists of this new object.
            allBillFunctionTypes = new FunctionTypes();
            allBillFunctionTypes.getFunctionGroups().addAll(functionTypes.getFunctionGroups());
            allBillFunctionTypes.getFunctionTypes().addAll(functionTypes.getFunctionTypes());

            // 过滤默认函数分组，只保留白名单中注册的分组
            allBillFunctionTypes.getFunctionGroups().removeIf(f -> !FUNC_WHITE_LIST.containsKey(f.getId()));

            // 自定义函数库合并
            FunctionTypes nocodeFunc = loadNoCodeFunctionFromXml();
            // A null load result leaves only the whitelisted platform groups and their functions.
            if (nocodeFunc != null) {
                // XML groups are added after the group filter, so they stay even when their id is
                // not a whitelist key. Their function types still pass through the group-id filter
                // below.
                allBillFunctionTypes.getFunctionGroups().addAll(nocodeFunc.getFunctionGroups());
                allBillFunctionTypes.getFunctionTypes().addAll(nocodeFunc.getFunctionTypes());
            }

            // List.sort is stable, so groups with equal seq keep their merge order, with platform
            // groups before XML ones.
            allBillFunctionTypes.getFunctionGroups().sort(Comparator.comparingInt(FunctionGroup::getSeq));

            // 仅保留白名单分组里面的函数
            allBillFunctionTypes.getFunctionTypes().removeIf(f -> !FUNC_WHITE_LIST.containsKey(f.getGroupId()));
            // 移除带设置表单的函数，日期函数除外
            allBillFunctionTypes.getFunctionTypes().removeIf(f -> StringUtils.isNotBlank(f.getSettingFormId()) && !"DateTime".equals(f.getGroupId()));

            // Sorting happens after both removals, so only the functions that are finally offered
            // get ordered.
            allBillFunctionTypes.getFunctionTypes().sort(Comparator.comparingInt(FunctionType::getSeq));
        }
        return allBillFunctionTypes;
    }

    /**
     * Each call wraps the shared cached types in the FunctionManage returned by
     * FunctionManage.get, so the filtering cost is paid only once.
     */
    public static FunctionManage getNoCodeFuncLib() {
        FunctionTypes functionTypes = getNoCodeFunctionType();

        // 生成用于运行公式函数库
        return FunctionManage.get(functionTypes);
    }

    private static FunctionTypes loadNoCodeFunctionFromXml() {
        // The leading slash resolves the name from the classpath root, looked up through
        // FunctionTypes' class.
        URL url = FunctionTypes.class.getResource(NOCODE_FUNC_XML_FILE);
        return FunctionTypes.get(url, false);
    }

    //region 日期函数判断
    public static final Set<String> DATETIME_FUNCTIONS = new HashSet<>(
            Arrays.asList("TO_DATE", "DATE", "YEAR", "MONTH", "WEEK", "DAY", "QUARTER", "DATEDIF", "DATEADD", "TO_CHAR")
    );

    /**
     * The alternation order follows HashSet iteration and is unspecified. That does not change
     * which text matches: two names starting at the same position cannot both be followed directly
     * by "(", because each name is made only of letters.
     */
    public static final String HAS_DATE_FUNC_OR_STR = "(" + String.join("|", DATETIME_FUNCTIONS) + ")";
    /**
     * The lazy .*? stops at the first ")". "YEAR(DATE(x))" yields the match "YEAR(DATE(x)". There
     * is no word boundary, so "YMDDATE(x)" matches through its "DATE(x)" tail.
     */
    public static final String HAS_DATE_FUNC_PATTERN_STR = HAS_DATE_FUNC_OR_STR + "\\(.*?\\)";
    public static final Pattern HAS_DATE_FUNC_PATTERN = Pattern.compile(HAS_DATE_FUNC_PATTERN_STR);
    //endregion
}
