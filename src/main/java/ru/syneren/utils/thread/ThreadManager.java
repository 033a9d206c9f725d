/*
 * Runs work on the Android main thread: inline when the caller is already on it, otherwise posted
 * to a Handler on the main Looper after an optional delay in milliseconds. The shorter overloads
 * fill in defaults down to the four-argument form, which can also block the caller until the work
 * has run.
 */
package ru.syneren.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ru.syneren.utils.log.ALog;
import ru.syneren.utils.view_group.ViewGroupUtils;

/**
 * Поддержка потоков
 */
public class ThreadManager {
    //==============================================================================================
    //                                    Private vars
    //==============================================================================================
    /**
     * Тэг для логов
     */
    private static final String TAG = "ThreadManager";
    //==============================================================================================
    //                                    Static vars
    //==============================================================================================
    /**
     * Делегат главного потока Лупера
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Главный поток
     */
    private static final Thread MAIN_THREAD = MAIN_THREAD_HANDLER.getLooper().getThread();

    //==============================================================================================
    //                                    Public interface functions
    //==============================================================================================
    public static void runOnUiThread(final Runnable runnable) {
        // Defaults mean the work runs at once on the main thread or is posted with no delay, and
        // the caller never waits.
        ThreadManager.runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(final Runnable runnable, final long delay) {
        ThreadManager.runOnUiThread(runnable, delay, false);
    }

    public static void runOnUiThread(final Runnable runnable, final long delay, final boolean muteCurrent) {
        ThreadManager.runOnUiThread(runnable, delay, muteCurrent, null);
    }

    public static void runOnUiThread(final Runnable runnable,
                                     final long delay,
                                     final boolean muteCurrent,
                                     final View showedViewFor //проверка определенной групы в иерархии
    ) {
        Runnable task = runnable;
        if (muteCurrent) {
            // Wrapping in a FutureTask lets the caller block on get until the work has run, and it
            // keeps any exception from runnable inside the task instead of letting it escape run.
            task = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    runnable.run();
                    return null;
                }
            });
        }

        // On the main thread the work runs inline and the delay is ignored. When a view is given
        // and its parent chain does not reach the window, the work also runs inline, on whatever
        // thread called.
        if (Thread.currentThread() == MAIN_THREAD || (showedViewFor != null && !ViewGroupUtils.isAttachedToWindow(showedViewFor.getParent()))) {
            task.run();
        } else {
            // Even a delay of 0 queues the work behind messages already waiting on the main
            // looper.
            MAIN_THREAD_HANDLER.postDelayed(task, delay);
        }

        // ожидание завершения задачи, если текущий поток нужно приостановить
        if (task instanceof FutureTask) {
            // get returns once the task has run. An exception from runnable arrives wrapped and is
            // logged here, not rethrown, and an interrupted wait is logged the same way.
            try {
                ((FutureTask) task).get();
            } catch (Throwable e) {
                ALog.e(TAG, e);
            }
        }
    }
}
