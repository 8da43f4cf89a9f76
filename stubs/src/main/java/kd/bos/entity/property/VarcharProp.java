// Stand-in for the host's VarcharProp: the runtime property of a varchar field.
package kd.bos.entity.property;

public class VarcharProp extends TextProp {
}
