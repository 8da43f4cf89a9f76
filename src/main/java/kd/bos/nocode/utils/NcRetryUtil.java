/*
 * Runs a Callable repeatedly until it returns a value, throws on its final attempt, or, in the
 * predicate variant, returns an acceptable result. Attempts are numbered from 1. After a failed
 * attempt n, the policy waits n * delayMillis before trying again. The static helpers delegate to
 * DEFAULT_RETRY_POLICY, while retryPolicyBuilder produces policies with other counts and delays.
 */
package kd.bos.nocode.utils;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class NcRetryUtil {
    private NcRetryUtil() {
    }

    private static final Log log = LogFactory.getLog(NcRetryUtil.class);

    public static RetryPolicy.Builder retryPolicyBuilder() {
        return new RetryPolicy.Builder();
    }

    public static final class RetryPolicy {
        public static final class Builder {
            /**
             * Builder defaults are 3 attempts and 1000 ms. These differ from the 500 ms of
             * DEFAULT_RETRY_POLICY.
             */
            private int maxAttempts = 3;
            private int delayMillis = 1000;

            public Builder maxAttempts(int maxAttempts) {
                this.maxAttempts = maxAttempts;
                return this;
            }

            public Builder delayMillis(int delayMillis) {
                this.delayMillis = delayMillis;
                return this;
            }

            public RetryPolicy build() {
                return new RetryPolicy(maxAttempts, delayMillis);
            }
        }

        private final int maxAttempts;
        private final int delayMillis;

        public RetryPolicy(int maxAttempts, int delayMillis) {
            this.maxAttempts = maxAttempts;
            this.delayMillis = delayMillis;
        }

        /**
         * Attempt n waits n * delayMillis. At 500 ms that is 500 ms, then 1000 ms before the third
         * attempt. An interrupt ends the wait early and retrying goes on, with the thread's
         * interrupt flag set again for the caller to see.
         */
        public void sleep(int attempt) {
            try {
                Thread.sleep(attempt * delayMillis);
            } catch (InterruptedException ignored) {
                log.debug(ignored.getMessage());
                Thread.currentThread().interrupt();
            }
        }

        public <T> T withRetry(Callable<T> action) {
            return withRetry(action, maxAttempts);
        }

        public <T> T withRetry(Callable<T> action, int maxAttempts) {
            // No exit condition in the header: the loop ends only by returning a result or
            // throwing on the last attempt.
            for (int attempt = 1; ; attempt++) {
                try {
                    return action.call();
                } catch (Exception e) {
                    if (attempt == maxAttempts) {
                        // The last failure is always wrapped in a new RuntimeException, even when
                        // it is already unchecked, so callers must unwrap it with getCause.
                        throw new RuntimeException(e);
                    }
                    log.warn(String.format("Exception was thrown on attempt %s of %s", attempt, maxAttempts), e);
                    // With the default policy, a failure on attempt 1 waits 500 ms and a failure
                    // on attempt 2 waits 1000 ms. Attempt 3 then throws, after 1500 ms of waiting
                    // in total.
                    sleep(attempt);
                }
            }
        }

        public <T> T withRetry(Callable<T> action, int maxAttempts, Predicate<T> isSuccess) {
            for (int attempt = 1; ; attempt++) {
                try {
                    T result = action.call();
                    // A null predicate accepts the first result. On the final attempt, the result
                    // is returned even if it fails the predicate.
                    if (isSuccess == null || isSuccess.test(result) || attempt == maxAttempts) {
                        return result;
                    }
                    // A rejected result is retried silently, without the warning that exceptions
                    // get.
                    sleep(attempt);
                } catch (Exception e) {
                    if (attempt == maxAttempts) {
                        throw new RuntimeException(e);
                    }
                    log.warn(String.format("Exception was thrown on attempt %s of %s", attempt, maxAttempts), e);
                    sleep(attempt);
                }
            }
        }
    }

    /**
     * Three attempts with 500 ms steps. This policy is shared by all of the static withRetry
     * helpers.
     */
    public static final RetryPolicy DEFAULT_RETRY_POLICY = retryPolicyBuilder()
            .maxAttempts(3)
            .delayMillis(500)
            .build();

    /**
     * maxAttempts overrides the policy's count for this call, while the delay step stays 500 ms.
     */
    public static <T> T withRetry(Callable<T> action, int maxAttempts) {
        return DEFAULT_RETRY_POLICY.withRetry(action, maxAttempts);
    }

    public static <T> T withRetry(Callable<T> action) {
        return DEFAULT_RETRY_POLICY.withRetry(action);
    }

    public static <T> T withRetry(Callable<T> action, int maxAttempts, Predicate<T> isSuccess) {
        return DEFAULT_RETRY_POLICY.withRetry(action, maxAttempts, isSuccess);
    }
}
