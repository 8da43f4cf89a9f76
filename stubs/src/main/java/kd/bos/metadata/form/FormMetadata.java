// Stand-in for the host's FormMetadata: a form's layout items (root first) and its entity metadata.
package kd.bos.metadata.form;

import java.util.List;

import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata {

    private final String id;
    private final List<ControlAp<?>> items;
    private final EntityMetadata entityMetadata;

    public FormMetadata(String id, List<ControlAp<?>> items, EntityMetadata entityMetadata) {
        this.id = id;
        this.items = items;
        this.entityMetadata = entityMetadata;
    }

    public String getId() {
        return id;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }
}
