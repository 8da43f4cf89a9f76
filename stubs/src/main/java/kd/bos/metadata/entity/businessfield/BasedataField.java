// Stand-in for the host's BasedataField: a reference to a base entity (BaseEntityId is its number) and its DisplayProp.
package kd.bos.metadata.entity.businessfield;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<BasedataField> {

    private String baseEntityId;
    private String displayProp;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        BasedataProp prop = new BasedataProp();
        prop.setBaseEntityId(baseEntityId);
        prop.setDisplayProp(displayProp);
        return named(prop);
    }
}
