/*
 * Fills BoundedThreadExecutor past its limits with tasks that all block on one latch, then checks
 * concurrency, queue capacity and the drop policy. Task ids follow submission order. Ids 0 to
 * cores-1 start at once, ids cores to cores*33-1 wait in the queue, and the last submission pushes
 * out id cores.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.executor.util.CpuInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BoundedThreadExecutorTest {

    /**
     * At most one task per core runs at once and cores*32 wait; one more task drops the oldest
     * waiting task, which then never runs.
     */
    @Test
    public void runsCoresAtOnceQueuesCoresTimes32AndDropsTheOldestWaiting() throws Exception {
        final int cores = CpuInfo.availableCores();
        // For example, with 4 cores: 4 running + 128 queued + 1 extra = 133 submissions.
        final int total = cores + cores * 32 + 1;
        final int oldestWaiting = cores;
        final CountDownLatch started = new CountDownLatch(cores);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        final Set<Integer> ran = ConcurrentHashMap.newKeySet();
        BoundedThreadExecutor executor = new BoundedThreadExecutor();

        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            final int id = i;
            futures.add(executor.submit(() -> {
                // Records the highest number of tasks ever running together.
                maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ran.add(id);
                running.decrementAndGet();
            }));
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // The short pause lets any task that should not start beyond the limit do so before
        // running is checked.
        Thread.sleep(200);
        assertEquals(cores, running.get());

        release.countDown();
        for (int i = 0; i < total; i++) {
            // The dropped task's future is skipped, since get on it would wait out the full
            // timeout and then throw.
            if (i != oldestWaiting) {
                futures.get(i).get(10, TimeUnit.SECONDS);
            }
        }
        // Leaves time for the dropped task to run, if it were going to, before the test asserts
        // that it did not.
        Thread.sleep(200);

        assertEquals(cores, maxRunning.get());
        assertFalse(ran.contains(oldestWaiting));
        // Its future stays incomplete, so a caller waiting on it without a timeout would block.
        assertFalse(futures.get(oldestWaiting).isDone());
        assertEquals(total - 1, ran.size());
    }
}
