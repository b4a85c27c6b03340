/*
 * Checks that RateLimiter counts acquires within one window and allows again in the next one, and
 * that it refuses everything before setLimit is called.
 */
package com.wellavan.dhcloud.module.main.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The room's like limiter: at most maxCount acquires per window of intervalSeconds. */
public class RateLimiterTest {

    @Test
    public void allowsTwoPerSecondThenAgainInTheNextWindow() throws InterruptedException {
        RateLimiter limiter = new RateLimiter();
        // Two acquires per one-second window: the third call is refused, and after a 1.1 s sleep a
        // new window allows again.
        limiter.setLimit(2, 1);
        assertTrue(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        Thread.sleep(1100);
        assertTrue(limiter.tryAcquire());
    }

    @Test
    public void deniesEverythingBeforeConfigured() {
        assertFalse(new RateLimiter().tryAcquire());
    }
}
