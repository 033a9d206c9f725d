/*
 * Logs elapsed times within one method under a tag built from "B/", the class name and the method
 * name.
 */
package io.adev.benchmark;

import io.adev.log_base.LogCollector;
import io.adev.log_base.fabric.AbsLoggerFabric;

public class SimpleBenchmark {
    private static final String BEN_PREFIX = "B/";
    private final LogCollector log;
    private long previousTime;
    private long startTime;
    private String className;
    private String methodName;

    public SimpleBenchmark(String className, String methodName, AbsLoggerFabric logFabric) {
        this.className = className;
        this.methodName = methodName;
        this.log = logFabric.create(BEN_PREFIX + className + "/" + methodName);
    }


    /**
     * Must run before the first tick, since startTime otherwise stays 0; for example, start at
     * 1000 ms and ticks at 1250 and 1400 log prevDelta=250, startDelta=250, then prevDelta=150,
     * startDelta=400.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        previousTime = startTime;
    }

    public void tick(String msg) {
        long currTime = System.currentTimeMillis();
        long startDelta = currTime - startTime;
        long prevDelta = currTime - previousTime;
        log.i("prevDelta=" + prevDelta + ", startDelta=" + startDelta + " (" + msg + ")");
        previousTime = currTime;
    }
}
