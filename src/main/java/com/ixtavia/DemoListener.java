package com.ixtavia;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Showcase that the IxtaViaEvents API is usable by external code.
 *
 * <p>This demo only reports input timings to the log and the chat; it
 * exists to show the event system is reachable from inside this jar.
 *
 * <p>Toggle its verbose logging at any time by pressing F9 in-game.
 */
public final class DemoListener {

    private static final Logger LOGGER = LoggerFactory.getLogger("ixtavia");

    /**
     * Lookup only. F9 is the one control key; every other press is just reported while verbose is
     * on.
     */
    private static final Map<Integer, String> DEMO_KEY_BINDINGS  = new LinkedHashMap<>();
    private static final Map<Integer, String> DEMO_MOUSE_BINDINGS = new LinkedHashMap<>();

    static {
        DEMO_KEY_BINDINGS.put(GLFW.GLFW_KEY_F9, "toggle_verbose");            // F9 toggles verbose mode
        DEMO_MOUSE_BINDINGS.put(GLFW.GLFW_MOUSE_BUTTON_LEFT,  "left click");
        DEMO_MOUSE_BINDINGS.put(GLFW.GLFW_MOUSE_BUTTON_RIGHT, "right click");
    }

    /** Default off so the demo does not spam chat/console for every keypress. */
    private static volatile boolean verbose = false;

    private DemoListener() {}

    public static void register() {
        IxtaViaEvents.KEY.register(DemoListener::onKey);
        IxtaViaEvents.MOUSE_BUTTON.register(DemoListener::onMouseButton);
    }

    private static void onKey(long window, int key, int scancode, int action, int mods, long dtNanos) {
        // Releases and GLFW_REPEAT are ignored, so holding F9 toggles only once.
        if (action != GLFW.GLFW_PRESS) return;

        // Control keybinding: F9 toggles verbose mode.
        String label = DEMO_KEY_BINDINGS.get(key);
        // The return ends only this listener. RawInputHook still forwards F9 to the earlier
        // callback and pumps it.
        if ("toggle_verbose".equals(label)) {
            verbose = !verbose;
            report("verbose instant-input logging: " + (verbose ? "ON" : "OFF"));
            return;
        }

        if (verbose) {
            // The value is converted from nanoseconds, so a dtNanos of 2_500_000 prints "2.50ms".
            report("key " + key + " pressed - dispatched "
                    + String.format("%.2f", dtNanos / 1_000_000.0)
                    + "ms after the last tick started");
        }
    }

    private static void onMouseButton(long window, int button, int action, int mods, long dtNanos) {
        if (!verbose || action != GLFW.GLFW_PRESS) return;
        // Unmapped buttons fall back to their code, e.g. "mouse button 3".
        String label = DEMO_MOUSE_BINDINGS.getOrDefault(button, "mouse button " + button);
        report(label + " - dispatched "
                + String.format("%.2f", dtNanos / 1_000_000.0)
                + "ms after the last tick started");
    }

    private static void report(String message) {
        LOGGER.info("[IxtaVia] {}", message);
        class_310 client = class_310.method_1551();
        // The chat line is sent only when field_1724 is set; the log line is written either way.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("[IxtaVia] " + message), false);
        }
    }
}
