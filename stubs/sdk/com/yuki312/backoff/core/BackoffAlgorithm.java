// Stand-in for com.yuki312:backoff-core (RxBackoff, not served): the delay rule a Backoff follows.
package com.yuki312.backoff.core;

public interface BackoffAlgorithm {
    /** Delay in milliseconds before retry number {@code retryCount} (0 = first retry). */
    long interval(int retryCount, long elapsedMillis);
}
