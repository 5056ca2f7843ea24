// Stand-in for com.yuki312:backoff-core (RxBackoff, not served): exponential delays, capped, randomised by +-range.
package com.yuki312.backoff.core;

import java.util.Random;

public class ExponentialAlgorithm implements BackoffAlgorithm {
    private final long interval;
    private final double multiplier;
    private final long maxInterval;
    private final double range;
    private final Random random = new Random();

    public ExponentialAlgorithm(long interval, double multiplier, long maxInterval, double range) {
        this.interval = interval;
        this.multiplier = multiplier;
        this.maxInterval = maxInterval;
        this.range = range;
    }

    @Override
    public long interval(int retryCount, long elapsedMillis) {
        double base = Math.min(interval * Math.pow(multiplier, retryCount), (double) maxInterval);
        double spread = base * range;
        double value = base - spread + random.nextDouble() * 2 * spread;
        return Math.max(0L, Math.round(value));
    }
}
