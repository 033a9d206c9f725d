package ru.syneren.utils.timer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.syneren.utils.log.ALog;
import ru.syneren.utils.thread.ThreadManager;

/**
 * Замена Timer
 */
public class ATimer {
    //==============================================================================================
    //                                    Private vars
    //==============================================================================================
    /**
     * Тэг для логов
     */
    private static final String TAG = "ATimer";

    //==============================================================================================
    //                                    Public vars
    //==============================================================================================
    /**
     * Интерфейс для обработки сообщений об остановке или окончании действий
     */
    public interface OnTimerListener {
        /**
         * Срабатывающий при каждом действии
         * @param count на каком действии
         */
        public void onLoop(int count);
        /**
         * Остановлаю
         * @param isStopById да, при условии, что была произведена принудительная остановка по идентификатору задачи
         * @param isStopByListener true, если была произведенно принудительная останока по интерфейсу
         */
        public void onStop(boolean isStopById, boolean isStopByListener);
    }

    /**
     * Контейнер для рабочего потока
     */
    private class RunnableContainer {
        //==========================================================================================
        //                                    Private vars
        //==========================================================================================
        private ScheduledExecutorService executorService;
        //==========================================================================================
        //                                    Public vars
        //==========================================================================================
        /**
         * Запланированная задача
         */
        public Future<?> future;
        /**
         * Номер текущего цикла
         */
        public int loop = 0;
        /**
         * Задержка перед началом выполнения
         */
        public int delay;
        /**
         * Интервал
         */
        public int period;
        /**
         * Кол-во циклов
         */
        public int loopCount;
        /**
         * Идентификатор задачи
         */
        public String identifier;
        /**
         * Потоко, который будет запущен
         */
        public Runnable runnable;
        /**
         * Интерфейс для обратки сообщений
         */
        public OnTimerListener listener;

