// Stand-in for the host's TextField: a text field; its runtime property is a TextProp.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.TextProp;

public class TextField extends Field<TextField> {

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        return named(new TextProp());
    }
}
