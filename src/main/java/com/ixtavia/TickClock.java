package com.ixtavia;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Tracks the nanosecond timestamp of the most recent client tick start.
 */
public final class TickClock {

    /**
     * Set at class load, so time since the last tick is measured from load until the first tick
     * starts.
     */
    private static volatile long lastTickNanos = System.nanoTime();
    private static volatile long tickCount = 0;

    private TickClock() {}

    public static void init() {
        // Call this once. Each call adds another listener, and tickCount would then rise more than
        // once per tick.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            lastTickNanos = System.nanoTime();
            tickCount++;
        });
    }

    /** Nanoseconds elapsed between the most recent tick start and "now". */
    public static long nanosSinceLastTick() {
        return System.nanoTime() - lastTickNanos;
    }

    /** Monotonic counter incremented once per client tick. */
    public static long tickCount() {
        return tickCount;
    }
}