        //==========================================================================================
        //                                    Constructor, init
        //==========================================================================================
        public RunnableContainer(int delay, int period, int loopCount, String identifier, final OnTimerListener listener) {
            // Delay and period are in milliseconds. A period of zero or less schedules a single
            // run.
            this.delay = delay;
            this.period = period;
            this.loopCount = loopCount;
            this.identifier = identifier;
            this.listener = listener;

            // This body runs on the executor's single thread, but listener callbacks go to the UI
            // thread.
            this.runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if(RunnableContainer.this.listener != null) {
                            ThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The UI callback reads loop when it runs, not when it is
                                    // posted, so it may see a value already incremented below.
                                    RunnableContainer.this.listener.onLoop(RunnableContainer.this.loop);
                                }
                            });
                            // loop only advances when there is a listener, so without one the
                            // count check below never matches.
                            RunnableContainer.this.loop++;
                        }

                        // Stops once loop reaches loopCount. With loopCount -1 that never
                        // happens and the task repeats until stopped. A period of zero or less
                        // stops after the first run.
                        if(RunnableContainer.this.loop == RunnableContainer.this.loopCount || RunnableContainer.this.period <= 0) {
                            // cancel calls the listener's onStop, so it is skipped when the
                            // listener is null.
                            if(RunnableContainer.this.listener != null)
                                RunnableContainer.this.cancel(false, false);
                        }
                    } catch (Throwable e) {
                        ALog.e(TAG, e);
                    }

                }
            };
        }

        //==========================================================================================
        //                                    Public interface functions
        //==========================================================================================
        public void execute() {
            // Each task gets its own single-thread executor, shut down in cancel.
            executorService = Executors.newSingleThreadScheduledExecutor();
            if(this.period > 0) {
                this.future = executorService.scheduleAtFixedRate(this.runnable, this.delay, this.period, TimeUnit.MILLISECONDS);
            } else {
                this.future = executorService.schedule(this.runnable, this.delay, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Must be called after execute, since future and executorService are set there.
         */
        public void cancel(final boolean stoppedById, final boolean stoppedByListener) {
            // Passing true interrupts the run when cancel is reached from a UI or caller thread.
            // It has no effect on the run that is already returning from its own check. A first
            // run can reach this before execute has stored future; shutdown below ends it then.
            if(this.future != null)
                this.future.cancel(true);
            executorService.shutdown();

            // onStop is posted to the UI thread and may arrive after the listener's last onLoop.
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RunnableContainer.this.listener.onStop(stoppedById, stoppedByListener);
                }
            });

            // This removes entries from both maps, from whichever thread cancels. destroy sets
            // those maps to null, so calling it after destroy fails.
            executedTasks.remove(this.listener);
            identifiersMap.remove(this.identifier);
        }
    }
    //==============================================================================================
    //                                    Public interface functions
    //==============================================================================================
    /**
     * Запустить новую задачу
     *
     * @param delay начальная задержа
     * @param period интервал в мсек (если < 0 - только одно действие после задержки)
     * @param loopCount кол-во действий (если <период < 0 - в не важно или -1, тогда беск.)
     * @param identifier идентификатор задачи
     * @param listener тот, кто слушает
     * @return true - запущена, false - ошибка запуска
     */
    public boolean addTask(final int delay, final int period, final int loopCount, String identifier, final OnTimerListener listener) {
        // A container is built even if the identifier is already in use. It is then discarded
        // without being scheduled.
        RunnableContainer runnable = new RunnableContainer(delay, period, loopCount, identifier, listener);
        boolean isQueued = false;
        // Identifiers must be unique among running tasks. A duplicate returns false. A listener
        // reused under another identifier replaces its entry in executedTasks.
        if(!this.isTaskExecuted(identifier)) {
            // Only a weak reference is stored. The scheduled runnable keeps the container
            // reachable while the executor holds it.
            executedTasks.put(listener, new WeakReference<RunnableContainer>(runnable));
            identifiersMap.put(identifier, listener);
            runnable.execute();
            isQueued = true;
        }

        return isQueued;
    }

    /**
     * Остановить
     * @param listener тот, кто слушает
     */
    public void stopTask(final OnTimerListener listener) {
        // Stopping by listener reports onStop(false, true).
        if(executedTasks.containsKey(listener)) {
            final RunnableContainer runnable = executedTasks.get(listener).get();
            if(runnable != null) {
                runnable.cancel(false, true);
            } else {
                // The container was collected, so a stale entry is dropped. Its identifier stays
                // in identifiersMap.
                executedTasks.remove(listener);
            }
        }
    }

    /**
     * Остановить по идентификатору
     * @param identifier идентификатор задачи
     */
    public void stopTask(final String identifier) {
        if(this.isTaskExecuted(identifier)) {
            final OnTimerListener listener = identifiersMap.get(identifier);
            if(executedTasks.containsKey(listener)) {
                // The cancel is posted to the UI thread, so the task can still fire once after
                // this call returns.
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check is repeated because the task may have finished or been stopped
                        // before the posted runnable ran.
                        if(executedTasks.containsKey(listener)) {
                            final RunnableContainer runnable = executedTasks.get(listener).get();
                            if (runnable != null) {
                                runnable.cancel(true, false);
                            } else {
                                executedTasks.remove(listener);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Чекаю запущенно или нет задание
     * @param identifier идентификатор задачи
     * @return true - запущенно, false - нет
     */
    public boolean isTaskExecuted(String identifier) {
        return identifiersMap.containsKey(identifier);
    }

    /**
     * Стопорнуть все
     */
    public void stopAllTasks() {
        // Copied to an array because cancel removes entries from executedTasks while iterating.
        Object[] values = executedTasks.values().toArray();
        for (int i = 0; i < values.length; i++) {
            final RunnableContainer container = ((WeakReference<RunnableContainer>) values[i]).get();
            if(container != null) {
                // Cancelled here rather than posted, so the maps cleared right after, or set to
                // null by destroy, are not needed by a later stop.
                container.cancel(true, false);
            }
        }

        executedTasks.clear();
        identifiersMap.clear();
    }

    public void destroy() {
        this.stopAllTasks();
        // After destroy, every public method throws NullPointerException.
        this.executedTasks = null;
        this.identifiersMap = null;
    }

    /**
     * Мапа задач
     */
    private Map<OnTimerListener, WeakReference<RunnableContainer>> executedTasks = Collections.synchronizedMap(new HashMap<OnTimerListener, WeakReference<RunnableContainer>>());
    /**
     * Мапа ид.номеров задач
     */
    private Map<String, OnTimerListener> identifiersMap = Collections.synchronizedMap(new HashMap<String, OnTimerListener>());

}
