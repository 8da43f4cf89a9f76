// Stand-in for the host's Role: a saved role's id and whether it is the app's system (admin) role.
package kd.bos.permission.nocode.model;

public class Role {

    private final String id;
    private final boolean system;

    public Role(String id, boolean system) {
        this.id = id;
        this.system = system;
    }

    public String getId() {
        return id;
    }

    public boolean isSystem() {
        return system;
    }
}
