/*
 * Checks NcRetryUtil's retry loops with a callable that fails a set number of times. Each failure
 * is an IOException carrying its call number, so a result or a wrapped cause shows which attempt
 * ended the loop. The plain forms return the first success or throw a RuntimeException wrapping
 * the last failure. The predicate forms keep calling until a result is accepted, and otherwise
 * return the last result.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class NcRetryUtilTest {

    /**
     * A one-millisecond delay keeps the retries in these tests quick.
     */
    private final NcRetryUtil.RetryPolicy fast = NcRetryUtil.retryPolicyBuilder().delayMillis(1).build();

    /** Throws IOException("n") on calls n = 1 to failures, then returns n. */
    private static Callable<Integer> failing(int failures) {
        // The counter lives in the closure, so each failing(...) call starts its own count from 1.
        AtomicInteger calls = new AtomicInteger();
        return () -> {
            int n = calls.incrementAndGet();
            if (n <= failures) {
                throw new IOException(String.valueOf(n));
            }
            return n;
        };
    }

    @Test
    void retriesAndWrapsLastFailure() {
        assertEquals(3, fast.withRetry(failing(2)).intValue());
        // Both attempts fail, so the wrapped cause is the second IOException, "2".
        assertEquals("2", assertThrows(RuntimeException.class, () -> fast.withRetry(failing(9), 2)).getCause().getMessage());
        assertEquals(2, NcRetryUtil.withRetry(failing(1)).intValue());
        assertEquals(1, NcRetryUtil.withRetry(failing(0), 1).intValue());
    }

    @Test
    void predicateFormReturnsLastResult() {
        // r > 5 never holds for 1, 2 or 3, so all three attempts run and the last result, 3, comes
        // back instead of an error.
        assertEquals(3, fast.withRetry(failing(0), 3, r -> r > 5).intValue());
        // Call 1 throws, call 2 gives 2 and is rejected, call 3 gives 3 and is accepted.
        assertEquals(3, fast.withRetry(failing(1), 3, r -> r == 3).intValue());
        // A null predicate accepts the first result.
        assertEquals(1, fast.withRetry(failing(0), 3, null).intValue());
        assertEquals("1", assertThrows(RuntimeException.class, () -> fast.withRetry(failing(9), 1, r -> true)).getCause()
                .getMessage());
        assertEquals(1, NcRetryUtil.withRetry(failing(0), 3, r -> r == 1).intValue());
    }
}
