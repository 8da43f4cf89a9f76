/*
 * Tests NoCodeOrgServiceHelper's views of the admin-org tree over a fixed seed: root r with
 * children a and b, a1 under a, two user types and four users. The lookups read the root and its
 * children. getOrgTreeFromCosmic(false) builds the whole tree, with extra nodes for users without
 * an org and for external user types. The true form cuts the tree down to what the logged-in user
 * may see through role orgs and departments.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.nocode.TestHost;
import kd.bos.nocode.entity.AdminOrgTreeNode;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

class NoCodeOrgServiceHelperTest {

    /**
     * Primary keys of the seeded orgs as strings, set once in seed and compared against node ids.
     */
    private static String r;
    private static String a;
    private static String a1;
    private static String b;
    /**
     * Ids of two user types that differ only in category, "2" for type and "1" for inner, to show
     * which one is listed under the external-user-type node.
     */
    private static String type;
    private static String inner;

    @BeforeAll
    static void seed() {
        DynamicObject root = TestHost.save("bos_adminorg", "number", "r", "name", "Root");
        DynamicObject orgA = TestHost.save("bos_adminorg", "number", "a", "name", "A", "parent", root);
        DynamicObject orgA1 = TestHost.save("bos_adminorg", "number", "a1", "name", "A1", "parent", orgA);
        DynamicObject orgB = TestHost.save("bos_adminorg", "number", "b", "name", "B", "parent", root);
        r = root.getPkValue().toString();
        a = orgA.getPkValue().toString();
        a1 = orgA1.getPkValue().toString();
        b = orgB.getPkValue().toString();
        type = TestHost.save("bos_usertype", "name", "P", "enable", true, "isvisible", true, "category", "2")
            .getPkValue().toString();
        inner = TestHost.save("bos_usertype", "name", "Q", "enable", true, "isvisible", true, "category", "1")
            .getPkValue().toString();
        // User 7501 is an admin and later sees the whole tree.
        TestHost.save("bos_user", "id", 7501L, "isadmin", true);
        // 7502 gets role org A and department B; 7503 has departments A1 and B only; 7504 gets
        // role org A with departments A1 and B.
        user(7502, orgA, orgB);
        user(7503, null, orgA1, orgB);
        user(7504, orgA, orgA1, orgB);
    }

    /**
     * Writes one department entry per given org; then, when roleOrg is not null, saves a role in
     * app i7_org that assigns the user to that org.
     */
    private static void user(long id, DynamicObject roleOrg, DynamicObject... dpts) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", id);
        for (DynamicObject dpt : dpts) {
            user.getDynamicObjectCollection("entryentity").addNew().set("dpt", dpt);
        }
        SaveServiceHelper.save(new DynamicObject[] {user});
        if (roleOrg != null) {
            RolePerm role = new RolePerm();
            role.setAppId("i7_org");
            role.getAssignUserIds().add(id);
            role.getOrgIds().add((Long) roleOrg.getPkValue());
            NoCodePermissionServiceHelper.saveRolePerm(role);
        }
    }

    private static List<String> ids(List<AdminOrgTreeNode> nodes) {
        return nodes.stream().map(AdminOrgTreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void rootAndLookups() {
        assertEquals(r, NoCodeOrgServiceHelper.getRootNode().getId());
        assertEquals(Long.parseLong(r), NoCodeOrgServiceHelper.getRootOrgId());
        assertEquals("r", NoCodeOrgServiceHelper.getRootOrgNumber());
        // The like pattern is the root number followed by ".%".
        assertEquals("r.%", NoCodeOrgServiceHelper.getRootNumberSuffixLike());
        List<TreeNode> children = NoCodeOrgServiceHelper.getRootChildren();
        assertEquals(Arrays.asList(a, b), children.stream().map(TreeNode::getId).collect(Collectors.toList()));
        // Each child carries its own subtree, so a1 sits under a.
        assertEquals(a1, children.get(0).getChildren().get(0).getId());
        assertEquals(Long.parseLong(a1), NoCodeOrgServiceHelper.getOrgIdByOrgNumber("a1"));
        assertEquals(Long.parseLong(b), NoCodeOrgServiceHelper.getOrgIdByOrgNumber("b"));
        // "r.b" is not an org number, so the lookup gives -1 instead of throwing.
        assertEquals(-1, NoCodeOrgServiceHelper.getOrgIdByOrgNumber("r.b"));
    }

    @Test
    void wholeTree() {
        List<AdminOrgTreeNode> tree = NoCodeOrgServiceHelper.getOrgTreeFromCosmic(false);
        assertEquals(1, tree.size());
        AdminOrgTreeNode root = tree.get(0);
        // The root has no parent, so its parent name is an empty string.
        assertEquals(Arrays.asList(r, "r", "Root", ""), Arrays.asList(root.getId(), root.getNumber(),
            root.getName(), root.getParentName()));
        List<AdminOrgTreeNode> children = root.getChildren();
        // The real children a and b come first, then the no-org node, then the external-user-type
        // node.
        assertEquals(Arrays.asList(a, b, NoCodeOrgServiceHelper.NO_ORG, NoCodeOrgServiceHelper.NODE_ID_EXTERNAL_USER_TYPE),
            ids(children));
        AdminOrgTreeNode leaf = children.get(0).getChildren().get(0);
        assertEquals(Arrays.asList(a1, "a1", a, "A", true), Arrays.asList(leaf.getId(), leaf.getNumber(),
            leaf.getParentId(), leaf.getParentName(), leaf.getLeaf()));
        // The no-org node reports the root as its parent.
        assertEquals(Arrays.asList(r, "Root"), Arrays.asList(children.get(2).getParentId(),
            children.get(2).getParentName()));
        List<String> types = ids(children.get(3).getChildren());
        // Each external type node's id is "externalUserType" plus the type's key; the category-1
        // type is left out.
        assertTrue(types.contains("externalUserType" + type) && !types.contains("externalUserType" + inner));
    }

    @Test
    void treeInUserScope() {
        TestHost.login(7501, "a");
        List<AdminOrgTreeNode> all = NoCodeOrgServiceHelper.getOrgTreeFromCosmic(true);
        // The admin gets the full tree: one root holding the four top-level nodes.
        assertEquals(Arrays.asList(r), ids(all));
        assertEquals(4, all.get(0).getChildren().size());
        TestHost.login(7502, "a");
        List<AdminOrgTreeNode> tree = NoCodeOrgServiceHelper.getOrgTreeFromCosmic(true);
        // Role org A and department B give two roots, and A keeps its child a1.
        assertEquals(Arrays.asList(a, b), ids(tree));
        assertEquals(Arrays.asList(a1), ids(tree.get(0).getChildren()));
        TestHost.login(7503, "a");
        // Departments alone give a1 and b as roots, without a1's parent a.
        assertEquals(Arrays.asList(a1, b), ids(NoCodeOrgServiceHelper.getOrgTreeFromCosmic(true)));
        TestHost.login(7504, "a");
        // With role org A, this user's tree holds only a, even though the user also has
        // departments a1 and b.
        assertEquals(Arrays.asList(a), ids(NoCodeOrgServiceHelper.getOrgTreeFromCosmic(true)));
    }
}
