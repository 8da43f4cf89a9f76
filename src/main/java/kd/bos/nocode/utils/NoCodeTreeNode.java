/*
 * Generic labelled tree node keyed by a string value. Children are kept in a list that addChild
 * creates lazily, and getTreeNode walks that list recursively, with a depth limit, to find a node
 * by value. The parentId is only stored and is never used to link nodes.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无代码树节点：显示名、值、父节点值、子节点、是否可选、自定义参数
 */
public class NoCodeTreeNode {

    private String label;
    private String value;
    private String parentId;
    private List<NoCodeTreeNode> children;
    /**
     * New nodes are selectable unless told otherwise.
     */
    private boolean selectable = true;
    /**
     * Always a non-null map; callers fill it through the returned reference, since there is no
     * setter.
     */
    private Map<String, Object> customParams = new HashMap<>();

    public NoCodeTreeNode() {
    }

    public NoCodeTreeNode(String label, String value, String parentId, List<NoCodeTreeNode> children) {
        this.label = label;
        this.value = value;
        this.parentId = parentId;
        this.children = children;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<NoCodeTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<NoCodeTreeNode> children) {
        this.children = children;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void addChild(NoCodeTreeNode child) {
        // The constructor and setChildren may leave children null, so the list is made on the
        // first add.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /**
     * 在本节点及其下 depth 层内查找值为 value 的节点，找不到返回 null
     */
    public NoCodeTreeNode getTreeNode(String value, int depth) {
        // A null value never matches, not even a node whose own value is null.
        if (value != null && value.equals(this.value)) {
            return this;
        }
        // Depth counts levels below this node: 0 checks only this node, 1 also its direct
        // children. For example, with root→A→B, getTreeNode("B", 1) on root returns null, while
        // depth 2 returns B.
        if (depth <= 0 || children == null) {
            return null;
        }
        // The search is depth-first in child order, so the first match wins when values repeat.
        for (NoCodeTreeNode child : children) {
            NoCodeTreeNode node = child.getTreeNode(value, depth - 1);
            if (node != null) {
                return node;
            }
        }
        return null;
    }
}
