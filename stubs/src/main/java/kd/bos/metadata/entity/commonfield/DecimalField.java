// Stand-in for the host's DecimalField: a decimal field; its runtime property is a DecimalProp.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DecimalProp;

public class DecimalField extends Field<DecimalField> {

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        return named(new DecimalProp());
    }
}
