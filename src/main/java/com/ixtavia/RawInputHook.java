/*
 * Replaces the window's key, mouse-button, cursor and scroll callbacks with its own handlers,
 * keeping the ones it replaced so every event is still forwarded to them. Each handler reads the
 * time since the last tick start from TickClock and fires the matching IxtaViaEvents event first.
 * On a key or mouse-button press, it runs prepareHotbarSwap when the input matches a field_1852
 * binding. It then forwards the event, runs InputEventPump immediately and records the elapsed
 * handling time in LatencyStats.
 */
package com.ixtavia;

import com.ixtavia.mixin.ClientPlayerInteractionManagerAccessor;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2868;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs GLFW callback hooks on the game's window so that mouse/keyboard
 * events are serviced <b>immediately</b> when they are delivered — rather
 * than waiting for the next client tick to drain them from the vanilla
 * input queue.
 *
 * <p>We still chain to the previously installed callback so Minecraft's
 * own input state (mouse position, delta, keys pressed, etc.) stays up to
 * date.  Processing inside the GLFW pump means there is essentially no
 * quantization delay between the OS delivering the input and application
 * code (including this mod's event bus) observing it.
 */
public final class RawInputHook {

    private static final Logger LOGGER = LoggerFactory.getLogger("ixtavia");

    private static GLFWKeyCallback previousKey;
    private static GLFWMouseButtonCallback previousMouseButton;
    private static GLFWCursorPosCallback previousCursorPos;
    private static GLFWScrollCallback previousScroll;

    private static boolean installed = false;

    private RawInputHook() {}

    /**
     * The installed flag makes repeat calls no-ops. Installing twice would save this class's own
     * handlers as the previous callbacks, so forwarding would call itself without end.
     */
    public static void install() {
        if (installed) return;
        InputEventPump.init();

        long handle = class_310.method_1551().method_22683().method_4490();

        // Each glfwSet* call returns the previous callback so we can chain.
        previousKey         = GLFW.glfwSetKeyCallback(handle, RawInputHook::onKey);
        previousMouseButton = GLFW.glfwSetMouseButtonCallback(handle, RawInputHook::onMouseButton);
        previousCursorPos   = GLFW.glfwSetCursorPosCallback(handle, RawInputHook::onCursorPos);
        previousScroll      = GLFW.glfwSetScrollCallback(handle, RawInputHook::onScroll);

        installed = true;
        LOGGER.info("[IxtaVia] Raw GLFW input hooks installed on window handle {}", handle);
    }

    // ------------------------------------------------------------------
    // GLFW callbacks — fire our bus first, then forward to vanilla.
    // ------------------------------------------------------------------

    private static void onKey(long window, int key, int scancode, int action, int mods) {
        // Taken before anything else, so the recorded dispatch time covers the listeners, the slot
        // logic, the forwarded callback and the pump.
        long callbackStart = System.nanoTime();
        long dt = TickClock.nanosSinceLastTick();

        // Every key event, including releases and repeats, counts as an input and adds a tick-age
        // sample. Only presses go on to add a dispatch sample.
        LatencyStats.recordInput(dt);

        IxtaViaEvents.KEY.invoker().onKey(window, key, scancode, action, mods, dt);

        // This runs before the previous callback and the pump, so both of them see this press
        // after prepareHotbarSwap has already acted on it.
        if (action == GLFW.GLFW_PRESS) {
            prepareHotbarSwapKey(key, scancode, mods);
        }

        // Forwarding comes before the pump, so whatever the previous callback records for this
        // press is in place when the pump runs.
        if (previousKey != null) {
            previousKey.invoke(window, key, scancode, action, mods);
        }

        if (action == GLFW.GLFW_PRESS) {
            // F7 clears the statistics and returns before the pump, so it adds no dispatch sample.
            // Its recordInput count is wiped by the same reset, but listeners and the previous
            // callback have already received it.
            if (key == GLFW.GLFW_KEY_F7) {
                LatencyStats.reset();
                return;
            }

            // Only a press matching field_1904 asks the pump for instantUse. Every other press
            // still pumps, with false.
            boolean instantUse = isUseKey(key, scancode, mods);
            InputEventPump.pump(instantUse);
            LatencyStats.recordDispatch(System.nanoTime() - callbackStart);
        }
    }

    private static void onMouseButton(long window, int button, int action, int mods) {
        long callbackStart = System.nanoTime();
        long dt = TickClock.nanosSinceLastTick();

        LatencyStats.recordInput(dt);

        IxtaViaEvents.MOUSE_BUTTON.invoker().onMouseButton(window, button, action, mods, dt);

        if (action == GLFW.GLFW_PRESS) {
            prepareHotbarSwapMouse(button, mods);
        }

        if (previousMouseButton != null) {
            previousMouseButton.invoke(window, button, action, mods);
        }

        if (action == GLFW.GLFW_PRESS) {
            boolean instantUse = isUseMouse(button, mods);
            InputEventPump.pump(instantUse);
            LatencyStats.recordDispatch(System.nanoTime() - callbackStart);
        }
    }

    /**
     * Returns false whenever field_1755 is set, matching InputEventPump, which does nothing in
     * that case.
     */
    private static boolean isUseKey(int key, int scancode, int mods) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 != null) return false;

        var keyInput = new class_11908(key, scancode, mods);
        return client.field_1690.field_1904.method_1417(keyInput);
    }

    private static boolean isUseMouse(int button, int mods) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 != null) return false;

        var click = new class_11909(
            client.field_1729.method_1603(),
            client.field_1729.method_1604(),
            new class_11910(button, mods)
        );
        return client.field_1690.field_1904.method_1433(click);
    }

    private static void prepareHotbarSwapKey(int key, int scancode, int mods) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 != null || client.field_1724 == null) return;

        var keyInput = new class_11908(key, scancode, mods);
        // Slots are scanned in order and the first match wins. If two field_1852 entries share a
        // key, only the lower slot index is used.
        for (int slot = 0; slot < client.field_1690.field_1852.length; slot++) {
            if (client.field_1690.field_1852[slot].method_1417(keyInput)) {
                prepareHotbarSwap(client, slot);
                return;
            }
        }
    }

    private static void prepareHotbarSwapMouse(int button, int mods) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 != null || client.field_1724 == null) return;

        var click = new class_11909(
            client.field_1729.method_1603(),
            client.field_1729.method_1604(),
            new class_11910(button, mods)
        );
        for (int slot = 0; slot < client.field_1690.field_1852.length; slot++) {
            if (client.field_1690.field_1852[slot].method_1433(click)) {
                prepareHotbarSwap(client, slot);
                return;
            }
        }
    }

    /**
     * Indexes outside 0 to 8 are ignored even if field_1852 is longer. Choosing the slot that
     * method_67532() already reports does nothing, so pressing the current slot's binding again
     * sends nothing.
     */
    private static void prepareHotbarSwap(class_310 client, int slot) {
        if (slot < 0 || slot >= 9) return;
        if (client.field_1724.method_31548().method_67532() == slot) return;

        // The slot is set locally first, then sent as class_2868 when method_1562() is non-null,
        // then written through ClientPlayerInteractionManagerAccessor when field_1761 exists. Each
        // later step is skipped on null rather than failing.
        client.field_1724.method_31548().method_61496(slot);
        if (client.method_1562() != null) {
            client.method_1562().method_52787(new class_2868(slot));
        }
        if (client.field_1761 != null) {
            ((ClientPlayerInteractionManagerAccessor) client.field_1761).ixtaVia$setLastSelectedSlot(slot);
        }
    }

    /**
     * No statistics are kept here. Cursor and scroll events never add to totalInputs or run the
     * pump, so the HUD's input count covers keys and mouse buttons only.
     */
    private static void onCursorPos(long window, double x, double y) {
        long dt = TickClock.nanosSinceLastTick();
        IxtaViaEvents.CURSOR_POS.invoker().onCursorPos(window, x, y, dt);
        if (previousCursorPos != null) {
            previousCursorPos.invoke(window, x, y);
        }
    }

    /**
     * Offsets reach listeners and the previous callback unchanged.
     */
    private static void onScroll(long window, double xOffset, double yOffset) {
        long dt = TickClock.nanosSinceLastTick();
        IxtaViaEvents.SCROLL.invoker().onScroll(window, xOffset, yOffset, dt);
        if (previousScroll != null) {
            previousScroll.invoke(window, xOffset, yOffset);
        }
    }
}
