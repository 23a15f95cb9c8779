/*
 * Draws a text panel in the top-left corner on every HUD render, reading each figure from
 * LatencyStats at draw time so it always shows the current samples. register adds the render
 * callback at most once. render lays out rows at a 10-pixel pitch and turns each nanosecond value
 * into milliseconds, printing -- for the -1 marker that means no sample yet.
 */
package com.ixtavia;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class LatencyHud {

    private static boolean registered = false;

    private LatencyHud() {}

    /**
     * The registered flag stops a second call from adding a second callback, which would draw the
     * panel twice per frame.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        HudRenderCallback.EVENT.register(LatencyHud::render);
    }

    private static void render(class_332 drawContext, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        class_327 textRenderer = client.field_1772;
        int x = 6;
        int y = 6;
        // Rows sit at y + line * n, and n = 4 and n = 8 are skipped to leave blank gaps between
        // the groups; for example, the tick-age group starts at 6 + 50 = 56.
        int line = 10;

        drawContext.method_25303(textRenderer, "Instant Input Latency", x, y, 0xFFFFFF);

        // last and avg are -1 until the first dispatch sample, so they print --. max starts at 0,
        // so it prints 0.000 ms instead.
        long last = LatencyStats.getLastDispatchNs();
        long avg = LatencyStats.getAverageDispatchNs();
        long max = LatencyStats.getMaxDispatchNs();

        drawContext.method_25303(textRenderer, "Action last: " + formatMs(last), x, y + line, 0xFFFFFF);
        drawContext.method_25303(textRenderer, "Action avg:  " + formatMs(avg), x, y + line * 2, 0xFFFFFF);
        drawContext.method_25303(textRenderer, "Action max:  " + formatMs(max), x, y + line * 3, 0xFFFFFF);

        long tickLast = LatencyStats.getLastTickAgeNs();
        long tickAvg = LatencyStats.getAverageTickAgeNs();
        long tickMax = LatencyStats.getMaxTickAgeNs();

        drawContext.method_25303(textRenderer, "Input→last tick: " + formatMs(tickLast), x, y + line * 5, 0xFFFFFF);
        drawContext.method_25303(textRenderer, "Input→last tick avg: " + formatMs(tickAvg), x, y + line * 6, 0xFFFFFF);
        drawContext.method_25303(textRenderer, "Input→last tick max: " + formatMs(tickMax), x, y + line * 7, 0xFFFFFF);

        drawContext.method_25303(textRenderer, "Inputs: " + LatencyStats.getTotalInputs()
                + "  Instant actions: " + LatencyStats.getDispatchedInputs(), x, y + line * 9, 0xFFFFFF);
        drawContext.method_25303(textRenderer, "F7: reset statistics", x, y + line * 10, 0xAAAAAA);
    }

    /**
     * Any negative value means there is no sample. Locale.ROOT keeps the decimal point a dot in
     * every locale; for example, 1234567 ns prints as 1.235 ms.
     */
    private static String formatMs(long ns) {
        if (ns < 0) return "--";
        return String.format(Locale.ROOT, "%.3f ms", LatencyStats.ms(ns));
    }
}
