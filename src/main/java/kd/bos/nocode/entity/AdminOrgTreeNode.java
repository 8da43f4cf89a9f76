/*
 * Mutable bean for one administrative organization in a tree: identity and display fields, a link
 * to its parent by id and name, leaf and permission flags, and its child nodes. Nodes are joined
 * into a tree only through the children list, and parentId is never checked against it.
 */
package kd.bos.nocode.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政组织树节点
 */
public class AdminOrgTreeNode {

    private String id;
    private String number;
    private String name;
    private String parentId;
    private String parentName;
    /**
     * Boxed flags, so null means not set, which differs from false for callers that unbox.
     */
    private Boolean leaf;
    private Boolean walked;
    /**
     * Starts empty so children can be added without a null check; setChildren may still replace it
     * with null.
     */
    private List<AdminOrgTreeNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * 是否在当前用户的权限范围内
     */
    public Boolean getWalked() {
        return walked;
    }

    public void setWalked(Boolean walked) {
        this.walked = walked;
    }

    public List<AdminOrgTreeNode> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getChildren.
     */
    public void setChildren(List<AdminOrgTreeNode> children) {
        this.children = children;
    }
}
