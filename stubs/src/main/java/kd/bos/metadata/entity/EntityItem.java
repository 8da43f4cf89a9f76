// Stand-in for the host's EntityItem: an item of a form's entity metadata (Id, ParentId).
package kd.bos.metadata.entity;

public class EntityItem<T> {

    private String id;
    private String parentId;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }
}
