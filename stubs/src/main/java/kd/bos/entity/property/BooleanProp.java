// Stand-in for the host's BooleanProp: the runtime property of a check box field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
