// Stand-in for the host's Field: a designer field (Key, Name, MustInput) and the runtime properties it gives.
package kd.bos.metadata.entity.commonfield;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {

    private String key;
    private LocaleString name;
    private boolean mustInput;

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    /**
     * The runtime properties that the metadata stand-in puts into the entity type for this field.
     */
    public List<DynamicProperty> createDynamicProperties() {
        return Collections.emptyList();
    }

    protected List<DynamicProperty> named(FieldProp prop) {
        prop.setName(key);
        prop.setMustInput(mustInput);
        return Collections.singletonList(prop);
    }
}
