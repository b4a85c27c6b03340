package com.wellavan.dhcloud.module.main.util;

/**
 * A fixed-window limiter that allows at most maxCount acquires per window. Before setLimit is
 * called, maxCount is 0 and every acquire fails.
 */
public class RateLimiter {
    private int maxCount = 0;
    private int intervalSeconds = 0;
    private int count = 0;
    private long lastTime = 0;

    public void setLimit(int maxCount, int intervalSeconds) {
        this.maxCount = maxCount;
        this.intervalSeconds = intervalSeconds;
        this.count = 0;
        this.lastTime = 0;
    }

    public boolean tryAcquire() {
        long now = System.currentTimeMillis();
        // A new window starts only when strictly more than the interval has passed.
        // intervalSeconds * 1000 is int arithmetic, so intervals must stay at or below 2147483
        // seconds.
        if (lastTime == 0 || now - lastTime > intervalSeconds * 1000) {
            lastTime = now;
            count = 0;
        }

        if (count < maxCount) {
            count++;
            return true;
        } else {
            return false;
        }
    }
}
