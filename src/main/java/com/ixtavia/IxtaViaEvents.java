package com.ixtavia;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Public input-event hub for this mod.
 *
 * <p>Subscribers register for any of the four events below and will be
 * invoked <b>synchronously</b> inside the GLFW input callbacks, which means:
 *
 * <ul>
 *   <li>They fire as soon as the OS delivers the input and the next window
 *       poll completes, with no game-tick quantization.</li>
 *   <li>They are also notified of inputs that the normal mixin-based pump
 *       would drop (e.g. while a {@code Screen} is focused), making this
 *       the recommended hook for input <b>observers</b> that do not need
 *       to drive gameplay.</li>
 * </ul>
 *
 * <p>Callbacks run on the main thread — the same thread that runs the
 * game tick.  Handlers must therefore return quickly; offload heavy work
 * to another thread.
 *
 * <p>Example:
 * <pre>{@code
 * IxtaViaEvents.KEY.register((window, key, scancode, action, mods, dtNanos) -> {
 *     if (action == GLFW.GLFW_PRESS) {
 *         long dtMs = dtNanos / 1_000_000;
 *         System.out.println("key " + key + " after last tick by " + dtMs + "ms");
 *     }
 * });
 * }</pre>
 */
public final class IxtaViaEvents {

    private IxtaViaEvents() {}

    /**
     * The last argument is measured from the most recent START_CLIENT_TICK. If ticks stop
     * arriving, it keeps growing.
     */
    @FunctionalInterface
    public interface Key {
        /**
         * @param window  GLFW window handle (the game's single window)
         * @param key     GLFW key code (e.g. {@code GLFW.GLFW_KEY_W})
         * @param scancode OS-specific scancode
         * @param action  {@code GLFW_PRESS}, {@code GLFW_RELEASE}, or {@code GLFW_REPEAT}
         * @param mods    modifier bitmask (shift / ctrl / alt / super)
         * @param dtNanos nanoseconds elapsed since the most recent client tick start
         */
        void onKey(long window, int key, int scancode, int action, int mods, long dtNanos);
    }

    /**
     * Fires for presses and releases alike, before the earlier GLFW callback sees the event. Only
     * presses are pumped.
     */
    @FunctionalInterface
    public interface MouseButton {
        /**
         * @param window  GLFW window handle
         * @param button  GLFW mouse-button code
         * @param action  GLFW_PRESS / GLFW_RELEASE
         * @param mods    modifier bitmask
         * @param dtNanos nanoseconds since the most recent tick start
         */
        void onMouseButton(long window, int button, int action, int mods, long dtNanos);
    }

    /**
     * Fires on every cursor move. RawInputHook records no stats for it and never pumps, so this
     * event only observes.
     */
    @FunctionalInterface
    public interface CursorPos {
        /**
         * @param window   GLFW window handle
         * @param xpos     cursor X in screen coordinates
         * @param ypos     cursor Y in screen coordinates
         * @param dtNanos  nanoseconds since the most recent tick start
         */
        void onCursorPos(long window, double xpos, double ypos, long dtNanos);
    }

    /**
     * Like CursorPos, scroll input is never counted in LatencyStats or pumped.
     */
    @FunctionalInterface
    public interface Scroll {
        /**
         * @param window  GLFW window handle
         * @param xOffset horizontal wheel delta
         * @param yOffset vertical   wheel delta
         * @param dtNanos nanoseconds since the most recent tick start
         */
        void onScroll(long window, double xOffset, double yOffset, long dtNanos);
    }

    /**
     * Listeners run in registration order. A listener that throws stops the loop and the exception
     * leaves the invoker, so later listeners and RawInputHook's forward to the earlier callback do
     * not run.
     */
    public static final Event<Key> KEY = EventFactory.createArrayBacked(Key.class,
            listeners -> (window, key, scancode, action, mods, dtNanos) -> {
                for (Key l : listeners) l.onKey(window, key, scancode, action, mods, dtNanos);
            });

    public static final Event<MouseButton> MOUSE_BUTTON = EventFactory.createArrayBacked(MouseButton.class,
            listeners -> (window, button, action, mods, dtNanos) -> {
                for (MouseButton l : listeners) l.onMouseButton(window, button, action, mods, dtNanos);
            });

    public static final Event<CursorPos> CURSOR_POS = EventFactory.createArrayBacked(CursorPos.class,
            listeners -> (window, x, y, dtNanos) -> {
                for (CursorPos l : listeners) l.onCursorPos(window, x, y, dtNanos);
            });

    public static final Event<Scroll> SCROLL = EventFactory.createArrayBacked(Scroll.class,
            listeners -> (window, xOff, yOff, dtNanos) -> {
                for (Scroll l : listeners) l.onScroll(window, xOff, yOff, dtNanos);
            });
}
