// Stand-in for the host's DateRangeField: a date range kept in two date-time properties, its start and end keys.
package kd.bos.metadata.entity.commonfield;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;

public class DateRangeField extends Field<DateRangeField> {

    private String startDateFieldKey;
    private String endDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    @Override
    public List<DynamicProperty> createDynamicProperties() {
        DateTimeProp start = new DateTimeProp();
        start.setName(startDateFieldKey);
        DateTimeProp end = new DateTimeProp();
        end.setName(endDateFieldKey);
        return Arrays.asList(start, end);
    }
}
