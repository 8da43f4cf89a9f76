// Stand-in for the host's OrgTreeParam: the org view and build type of a tree request.
package kd.bos.org.model;

public class OrgTreeParam {

    private String orgViewNumber;
    private OrgTreeBuildType treeBuildType;

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }

    public OrgTreeBuildType getTreeBuildType() {
        return treeBuildType;
    }

    public void setTreeBuildType(OrgTreeBuildType treeBuildType) {
        this.treeBuildType = treeBuildType;
    }
}
