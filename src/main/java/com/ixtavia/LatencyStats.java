/*
 * Keeps two 120-slot ring buffers of nanosecond samples: dispatch durations, and how far into the
 * current tick each input arrived. Last, maximum and count figures sit beside them. Writers and
 * readers share the class lock through synchronized static methods. reset returns everything to
 * its empty state, so the averages read -1 again.
 */
package com.ixtavia;

public final class LatencyStats {

    private static final int HISTORY_SIZE = 120;

    /**
     * Only the first dispatchCount or tickAgeCount entries count. reset leaves old values in the
     * arrays, but zeroing the counts hides them.
     */
    private static final long[] dispatchSamples = new long[HISTORY_SIZE];
    private static final long[] callbackToTickSamples = new long[HISTORY_SIZE];

    private static int dispatchIndex = 0;
    private static int dispatchCount = 0;
    private static int tickAgeIndex = 0;
    private static int tickAgeCount = 0;

    /**
     * -1 marks that no sample exists yet, while the max fields start at 0.
     */
    private static long lastDispatchNs = -1;
    private static long maxDispatchNs = 0;
    private static long lastTickAgeNs = -1;
    private static long maxTickAgeNs = 0;
    private static long totalInputs = 0;
    private static long dispatchedInputs = 0;

    private LatencyStats() {}

    public static synchronized void recordInput(long callbackToLastTickNs) {
        totalInputs++;
        addTickAgeSample(callbackToLastTickNs);
    }

    public static synchronized void recordDispatch(long dispatchNs) {
        dispatchedInputs++;
        lastDispatchNs = dispatchNs;
        // The max covers every sample since the last reset, not just the 120 still held in the
        // buffer.
        maxDispatchNs = Math.max(maxDispatchNs, dispatchNs);
        // Write, then advance. The 121st sample lands at index 0 and overwrites the oldest, while
        // the count stays capped at 120.
        dispatchSamples[dispatchIndex] = dispatchNs;
        dispatchIndex = (dispatchIndex + 1) % HISTORY_SIZE;
        dispatchCount = Math.min(dispatchCount + 1, HISTORY_SIZE);
    }

    /**
     * Called only from recordInput, which already holds the lock.
     */
    private static void addTickAgeSample(long value) {
        lastTickAgeNs = value;
        maxTickAgeNs = Math.max(maxTickAgeNs, value);
        callbackToTickSamples[tickAgeIndex] = value;
        tickAgeIndex = (tickAgeIndex + 1) % HISTORY_SIZE;
        tickAgeCount = Math.min(tickAgeCount + 1, HISTORY_SIZE);
    }

    public static synchronized long getLastDispatchNs() {
        return lastDispatchNs;
    }

    /**
     * Sums slots 0 to dispatchCount-1, which after wrap-around is the whole buffer. Integer
     * division truncates, so samples 3 and 4 average to 3 ns.
     */
    public static synchronized long getAverageDispatchNs() {
        if (dispatchCount == 0) return -1;
        long total = 0;
        for (int i = 0; i < dispatchCount; i++) {
            total += dispatchSamples[i];
        }
        return total / dispatchCount;
    }

    public static synchronized long getMaxDispatchNs() {
        return maxDispatchNs;
    }

    public static synchronized long getLastTickAgeNs() {
        return lastTickAgeNs;
    }

    public static synchronized long getAverageTickAgeNs() {
        if (tickAgeCount == 0) return -1;
        long total = 0;
        for (int i = 0; i < tickAgeCount; i++) {
            total += callbackToTickSamples[i];
        }
        return total / tickAgeCount;
    }

    public static synchronized long getMaxTickAgeNs() {
        return maxTickAgeNs;
    }

    public static synchronized long getTotalInputs() {
        return totalInputs;
    }

    public static synchronized long getDispatchedInputs() {
        return dispatchedInputs;
    }

    public static synchronized void reset() {
        dispatchIndex = 0;
        dispatchCount = 0;
        tickAgeIndex = 0;
        tickAgeCount = 0;
        lastDispatchNs = -1;
        maxDispatchNs = 0;
        lastTickAgeNs = -1;
        maxTickAgeNs = 0;
        totalInputs = 0;
        dispatchedInputs = 0;
    }

    public static double ms(long ns) {
        return ns < 0 ? -1.0 : ns / 1_000_000.0;
    }
}
