package ru.syneren.utils.timer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Обрабатывает задачи исходя из их целостности и уникальности
 */
public class UniqueIdExecutor extends ThreadPoolExecutor {

    private final static String TAG = "UniqueIdExecutor";

    // сохраняет список текущие задачи по их id
    private final Map<String, IdRunnableAdapter> mAdapters = Collections.synchronizedMap(new HashMap<String, IdRunnableAdapter>());

    /**
     * Uniqueness rules are applied only in execute(). Tasks added through submit go through it
     * too, but wrapped in a FutureTask, so they are not checked.
     */
    public UniqueIdExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    // правила для запросов с идентификатором запроса
    private synchronized boolean canExecuteGlobal(IdRunnableAdapter runnable) {
        boolean result = true;

        String identifier = runnable.getIdentifier();
        if (mAdapters.containsKey(identifier)) {
            IdRunnableAdapter adapter = mAdapters.get(identifier);
            if (adapter.isFinished()) {
                // удалить, если выполнена, но не удалена
                mAdapters.remove(identifier);
            } else {
                result = false;
            }
        }
        // An accepted adapter is kept until a later check finds it finished.
        if (result) {
            mAdapters.put(identifier, runnable);
        }

        return result;
    }

    /**
     * Only queued tasks are compared. A task with the same id that is already running does not
     * block a new one.
     */
    private synchronized boolean canExecuteQueue(IdRunnableAdapter runnable) {
        boolean result = true;

        String identifier = runnable.getIdentifier();

        // проверяет очередь задач на наличии задач с таким id
        for (Runnable curRunnable : getQueue()) {
            if (!(curRunnable instanceof IdRunnableAdapter)) {
                continue;
            }

            String curIdentifier = ((IdRunnableAdapter) curRunnable).getIdentifier();
            // Throws NullPointerException if a queued adapter has a null identifier.
            if (curIdentifier.equals(identifier)) {
                result = false;
                break;
            }
        }

        return result;
    }

    // обрабатываем задачу по правилам
    private synchronized boolean canExecute(Runnable runnable) {
        boolean result = true;

        // Plain Runnables are always accepted.
        if (runnable instanceof IdRunnableAdapter) {
            IdRunnableAdapter adapter = (IdRunnableAdapter) runnable;

            if (adapter.isOnlyQueueUnique()) {
                // текущая задача уникальна в переделах очереди, выполняющиеся в данный момент задачи не принимаются во внимание
                result = canExecuteQueue(adapter);
            } else {
                // текущая задача уникальна на всем промежутке, пока не будет выполнена/отменена. Проверяется выполняетсятся ли она
                result = canExecuteGlobal(adapter);
            }
        }

        return result;
    }

    public synchronized void execute(Runnable command) {
        if (!canExecute(command)) {
            // The cast is valid because canExecute returns false only for IdRunnableAdapter.
            throw new RejectedExecutionException("can not execute " + ((IdRunnableAdapter)command).getIdentifier() + " because task with same identifier already executed");
        }

        super.execute(command);
    }
}
