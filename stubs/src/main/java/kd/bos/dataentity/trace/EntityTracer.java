// Stand-in for the host's EntityTracer: opens a span for a type and name.
package kd.bos.dataentity.trace;

public class EntityTracer {

    private EntityTracer() {
    }

    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan(type + "." + name);
    }
}
