/*
 * Builds the administrative organisation tree used by no-code pages from the platform org unit
 * service and resolves org ids and numbers. getOrgTreeFromCosmic loads the root node and its
 * children for org view "01" and converts them recursively with wrapAdminOrgTreeNode, which gives
 * the root two extra children: an unassigned-department node and an external-user node whose
 * children are the enabled, visible user types. When filtering is asked for, filterNodes gathers
 * the current user's org scope, then marks nodes in scope (nodeWalk), removes branches with no
 * marked node (pruning) and returns the topmost marked nodes (nodePick). pruning and nodePick both
 * read the walked flag, so nodeWalk must run first.
 */
package kd.bos.nocode.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.entity.AdminOrgTreeNode;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public final class NoCodeOrgServiceHelper {


    private static final Log log = LogFactory.getLog(NoCodeOrgServiceHelper.class);
    /**
     * 没有分配部门的用户的节点ID
     */
    public static final String NO_ORG = "noOrg";

    /**
     * 外部用户类型节点ID
     */
    public static final String NODE_ID_EXTERNAL_USER_TYPE = "externalUserType";

    /**
     * 没有分配部门 节点名称
     */
    public static String getNodeNameUnknown() {
        return "未分配部门";
    }

    /**
     * 外部用户 节点名称
     */
    public static String getNodeIdExternalUserTypeName() {
        return "商务伙伴人员";
    }

    private NoCodeOrgServiceHelper() {
    }

    /**
     * 获取根组织ID
     */
    public static long getRootOrgId() {
        // The root TreeNode carries its id as a string, so it is parsed here; a non-numeric id
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getRootNode().getId());
    }

    /**
     * 获取根组织编码
     */
    public static String getRootOrgNumber() {
        return getRootNode().getLongNumber();
    }

    /**
     * 获取管理中心的后缀编码的like
     */
    public static String getRootNumberSuffixLike() {
        // With a root long number "A" and a separator ".", the result would be "A.%", a LIKE
        // pattern for the long numbers of everything below the root.
        String suffixLike = getRootOrgNumber() + OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep() + "%";
        log.debug(ResManager.loadKDString("组织的后缀匹配符：%s","NoCodeOrgServiceHelper_2", "BOS_NOCODE", suffixLike));
        return suffixLike;
    }

    public static TreeNode getRootNode() {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber("01");
        return OrgUnitServiceHelper.getTreeRootNodeById(param);
    }

    public static List<TreeNode> getRootChildren() {
        OrgTreeParam param = new OrgTreeParam();
        // Uses the same org view number as getRootNode, so the children attached in
        // getOrgTreeFromCosmic come from the same view as the root.
        param.setOrgViewNumber("01");
        param.setTreeBuildType(OrgTreeBuildType.FILL_HIDDEN_PARENT_ALL);
        return OrgUnitServiceHelper.getTreeChildren(param);
    }

    /**
     * 获取从cosmic组织管理中心获取组织树
     *
     * @param filter 是否按当前用户的权限范围过滤
     */
    public static List<AdminOrgTreeNode> getOrgTreeFromCosmic(boolean filter) {
        String sep = OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep();

        TreeNode rootNode = getRootNode();
        // The children must be set before wrapping, because wrapAdminOrgTreeNode only descends
        // through getChildren.
        rootNode.setChildren(getRootChildren());
        ArrayList<AdminOrgTreeNode> adminOrgTreeNodes = Lists.newArrayList(wrapAdminOrgTreeNode(rootNode, null,
                sep));
        if (filter) {
            return filterNodes(adminOrgTreeNodes);
        } else {
            return adminOrgTreeNodes;
        }
    }

    private static List<AdminOrgTreeNode> filterNodes(ArrayList<AdminOrgTreeNode> nodes) {
        // A user who passes the platform-management check in no-code gets the whole tree without
        // any filtering.
        boolean manage = NoCodePermHelper.checkUserPlatManageInNoCode();
        if (manage) return nodes;

        long uid = RequestContext.get().getCurrUserId();

        // Scope starts as the ids of orgs granted through the user's system roles, turned into
        // strings so they can be compared with the string node ids; a null set gives an empty
        // scope.
        Set<Long> oids = NoCodePermissionServiceHelper.getSystemRoleOrgIds(uid, true);
        Set<String> scope;
        if (oids==null) {
            scope = new HashSet<>();
        }else {
            scope = oids.stream().map(String::valueOf).collect(Collectors.toSet());
        }

        QFilter userFilter = NoCodePermissionServiceHelper.getSystemRoleUserFilter(uid, false);

        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id,dpt", new QFilter[]{userFilter});

        // For each user matched by the role user filter whose department entries include none of
        // the role org ids, all of that user's department ids join the scope; for example, with
        // role orgs {10}, a user in departments 20 and 30 adds "20" and "30", while a user in 10
        // and 20 adds nothing.
        Set<String> userOids = Arrays.stream(users)
                .filter(dy -> {
                    return dy.getDynamicObjectCollection("entryentity").stream().map(d -> d.getLong("dpt.id"))
                            .noneMatch(oid -> {
                                return oids!=null && oids.contains(oid);
                            });
                }).flatMap(dy -> {
                    return dy.getDynamicObjectCollection("entryentity").stream();
                }).map(dy -> dy.getString("dpt.id")).collect(Collectors.toSet());

        scope.addAll(userOids);

        ArrayList<AdminOrgTreeNode> ret = new ArrayList<>();
        nodes.forEach(node->nodeWalk(node, scope));
        nodes.forEach(NoCodeOrgServiceHelper::pruning);
        nodes.forEach(n->nodePick(n,ret));

        return ret;
    }

    /**
     * Keeps a node when it is walked or when at least one child survives its own pruning, and
     * removes every child that fails; an unwalked parent whose only walked node is a grandchild
     * therefore keeps the path down to it. The top-level calls ignore the return value, so a root
     * node is never removed.
     */
    private static boolean pruning(AdminOrgTreeNode root) {
        if(root==null) return false;

        if(root.getChildren() != null) {
            root.getChildren().removeIf(n -> ! pruning(n));
        }

        if(root.getWalked()==Boolean.TRUE) return true;

        return root.getChildren() != null && ! root.getChildren().isEmpty();

    }

    /**
     * Descent stops at the first walked node, so walked nodes nested inside it stay in its subtree
     * and are not listed again.
     */
    private static void nodePick(AdminOrgTreeNode node, List<AdminOrgTreeNode> list) {
        if(node==null) return;
        if(node.getWalked()==Boolean.TRUE){
            list.add(node);
            return;
        }
        if(node.getChildren()!=null)node.getChildren().forEach(n->nodePick(n, list));
    }
    private static void nodeWalk(AdminOrgTreeNode node, Set<String> oids) {
        if(node==null) return;
        if(oids.contains(node.getId())) {
            node.setWalked(true);
        }
        if(node.getChildren()!=null)node.getChildren().forEach(n->nodeWalk(n,oids));
    }

    private static AdminOrgTreeNode wrapAdminOrgTreeNode(TreeNode treeNode, TreeNode parent, String sep) {
        AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
        adminOrgTreeNode.setId(treeNode.getId());
        // Only the last segment of the long number is kept as the node number; the root's parent
        // name is empty because no parent is passed for it.
        adminOrgTreeNode.setNumber(getNumber(treeNode.getLongNumber(), sep));
        adminOrgTreeNode.setName(treeNode.getText());
        adminOrgTreeNode.setParentId(treeNode.getParentid());
        adminOrgTreeNode.setParentName(Objects.isNull(parent) ? "" : parent.getText());
        adminOrgTreeNode.setLeaf(treeNode.isLeaf());
        List<TreeNode> children = treeNode.getChildren();
        // Children are wrapped only for a node that is not a leaf and has a non-empty child list,
        // and each child receives this node as its parent.
        if (!treeNode.isLeaf() && CollectionUtils.isNotEmpty(children)) {
            List<AdminOrgTreeNode> wrappedChildren = children.stream()
                    .map(e -> wrapAdminOrgTreeNode(e, treeNode, sep))
                    .collect(Collectors.toList());
            adminOrgTreeNode.setChildren(wrappedChildren);
        }

        // Only the root, called with a null parent, gets the two extra nodes, which are appended
        // after its real children.
        if (Objects.isNull(parent)) {
            // 未分配部门的用户
            adminOrgTreeNode.getChildren().add(getNoOrgNode(treeNode));
            // 外部用户类型的用户
            adminOrgTreeNode.getChildren().add(getExternalUserType(treeNode));
        }
        return adminOrgTreeNode;
    }

    /**
     * 没有分配部门的节点
     *
     * @param rootNode 树的根节点
     */
    private static AdminOrgTreeNode getNoOrgNode(TreeNode rootNode) {
        AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
        adminOrgTreeNode.setId(NO_ORG);
        adminOrgTreeNode.setNumber(NO_ORG);
        adminOrgTreeNode.setName(getNodeNameUnknown());
        adminOrgTreeNode.setParentId(rootNode.getId());
        adminOrgTreeNode.setParentName(rootNode.getText());
        adminOrgTreeNode.setLeaf(Boolean.TRUE);
        return adminOrgTreeNode;
    }

    /**
     * 外部用户类型的节点
     *
     * @param rootNode 树的根节点
     */
    private static AdminOrgTreeNode getExternalUserType(TreeNode rootNode) {
        AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
        adminOrgTreeNode.setId(NODE_ID_EXTERNAL_USER_TYPE);
        adminOrgTreeNode.setNumber(NODE_ID_EXTERNAL_USER_TYPE);
        adminOrgTreeNode.setName(getNodeIdExternalUserTypeName());
        adminOrgTreeNode.setParentId(rootNode.getId());
        adminOrgTreeNode.setParentName(rootNode.getText());
        // The external-user node is marked as not a leaf because its children are the user-type
        // nodes built below.
        adminOrgTreeNode.setLeaf(Boolean.FALSE);
        adminOrgTreeNode.setChildren(getOtherUserTypeNode());
        return adminOrgTreeNode;
    }

    /**
     * 外部用户类型的节点过滤
     *
     * @return 用户类型的节点
     */
    private static List<AdminOrgTreeNode> getOtherUserTypeNode() {
        QFilter externalUserTypeFilter = getExternalUserTypeFilter();
        QFilter enableFilter = new QFilter("enable", "=", true);
        QFilter visibleFilter = new QFilter("isvisible", "=", true);
        QFilter[] filters = new QFilter[]{enableFilter, visibleFilter, externalUserTypeFilter};
        // Loads from cache the user types that are enabled, visible and match the category filter,
        // keyed by number; an empty result gives an empty, mutable list.
        Map<Object, DynamicObject> typeMap = BusinessDataServiceHelper.loadFromCache("bos_usertype", "id,number,name", filters, "number");
        if (typeMap.isEmpty()) return Lists.newArrayList();
        List<AdminOrgTreeNode> typeNodes = Lists.newArrayListWithCapacity(typeMap.size());
        for (DynamicObject typeObj : typeMap.values()) {
            AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
            // The id and number are the external-user node id plus the type id, so a type with id
            // 5 becomes "externalUserType5" under the parent id "externalUserType".
            adminOrgTreeNode.setId(NODE_ID_EXTERNAL_USER_TYPE + typeObj.getString("id"));
            adminOrgTreeNode.setNumber(NODE_ID_EXTERNAL_USER_TYPE + typeObj.getString("id"));
            adminOrgTreeNode.setName(typeObj.getString("name"));
            adminOrgTreeNode.setParentId(NODE_ID_EXTERNAL_USER_TYPE);
            adminOrgTreeNode.setParentName(getNodeIdExternalUserTypeName());
            adminOrgTreeNode.setLeaf(Boolean.TRUE);
            typeNodes.add(adminOrgTreeNode);
        }
        return typeNodes;
    }


    private static QFilter getExternalUserTypeFilter() {
        return new QFilter("category", "=", "2");
    }

    private static String getNumber(String longNumber, String sep) {
        int lastIndex = longNumber.lastIndexOf(sep);
        // For example "A.B.C" with separator "." gives "C", and a long number without the
        // separator is returned whole.
        return lastIndex == -1 ? longNumber : longNumber.substring(lastIndex + 1);
    }

    public static long getOrgIdByOrgNumber(String orgNumber) {
        QFilter filter = new QFilter("number", "=", orgNumber);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_adminorg", "id", filter.toArray());
        if (Objects.nonNull(dynamicObject)) {
            return dynamicObject.getLong("id");
        }
        // Returns -1 when no admin org has the given number.
        return -1;
    }
}
