// Stand-in for the host's OrgUnitServiceHelper: the org tree of the bos_adminorg records (id, number, name, parent)
// in the record store; the root is the org without a parent, a long number joins the numbers from the root down.
// The store holds one org view, so every view number gives that tree.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.RecordStore;

public class OrgUnitServiceHelper {

    private static final OrgSeparation SEPARATION = new OrgSeparation();

    private OrgUnitServiceHelper() {
    }

    public static OrgSeparation getOrgSeparation() {
        return SEPARATION;
    }

    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        List<DynamicObject> orgs = RecordStore.find("bos_adminorg", null, "number");
        DynamicObject root = orgs.stream().filter(o -> o.get("parent") == null).findFirst().orElse(null);
        return root == null ? null : node(root, null, orgs, false);
    }

    /**
     * The root's children; with FILL_HIDDEN_PARENT_ALL each one holds its whole branch.
     */
    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        List<DynamicObject> orgs = RecordStore.find("bos_adminorg", null, "number");
        TreeNode root = getTreeRootNodeById(param);
        return root == null ? new ArrayList<>()
                : children(root, orgs, param.getTreeBuildType() == OrgTreeBuildType.FILL_HIDDEN_PARENT_ALL);
    }

    private static List<TreeNode> children(TreeNode parent, List<DynamicObject> orgs, boolean allLevels) {
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject org : orgs) {
            if (Objects.equals(parent.getId(), org.getString("parent"))) {
                children.add(node(org, parent, orgs, allLevels));
            }
        }
        return children;
    }

    private static TreeNode node(DynamicObject org, TreeNode parent, List<DynamicObject> orgs, boolean allLevels) {
        String id = org.getString("id");
        String longNumber = parent == null ? org.getString("number")
                : parent.getLongNumber() + SEPARATION.getLongNumberSep() + org.getString("number");
        boolean leaf = orgs.stream().noneMatch(o -> id.equals(o.getString("parent")));
        TreeNode node = new TreeNode(id, parent == null ? "" : parent.getId(), org.getString("name"), longNumber, leaf);
        if (allLevels) {
            node.setChildren(children(node, orgs, true));
        }
        return node;
    }
}
