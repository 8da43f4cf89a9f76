// Stand-in for the host's PKFieldProp: marks the primary key property.
package kd.bos.entity.property;

public interface PKFieldProp {
}
