// Stand-in for the host's DateTimeField: a date-time field; its runtime property is a DateTimeProp.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;

public class DateTimeField extends Field<DateTimeField> {

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        return named(new DateTimeProp());
    }
}
