// Stand-in for the host's LongProp: the runtime property of a long field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
}
