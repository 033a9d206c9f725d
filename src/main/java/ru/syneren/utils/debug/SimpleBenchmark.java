/*
 * Logs elapsed wall-clock milliseconds at named checkpoints of one method. start must be called
 * before tick; otherwise both deltas are measured from zero. Each tick logs the time since the
 * previous checkpoint and the time since start under a tag built from the class and method names.
 */
package ru.syneren.utils.debug;

import android.util.Log;

public class SimpleBenchmark {

    private static final String BEN_PREFIX = "B/";
    private static final String SEPARATOR = "/";

    private long
            mStartTime,
            mPreviousTime;

    private String
            mClassName, mMethodName;

    public SimpleBenchmark(String className, String method) {
        mClassName = className;
        mMethodName = method;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
        mPreviousTime = mStartTime;
    }

    /**
     * Example: start at 1000, tick at 1030 logs 30 and 30, and a later tick at 1100 logs 70 and
     * 100.
     */
    public void tick(String event) {
        long currTime = System.currentTimeMillis();

        long delta = currTime - mStartTime;
        long prevDelta = currTime - mPreviousTime;

        Log.i(BEN_PREFIX + mClassName + SEPARATOR + mMethodName, "prevDelta="+prevDelta+", startDelta="+delta+" ("+event+")");

        mPreviousTime = currTime;
    }
}
