// Stand-in for the host's ThreadPools: a fixed pool of named daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String name, int size) {
        AtomicInteger seq = new AtomicInteger();
        return Executors.newFixedThreadPool(size, r -> {
            Thread thread = new Thread(r, name + "-" + seq.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }
}
