// Stand-in for the host's TreeNode: a node of the org tree (id, text, parent id, long number, leaf, children).
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {

    private final String id;
    private final String parentid;
    private final String text;
    private final String longNumber;
    private final boolean leaf;
    private List<TreeNode> children;

    public TreeNode(String id, String parentid, String text, String longNumber, boolean leaf) {
        this.id = id;
        this.parentid = parentid;
        this.text = text;
        this.longNumber = longNumber;
        this.leaf = leaf;
    }

    public String getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public String getText() {
        return text;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }
}
