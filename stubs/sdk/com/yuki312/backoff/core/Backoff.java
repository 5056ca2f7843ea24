// Stand-in for com.yuki312:backoff-core (RxBackoff, not served): an algorithm plus the retry-count and elapsed-time limits.
package com.yuki312.backoff.core;

import java.util.concurrent.TimeUnit;

public class Backoff {
    /** Returned by {@link #interval} when no more retries are allowed. */
    public static final long ABORT = -1L;

    private final BackoffAlgorithm algorithm;
    private final int maxRetryCount;
    private final long maxElapsedTimeMillis;

    private Backoff(BackoffAlgorithm algorithm, int maxRetryCount, long maxElapsedTimeMillis) {
        this.algorithm = algorithm;
        this.maxRetryCount = maxRetryCount;
        this.maxElapsedTimeMillis = maxElapsedTimeMillis;
    }

    /** Delay before retry number {@code retryCount} (0-based), or {@link #ABORT}. */
    public long interval(int retryCount, long elapsedMillis) {
        if (retryCount >= maxRetryCount) {
            return ABORT;
        }
        long delay = algorithm.interval(retryCount, elapsedMillis);
        if (elapsedMillis + delay > maxElapsedTimeMillis) {
            return ABORT;
        }
        return delay;
    }

    public static class Builder {
        private BackoffAlgorithm algorithm = new ExponentialAlgorithm(500L, 1.5, 15000L, 0.2);
        private int maxRetryCount = Integer.MAX_VALUE;
        private long maxElapsedTimeMillis = Long.MAX_VALUE / 2;

        public Builder setAlgorithm(BackoffAlgorithm algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public Builder setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public Builder setMaxElapsedTime(long time, TimeUnit unit) {
            this.maxElapsedTimeMillis = unit.toMillis(time);
            return this;
        }

        public Backoff build() {
            return new Backoff(algorithm, maxRetryCount, maxElapsedTimeMillis);
        }
    }
}
