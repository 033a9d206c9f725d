/*
 * Checks that UniqueIdExecutor refuses a second task with the same id while the first still runs,
 * and accepts that id again once the first has finished.
 */
package ru.syneren.utils.timer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class UniqueIdExecutorTest {

    @Test
    public void globallyUniqueIdIsRefusedWhileItsTaskRunsAndTakenAgainAfter() throws Exception {
        UniqueIdExecutor executor = new UniqueIdExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        final CountDownLatch release = new CountDownLatch(1);
        // The first task blocks on the latch, which keeps its id taken until the test releases it.
        IdRunnableAdapter first = new IdRunnableAdapter("issue", false, new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        executor.execute(first);
        try {
            // Its body counts the latch down, so if it were wrongly accepted the first task would
            // still be released and the executor could still shut down.
            executor.execute(new IdRunnableAdapter("issue", false, release::countDown));
            fail("a second task with the same id ran alongside the first");
        } catch (RejectedExecutionException expected) {
        }

        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        // The id is expected to be free only after the first task finishes, so wait for that, for
        // five seconds at most.
        while (!first.isFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        executor.execute(new IdRunnableAdapter("issue", false, release::countDown));
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
