/*
 * Counts the doInterval calls of an IntervalThread subclass to check that it repeats until stopped
 * and refuses to start again.
 */
package org.util.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class IntervalThreadTest {

    static class Counter extends IntervalThread {
        final AtomicInteger count = new AtomicInteger();

        Counter(int interval) {
            super(interval);
        }

        protected void doInterval() {
            count.incrementAndGet();
        }
    }

    private static void startFails(IntervalThread t) {
        try {
            t.start();
            fail();
        } catch (Exception e) {
            assertEquals("Interval less than 0", e.getMessage());
        }
    }

    @Test
    public void repeatsUntilStopped() throws Exception {
        Counter c = new Counter(10);
        c.start();
        // At 10 ms per interval, 300 ms should give more than 3 calls. The first 100 ms pause
        // after stop lets a running call finish, and the second shows no more come.
        Thread.sleep(300);
        c.stop();
        Thread.sleep(100);
        int stopped = c.count.get();
        assertTrue(stopped > 3);
        Thread.sleep(100);
        assertEquals(stopped, c.count.get());
        // A stopped thread and one with interval 0 are refused with the same message.
        startFails(c);
        startFails(new Counter(0));
    }
}
