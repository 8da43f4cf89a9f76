// Stand-in for the host's TextProp: the runtime property of a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
}
