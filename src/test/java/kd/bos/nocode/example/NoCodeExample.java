/*
 * Runnable demonstration that sets up a request context by hand, stores one form design read from
 * a classpath JSON resource, and prints what the library derives from it. It prints the field tree
 * built with group containers recursively, then a type-assignability check and two date parses. A
 * maintainer can see real outputs this way without a test harness.
 */
package kd.bos.nocode.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.lang.Lang;
import kd.bos.nocode.utils.DateTimeUtils;
import kd.bos.nocode.utils.FieldTreeBuilder;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.ShowColumnInfo;

/**
 * 示例：扮演宿主平台，登录、保存一张单据的设计元数据，然后打印库算出的结果
 */
public class NoCodeExample {

    public static void main(String[] args) throws IOException {
        // Set up first, so every call below runs inside a request for user 10001 in demo-account.
        RequestContext.create(10001L, "demo-account", "demo-tenant", "trace-1", Lang.zh_CN);

        String formId = "1001";
        String document;
        // The form document is read as UTF-8 text from the classpath.
        try (InputStream in = NoCodeExample.class.getResourceAsStream("/forms/leave.json")) {
            document = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The document is bound as CLOB, while id and number are VARCHAR; fid and fnumber both
        // take formId.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fdata) values (?, ?, ?)", new SqlParameter[] {
                new SqlParameter("fid", Types.VARCHAR, formId),
                new SqlParameter("fnumber", Types.VARCHAR, formId),
                new SqlParameter("fdata", Types.CLOB, document)});

        System.out.println("字段树 " + formId + ":");
        // GroupContainer is the only feature enabled for this build.
        List<ShowColumnInfo> columns = new FieldTreeBuilder(formId).withFeature(FieldTreeBuilder.Feature.GroupContainer).build();
        print(columns, "  ");

        System.out.println("isTypeCanAssign(text -> combo) = "
                + NcEntityTypeUtil.isTypeCanAssign("text", "combo", new HashMap<>(), new HashMap<>()));
        // DateTimeUtilsTest expects loopParseSilent to give null for 123456 and for null; here one
        // input is a fixed leap-day time and the other is relative wording.
        System.out.println("loopParseSilent(\"2024-02-29 08:30:00\") = " + DateTimeUtils.loopParseSilent("2024-02-29 08:30:00"));
        System.out.println("loopParseSilent(\"下周一\") = " + DateTimeUtils.loopParseSilent("下周一"));
    }

    @SuppressWarnings("unchecked")
    private static void print(List<ShowColumnInfo> columns, String indent) {
        for (ShowColumnInfo column : columns) {
            // Each line shows id, caption, type, type caption and the editorType option, indented
            // two more spaces per level.
            System.out.println(indent + column.getId() + " " + column.getCaption() + " " + column.getType() + " "
                    + column.getTypeCaption() + " " + column.getOption().get("editorType"));
            // Nested columns sit in the option map under children. Anything other than a List
            // counts as no children, which ends the recursion.
            Object children = column.getOption().get("children");
            if (children instanceof List) {
                print((List<ShowColumnInfo>) children, indent + "  ");
            }
        }
    }
}
