/*
 * Test helpers that play the host platform. Each helper works directly on the request context, the
 * meta database route or the business data services, so tests can stage users, SQL rows, form
 * designs and records before calling library code.
 */
package kd.bos.nocode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.id.ID;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试中扮演宿主：登录（新请求）、执行 SQL、保存设计元数据与记录
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * A new request of this user in this account (a new trace, the thread cache emptied).
     */
    public static void login(long userId, String accountId) {
        // Generates a fresh trace id on every call; clearing the thread cache keeps values cached
        // under the previous login out of the new request.
        RequestContext.create(userId, accountId, "tenant", "trace-" + ID.genLongId(), Lang.zh_CN);
        ThreadCache.clear();
    }

    public static void sql(String sql, Object... values) {
        SqlParameter[] params = new SqlParameter[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // The SQL type follows the Java class: Integer, Long and Boolean get their own types,
            // and everything else, including null, is bound as VARCHAR.
            int type = v instanceof Integer ? Types.INTEGER : v instanceof Long ? Types.BIGINT
                    : v instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
            // Parameters are named p0, p1, … in argument order and match the ? placeholders by
            // position.
            params[i] = new SqlParameter("p" + i, type, v);
        }
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Stores (or replaces) a form's designer metadata document.
     */
    public static void storeForm(String id, String number, String document) {
        // Delete then insert, so calling this twice with the same id leaves one row holding the
        // latest document.
        sql("delete from t_meta_formdesign where fid = ?", id);
        sql("insert into t_meta_formdesign (fid, fnumber, fdata) values (?, ?, ?)", id, number, document);
    }

    public static String resource(String path) {
        try (InputStream in = TestHost.class.getResourceAsStream(path)) {
            // The stream is read fully and decoded as UTF-8; an IOException leaves as
            // UncheckedIOException, so callers need no throws clause.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Saves a new record of the entity with the given property, value pairs; returns it with its id.
     */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read as property-name, value pairs. Each name must be a String, and an odd
        // count runs past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }
}
