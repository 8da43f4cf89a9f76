// Stand-in for the host's PermItemEnum: a permission item, by its id.
package kd.bos.permission.nocode.model;

public final class PermItemEnum {

    private final String id;

    private PermItemEnum(String id) {
        this.id = id;
    }

    public static PermItemEnum of(String id) {
        return new PermItemEnum(id);
    }

    public String getId() {
        return id;
    }
}
