// Stand-in for the host's DateTimeProp: the runtime property of a date-time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
