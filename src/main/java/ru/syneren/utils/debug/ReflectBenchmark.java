/*
 * Times code sections with paired start and end calls. Each pair is keyed by the calling file
 * name, the calling method name and a numeric id taken from the live stack trace. end logs the
 * elapsed time and adds it to two running totals: one per key and one per full call chain string.
 * printStatisticCalledByCurrentMethod then logs every chain total whose chain passes through the
 * method that calls it. All state lives in static maps shared by every caller and is never
 * cleared.
 */
package ru.syneren.utils.debug;

import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

import ru.syneren.utils.log.ALog;

/**
 * Class helps to create benchmark of methods execution time.
 * It also prints call hierarchy statistic.
 */
public class ReflectBenchmark {

    private final static String TAG = "ReflectBenchmark";

    /**
     * Holds the latest start time for each key. A second start with the same key before end
     * overwrites the first.
     */
    private static final Map<String, Long> sStartTimes             = new HashMap<String, Long>();
    /**
     * Cumulative elapsed milliseconds per key across all end calls.
     */
    private static final Map<String, Long> sStatisticByMethodName  = new HashMap<String, Long>();
    /**
     * Cumulative elapsed milliseconds per full stack string, so the same method reached by
     * different paths is counted separately.
     */
    private static final Map<String, Long> sStatisticByCallHierarchyName  = new HashMap<String, Long>();

    private static final String CLASS_METHOD_SEPARATOR              = ":";
    private static final String CALL_SEPARATOR = " << ";
    private static final String CALL_STATISTICS_BY_METHOD_PREFIX    = "";

    /**
     * Assumes that the method calling start, end or printStatisticCalledByCurrentMethod is at
     * position 3 of the array those methods get from getStackTrace. Every lookup here relies on
     * that depth.
     */
    private final static int CALLER_ELEMENT_INDEX = 3;

    /**
     * Unboxing throws NullPointerException when end is called for a key that start never recorded.
     */
    private static long getStartTime(String methodName) {
        return sStartTimes.get(methodName);
    }

    public static void start(int benchmarkId) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String methodName = getKey(benchmarkId, stackTrace);

        long startTime = getTime();
        sStartTimes.put(methodName, startTime);
    }
    public static void end(int benchmarkId) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String methodName = getKey(benchmarkId, stackTrace);

        long stopTime = getTime();

        // Calls are paired by key, so start and end must run in the same method with the same id.
        long calledtime = stopTime - getStartTime(methodName);
        ALog.b(methodName, "time="+(calledtime));

        final String fullCallHierarchy = getFullCallHierarchy(stackTrace);

        increaseMapValueTo(sStatisticByMethodName, methodName, calledtime);
        increaseMapValueTo(sStatisticByCallHierarchyName, fullCallHierarchy, calledtime);
    }

    /**
     * Prints calling statistics filtered by call Hierarchy contains callMethod
     * statistics format: <br>
     * start_start_call_method_name << ... << end_call_method_name
     */
    public static void printStatisticCalledByCurrentMethod() {

        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final String currentMethod = getCallerClassAndMethodName(stackTrace);

        for (final Map.Entry<String, Long> entry : sStatisticByCallHierarchyName.entrySet()) {
            // The match is a plain substring test on file:method text, so any chain passing
            // through the current method at any depth is printed.
            if (entry.getKey().contains(currentMethod)) {
                final String fullCallHierarchy = entry.getKey();

                // Chains always end with the separator, so indexOf finds one. The text before it
                // is the innermost frame, meaning the method that called end.
                String benchmarkedMethod = fullCallHierarchy.substring(0, fullCallHierarchy.indexOf(CALL_SEPARATOR));

                final long totalTime = entry.getValue();
                ALog.b(currentMethod, "%s time=%d (%s)", benchmarkedMethod, totalTime, fullCallHierarchy);

            }
        }
    }

    /**
     * Example: a new key starts at 0, then becomes 12 after an increment of 12 and 17 after an
     * increment of 5.
     */
    private static void increaseMapValueTo(Map<String, Long> map, String key, Long increment) {
        if(!map.containsKey(key)) {
            map.put(key, 0l);
        }

        map.put(key, map.get(key) + increment);
    }

    /**
     * Uses the source file name, not the class name. For example, id 42 in onDraw of
     * IssueView.java gives "IssueView.java:onDraw:42".
     */
    private static String getKey(int benchmarkId, StackTraceElement[] stackTrace) {
        return getCallerClassAndMethodName(stackTrace) + CLASS_METHOD_SEPARATOR + benchmarkId;
    }

    private static long getTime() {
        return AnimationUtils.currentAnimationTimeMillis();
    }

    private static String getCallerClassAndMethodName(StackTraceElement[] stackTrace) {
        final StackTraceElement stackTraceElement = stackTrace[CALLER_ELEMENT_INDEX];
        return stackTraceElement.getFileName() +
                CLASS_METHOD_SEPARATOR + stackTraceElement.getMethodName();
    }

    private static String getFullCallHierarchy(StackTraceElement[] stackTrace) {
        return getStackTraceString(CALLER_ELEMENT_INDEX, stackTrace);
    }

    /**
     * Joins file:method for each frame from start to the bottom of the stack, with a separator
     * after every frame, including the last. A start at or past the array length yields an empty
     * string.
     */
    public static String getStackTraceString(int start, StackTraceElement[] stackTraceElements) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = start; i < stackTraceElements.length; i++) {
            final StackTraceElement stackTraceElement = stackTraceElements[i];
            stringBuilder.append(stackTraceElement.getFileName())
                    .append(CLASS_METHOD_SEPARATOR).append(stackTraceElement.getMethodName())
                    .append(CALL_SEPARATOR);
        }
        return stringBuilder.toString();
    }
}
