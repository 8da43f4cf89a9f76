// Stand-in for the host's RuntimeMetaType: the kind of a runtime metadata row (FTYPE of t_meta_entity).
package kd.bos.entity;

public enum RuntimeMetaType {
    NOCODE(12);

    private final int value;

    RuntimeMetaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
