// Stand-in for the host's BillNoField: the bill number field; its runtime property is a TextProp.
package kd.bos.metadata.entity.businessfield;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.commonfield.Field;

public class BillNoField extends Field<BillNoField> {

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        return named(new TextProp());
    }
}
