// Stand-in for the host's FunctionGroup: a group of formula functions (id, seq).
package kd.bos.entity.function;

public class FunctionGroup {

    private final String id;
    private final int seq;

    public FunctionGroup(String id, int seq) {
        this.id = id;
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }
}
