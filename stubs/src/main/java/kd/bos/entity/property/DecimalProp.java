// Stand-in for the host's DecimalProp: the runtime property of a decimal field.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
}
