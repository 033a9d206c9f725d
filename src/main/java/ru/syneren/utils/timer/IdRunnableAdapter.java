/*
 * Wraps a Runnable with a string identifier and a uniqueness flag, and records when the wrapped
 * work has returned so a scheduler can tell finished tasks from pending ones.
 */
package ru.syneren.utils.timer;

/**
 * Задача. Оборачивает Runnable и добавлят ей идентификатор
 */
public class IdRunnableAdapter implements Runnable {

    private String mIdentifier;
    private boolean mOnlyQueueUnique;
    private Runnable mRunnable;

    private volatile boolean mFinished = false;

    public IdRunnableAdapter(String identifier, boolean onlyQueueUnique, Runnable runnable) {
        mIdentifier = identifier;
        mOnlyQueueUnique = onlyQueueUnique;
        mRunnable = runnable;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public boolean isOnlyQueueUnique() {
        return mOnlyQueueUnique;
    }

    public void run() {
        // The flag is set only after a normal return, so if the wrapped work throws, isFinished
        // stays false.
        mRunnable.run();
        finished();
    }

    private synchronized void finished() {
        mFinished = true;
    }

    public synchronized boolean isFinished() {
        return mFinished;
    }
}
