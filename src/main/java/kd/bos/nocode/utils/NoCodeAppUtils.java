/*
 * Builds a cloud-then-application tree from the metadata database under a root node supplied by
 * the caller. The one method assembles a parameterized query from optional filters, runs it on the
 * meta route, and folds the sorted rows into nodes. It creates each cloud node once and attaches
 * one application node per row.
 */
package kd.bos.nocode.utils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 应用工具
 */
public class NoCodeAppUtils {

    /**
     * Cloud id left out of the results when excludeNoCode is set.
     */
    private static final String NOCODE_CLOUD_ID = "2HGKCE94QELW";

    private NoCodeAppUtils() {
    }

    /**
     * 在 parent 下加入业务云节点（值为业务云id），每个业务云下加入其应用节点（值为应用id），按编码排序。
     * 只列出有应用的业务云。
     *
     * @param cloudId       只取该业务云，null 不限
     * @param appId         只取该应用，null 不限
     * @param keyword       只取名称包含该文本的应用，null 不限
     * @param withApps      是否加入应用节点
     * @param visibleOnly   是否只取可见（fvisible = '1'）的应用
     * @param excludeNoCode 是否排除无代码业务云
     * @param parent        父节点
     */
    public static void getCloudTree(String cloudId, String appId, String keyword, boolean withApps, boolean visibleOnly,
                                    boolean excludeNoCode, NoCodeTreeNode parent) {
        // where 1 = 1 lets every optional filter below begin with and.
        StringBuilder sql = new StringBuilder("select c.fid cloudid, c.fname cloudname, a.fid appid, a.fname appname"
                + " from t_meta_bizcloud c inner join t_meta_bizapp a on a.fbizcloudid = c.fid where 1 = 1");
        // Parameters are appended in the same order as their placeholders are added to the SQL,
        // which is how each ? is bound to its value.
        List<SqlParameter> params = new ArrayList<>(4);
        if (cloudId != null) {
            sql.append(" and c.fid = ?");
            params.add(new SqlParameter("fid", Types.VARCHAR, cloudId));
        }
        if (appId != null) {
            sql.append(" and a.fid = ?");
            params.add(new SqlParameter("fid", Types.VARCHAR, appId));
        }
        if (keyword != null) {
            sql.append(" and a.fname like ?");
            // The keyword is wrapped in % on both sides, so it matches anywhere in the application
            // name.
            params.add(new SqlParameter("fname", Types.VARCHAR, "%" + keyword + "%"));
        }
        if (visibleOnly) {
            // A literal with no parameter, so params stays in step with the placeholders.
            sql.append(" and a.fvisible = '1'");
        }
        if (excludeNoCode) {
            sql.append(" and c.fid <> ?");
            params.add(new SqlParameter("fid", Types.VARCHAR, NOCODE_CLOUD_ID));
        }
        // Rows arrive grouped by cloud, so each cloud's apps are added one after another and
        // clouds appear in number order.
        sql.append(" order by c.fnumber, a.fnumber");
        DB.query(DBRoute.meta, sql.toString(), params.toArray(new SqlParameter[0]), rs -> {
            while (rs.next()) {
                String cloud = rs.getString("cloudid");
                // Depth 1 searches the parent itself and its direct children; if the parent's own
                // value equals the cloud id, the parent is used as the cloud node.
                NoCodeTreeNode cloudNode = parent.getTreeNode(cloud, 1);
                if (cloudNode == null) {
                    // The cloud node's parentId is the parent's value, and its children list stays
                    // null until addChild creates it.
                    cloudNode = new NoCodeTreeNode(rs.getString("cloudname"), cloud, parent.getValue(), null);
                    cloudNode.setSelectable(false);
                    parent.addChild(cloudNode);
                }
                // Without apps a cloud still yields one row per app, but only the first row
                // creates its node. Example: rows (C1,A1), (C1,A2), (C2,A3) give cloud C1 with A1
                // and A2, and cloud C2 with A3.
                if (withApps) {
                    NoCodeTreeNode appNode = new NoCodeTreeNode(rs.getString("appname"), rs.getString("appid"), cloud, null);
                    appNode.setSelectable(false);
                    cloudNode.addChild(appNode);
                }
            }
            // The rows are consumed only for their effect on parent; the handler has no result to
            // return.
            return null;
        });
    }
}
