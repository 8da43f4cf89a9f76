// Stand-in for the host's EntityTraceSpan: keeps its tags and logs them with its duration when closed.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EntityTraceSpan implements AutoCloseable {

    private final String name;
    private final long start = System.nanoTime();
    private final Map<String, Object> tags = new LinkedHashMap<>();

    EntityTraceSpan(String name) {
        this.name = name;
    }

    public void addLocaleTag(String key, Object value) {
        tags.put(key, value);
    }

    @Override
    public void close() {
        Logger.getLogger(EntityTraceSpan.class.getName()).log(Level.FINE, "{0} {1} us {2}",
                new Object[] {name, (System.nanoTime() - start) / 1000, tags});
    }
}
