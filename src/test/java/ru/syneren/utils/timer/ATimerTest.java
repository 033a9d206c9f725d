/*
 * Tests ATimer tasks through a Listener that counts onLoop calls and records onStop.
 * idleUntilStopped runs the main looper, since the callbacks are delivered on the UI thread. The
 * first test expects a task's loop count to follow its third argument, with -1 and a zero interval
 * giving one loop. It also expects a name to be accepted again once its task has stopped. The
 * second test stops one timer with stopAllTasks and destroys another, both from a separate thread,
 * and expects both tasks reported stopped.
 */
package ru.syneren.utils.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ATimerTest {

    /** Counts the loops the UI thread is told of and whether the task was reported stopped. */
    private static class Listener implements ATimer.OnTimerListener {
        int loops;
        boolean stopped;

        @Override
        public void onLoop(int count) {
            loops++;
        }

        @Override
        public void onStop(boolean isStopById, boolean isStopByListener) {
            stopped = true;
        }
    }

    /** Runs the main looper until every listener has stopped (5 s at most). */
    private static void idleUntilStopped(Listener... listeners) throws InterruptedException {
        // One 5 s deadline is shared by all listeners, not 5 s each, and they are waited on in the
        // order given.
        long end = System.currentTimeMillis() + 5000;
        for (Listener listener : listeners) {
            while (!listener.stopped && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void tasksStopAfterTheirLastLoop() throws InterruptedException {
        ATimer timer = new ATimer();
        Listener single = new Listener();
        Listener three = new Listener();
        Listener once = new Listener();
        // The third argument is expected to be the loop count: 1 and 3 give that many onLoop
        // calls.
        timer.addTask(0, 10, 1, "single", single);
        timer.addTask(0, 10, 3, "three", three);
        timer.addTask(0, 0, -1, "once", once);

        idleUntilStopped(single, three, once);

        assertTrue(single.stopped && three.stopped && once.stopped);
        assertEquals(1, single.loops);
        assertEquals(3, three.loops);
        assertEquals(1, once.loops);
        // addTask returns true for the name "once" now that its earlier task has stopped.
        assertTrue(timer.addTask(0, 0, -1, "once", new Listener()));
    }

    @Test
    public void stopAllAndDestroyFromABackgroundThreadStopTheTasks() throws Exception {
        final ATimer stopped = new ATimer();
        final ATimer destroyed = new ATimer();
        Listener first = new Listener();
        Listener second = new Listener();
        stopped.addTask(0, 10, -1, "first", first);
        destroyed.addTask(0, 10, -1, "second", second);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopped.stopAllTasks();
                destroyed.destroy();
            }
        });
        thread.start();
        // join makes sure both stop calls have returned before the looper runs to deliver onStop.
        thread.join();
        idleUntilStopped(first, second);

        assertTrue(first.stopped && second.stopped);
    }
}
