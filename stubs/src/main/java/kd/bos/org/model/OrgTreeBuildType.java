// Stand-in for the host's OrgTreeBuildType: how deep a tree is built; FILL_HIDDEN_PARENT_ALL gives every level.
package kd.bos.org.model;

public enum OrgTreeBuildType {
    FILL_HIDDEN_PARENT_ALL
}
