/*
 * Keeps a running byte count against a budget set to the given maximum minus ten percent. Callers
 * report loaded sizes with addToCurrentMemory, ask canLoad before loading more, and reset the
 * count with clearCurrentMemory.
 */
package ru.syneren.viewer.builder.memory;

import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;

public class MemoryManager {

    private static final String TAG = "MemoryManager";
    private static final boolean DEBUG = DebugInfo.DEBUG_MemoryManager;
    private static final boolean MEMORY_MANAGEMENT_ENABLED = true;
    /**
     * Share of maxMemory withheld from the budget.
     */
    private static final float MIN_UNUSED_MEMORY = 0.1f;

    private static final long MiB = 1048576;
    private final long mMaxMemory;
    private volatile long mCurrentMemory;

    public MemoryManager(long maxMemory) {
        // Example: maxMemory 104857600 (100 MiB) withholds 10485760, leaving a budget of 94371840
        // bytes.
        mMaxMemory = maxMemory - (int) (maxMemory * MIN_UNUSED_MEMORY);
    }

    private synchronized void setCurrentMemory(long value) {
        mCurrentMemory = value;
    }

    private long getCurrentMemory() {
        return mCurrentMemory;
    }

    public void clearCurrentMemory() {
        long oldValue = getCurrentMemory();
        setCurrentMemory(0);
        if (DEBUG) {
            ALog.i(TAG, "cleared, old value = %s, %s", getMemorySizeString(oldValue), toString());
        }
    }

    public synchronized void addToCurrentMemory(long added, String text) {
        // Synchronized with the setter, so this read-modify-write is atomic and concurrent adds
        // lose no updates.
        setCurrentMemory(getCurrentMemory() + added);
        if (DEBUG) {
            ALog.i(TAG, "added %s %s, %s", text, getMemorySizeString(added), toString());
        }
    }

    public boolean canLoad(long requiredMemory) {
        // A request that brings the total exactly to the budget still passes.
        return getCurrentMemory() + requiredMemory <= mMaxMemory;
    }

    public static String getMemorySizeString(long bytes) {
        // Integer division truncates, so 1572864 bytes prints as "1 mb (1572864 b)".
        return (bytes / MiB) + " mb (" + bytes + " b)";
    }

    @Override
    public String toString() {
        return "current: " + getMemorySizeString(mCurrentMemory) + ", max: " + getMemorySizeString(mMaxMemory);
    }

}
