// Stand-in for the host's ID: unique, increasing long ids (time based, never repeated in this process).
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() << 10);

    private ID() {
    }

    public static long genLongId() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() << 10));
    }
}
