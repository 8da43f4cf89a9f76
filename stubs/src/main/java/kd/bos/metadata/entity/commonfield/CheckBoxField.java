// Stand-in for the host's CheckBoxField: a check box; its runtime property is a BooleanProp.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BooleanProp;

public class CheckBoxField extends Field<CheckBoxField> {

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        return named(new BooleanProp());
    }
}
