/*
 * Drives the mod end to end through GameHost on one window and client shared by every test,
 * pushing input straight into whichever GLFW callbacks the window holds and reading results back
 * from client fields, captured chat lines and packets, HUD rows and LatencyStats. start runs once
 * per class; joinAFreshWorld then replaces the player, network handler, options, world and
 * counters before each test so no state carries over. The helpers fetch the installed callback by
 * swapping it out and back, so each test calls exactly what is set on the window.
 */
package com.ixtavia;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import host.GameHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2868;
import net.minecraft.class_304;
import net.minecraft.class_315;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_1661;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;

/** Starts the mod once through the stand-in host on GLFW's null platform; input goes in through the window's callbacks. */
class IxtaViaTest {

    private static GameHost host;
    private static GameHost.Client client;
    /**
     * Filled by the overriding player and network handler built in joinAFreshWorld and cleared
     * before each test; static so those anonymous overrides can reach them.
     */
    private static final List<String> chat = new ArrayList<>();
    private static final List<class_2596> sent = new ArrayList<>();

    @BeforeAll
    static void start() {
        // GLFW reads init hints only before glfwInit, which GameHost.start calls, so the null
        // platform must be chosen first; it lets the window open without a display.
        glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_NULL);
        host = GameHost.start();
        client = host.client;
    }

    @BeforeEach
    void joinAFreshWorld() {
        // Records each message's text instead of printing it; class_5250.toString returns the
        // literal string, so tests compare plain text.
        client.field_1724 = new class_746() {
            @Override
            public void method_7353(class_2561 message, boolean overlay) {
                chat.add(message.toString());
            }
        };
        client.networkHandler = new class_634() {
            @Override
            public void method_52787(class_2596 packet) {
                sent.add(packet);
            }
        };
        // Restores the default bindings, right mouse button for field_1904 and keys 1 to 9 for
        // field_1852, which some tests replace.
        client.field_1690 = new class_315();
        client.field_1687 = new class_638();
        client.field_1755 = null;
        client.field_1752 = 0;
        // Drops press counts left over from the previous test.
        client.presses.clear();
        chat.clear();
        sent.clear();
        // LatencyStats is reached through static methods, so its counts would otherwise carry
        // across tests.
        LatencyStats.reset();
    }

    private static GLFWKeyCallback keyCallback() {
        // glfwSetKeyCallback returns the previous callback; setting null and then restoring it
        // reads the installed callback and leaves it in place, while skipping the restore would
        // leave key events with no handler.
        GLFWKeyCallback callback = glfwSetKeyCallback(host.handle, null);
        glfwSetKeyCallback(host.handle, callback);
        return callback;
    }

    private static GLFWMouseButtonCallback mouseButtonCallback() {
        GLFWMouseButtonCallback callback = glfwSetMouseButtonCallback(host.handle, null);
        glfwSetMouseButtonCallback(host.handle, callback);
        return callback;
    }

    private static void key(int key, int action) {
        keyCallback().invoke(host.handle, key, 0, action, 0);
    }

    private static void mouse(int button, int action) {
        mouseButtonCallback().invoke(host.handle, button, action, 0);
    }

    /**
     * Presses the game's callbacks counted for the binding; zero when none arrived or method_1508
     * already removed them.
     */
    private static int presses(class_304 binding) {
        return client.presses.getOrDefault(binding, 0);
    }

    private static class_1661 inventory() {
        return client.field_1724.method_31548();
    }

    // Start

    @Test
    void theWindowsCallbacksAreTheModsAndStillReachTheGame() {
        // Hotbar bindings start at key 1 in index 0, so key 5 is field_1852[4].
        key(GLFW_KEY_5, GLFW_PRESS);

        assertEquals(1, LatencyStats.getTotalInputs());
        assertEquals(1, presses(client.field_1690.field_1852[4]));
    }

    // Events for other mods

    @Test
    void listenersGetEachEventWithTheTimeSinceTheTickStarted() throws InterruptedException {
        List<String> got = new ArrayList<>();
        List<Long> dts = new ArrayList<>();
        IxtaViaEvents.KEY.register((window, key, scancode, action, mods, dt) -> {
            got.add("key " + (window == host.handle) + " " + key + " " + scancode + " " + action + " " + mods);
            dts.add(dt);
        });
        IxtaViaEvents.MOUSE_BUTTON.register((window, button, action, mods, dt) -> {
            got.add("mouse " + (window == host.handle) + " " + button + " " + action + " " + mods);
            dts.add(dt);
        });
        IxtaViaEvents.CURSOR_POS.register((window, x, y, dt) -> {
            got.add("cursor " + (window == host.handle) + " " + x + " " + y);
            dts.add(dt);
        });
        IxtaViaEvents.SCROLL.register((window, x, y, dt) -> {
            got.add("scroll " + (window == host.handle) + " " + x + " " + y);
            dts.add(dt);
        });
        // GameHost sets no scroll callback, so the scroll callback fetched here comes from
        // elsewhere.
        GLFWCursorPosCallback cursor = glfwSetCursorPosCallback(host.handle, null);
        glfwSetCursorPosCallback(host.handle, cursor);
        GLFWScrollCallback scroll = glfwSetScrollCallback(host.handle, null);
        glfwSetScrollCallback(host.handle, scroll);

        // Taken before the tick, so every dt measured from the tick's start is at most elapsed;
        // the 20 ms sleep makes each dt at least 20,000,000 ns.
        long tickStart = System.nanoTime();
        host.tick();
        Thread.sleep(20);
        keyCallback().invoke(host.handle, GLFW_KEY_A, 30, GLFW_PRESS, GLFW_MOD_SHIFT);
        mouseButtonCallback().invoke(host.handle, GLFW_MOUSE_BUTTON_LEFT, GLFW_RELEASE, GLFW_MOD_CONTROL);
        cursor.invoke(host.handle, 10.5, 20.25);
        scroll.invoke(host.handle, 0.0, -1.0);
        long elapsed = System.nanoTime() - tickStart;

        // A is 65, PRESS is 1 and SHIFT is 1; left button is 0, RELEASE is 0 and CONTROL is 2.
        assertEquals(List.of("key true 65 30 1 1", "mouse true 0 0 2", "cursor true 10.5 20.25", "scroll true 0.0 -1.0"), got);
        for (long dt : dts) assertTrue(dt >= 20_000_000 && dt <= elapsed, "dt " + dt);
        assertEquals(10.5, client.field_1729.method_1603());
        // Only the key and mouse-button events count as inputs, so four events give 2.
        assertEquals(2, LatencyStats.getTotalInputs());
    }

    // Instant dispatch

    @Test
    void aPressDispatchesInsideTheCallbackAndAReleaseDoesNot() {
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);

        // A count of 0 shows method_1508 already consumed the press inside the callback, and the
        // cooldown of 4 is the value it sets after a use.
        assertEquals(0, presses(client.field_1690.field_1904));
        assertEquals(4, client.field_1752);
        assertEquals(1, LatencyStats.getDispatchedInputs());

        // The release adds no dispatch, so the count stays 1.
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_RELEASE);
        assertEquals(1, LatencyStats.getDispatchedInputs());
    }

    @Test
    void nothingIsDispatchedWhileAScreenIsOpenOrWithNoWorld() {
        client.field_1755 = new class_437();
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        client.field_1755 = null;
        client.field_1687 = null;
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);

        // With a screen open or no world the press is left for the game: both stay counted and
        // method_1508 never runs, so the cooldown stays 0.
        assertEquals(2, presses(client.field_1690.field_1904));
        assertEquals(0, client.field_1752);
    }

    @Test
    void aDispatcherThatThrowsStaysInTheCallbackAndTheOldCooldownComesBack() {
        class_746 player = client.field_1724;
        client.field_1724 = new class_746() {
            @Override
            public class_1661 method_31548() {
                throw new IllegalStateException("no inventory");
            }
        };
        // A cooldown of 3 must survive the throwing dispatch: the assertion after it expects the
        // earlier value back.
        client.field_1752 = 3;

        assertDoesNotThrow(() -> mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS));
        assertEquals(3, client.field_1752);

        client.field_1724 = player;
        // With the original player back, the same press uses the item and sets the cooldown to 4.
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        assertEquals(4, client.field_1752);
    }

    // Instant item use

    @Test
    void theUseKeyUsesTheItemAtOnceDespiteARunningCooldown() {
        // Cooldown 3 would block method_1508, which uses the item only at 0; ending at 4 shows the
        // cooldown was cleared before the dispatch.
        client.field_1752 = 3;
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        assertEquals(4, client.field_1752);

        // Rebinding use to a key shows the key path clears the cooldown the same way.
        client.field_1690.field_1904 = new class_304(false, GLFW_KEY_E);
        client.field_1752 = 2;
        key(GLFW_KEY_E, GLFW_PRESS);
        assertEquals(4, client.field_1752);
    }

    @Test
    void anotherKeyLeavesTheCooldownAlone() {
        // Neither hotbar key 5 nor the left button is the use key, so the cooldown stays 3.
        client.field_1752 = 3;
        key(GLFW_KEY_5, GLFW_PRESS);
        mouse(GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS);

        assertEquals(3, client.field_1752);
    }

    // Instant hotbar swap

    @Test
    void aHotbarKeySelectsItsSlotWithOnePacket() {
        // Key 3 is hotbar index 2.
        key(GLFW_KEY_3, GLFW_PRESS);

        assertEquals(2, inventory().method_67532());
        // class_2868 is a record, so equality compares the slot number.
        assertEquals(List.of(new class_2868(2)), sent);
        assertEquals(2, client.field_1761.field_3721);

        // Pressing the already selected slot sends no second packet.
        key(GLFW_KEY_3, GLFW_PRESS);
        assertEquals(1, sent.size());

        // Binding mouse button 4 to index 6 shows a mouse press reaches hotbar bindings too.
        client.field_1690.field_1852[6] = new class_304(true, GLFW_MOUSE_BUTTON_4);
        mouse(GLFW_MOUSE_BUTTON_4, GLFW_PRESS);
        assertEquals(6, inventory().method_67532());
    }

    // Statistics

    @Test
    void pressesAndDispatchesAreCountedAndF7ResetsThem() {
        // A is bound to nothing, yet its press is still dispatched; the release counts as an input
        // but adds no dispatch.
        key(GLFW_KEY_A, GLFW_PRESS);
        key(GLFW_KEY_A, GLFW_RELEASE);
        assertEquals(2, LatencyStats.getTotalInputs());
        assertEquals(1, LatencyStats.getDispatchedInputs());

        key(GLFW_KEY_F7, GLFW_PRESS);
        assertEquals(0, LatencyStats.getTotalInputs());
        assertEquals(0, LatencyStats.getDispatchedInputs());
        assertEquals(-1, LatencyStats.getLastDispatchNs());
    }

    @Test
    void averagesCoverTheLast120Samples() {
        // Ten large samples come first and 120 small ones after; averages equal to the small
        // values show only the last 120 are averaged, while the maxima keep the earlier large
        // values.
        for (int i = 0; i < 130; i++) {
            LatencyStats.recordDispatch(i < 10 ? 1_000_000 : 1_000);
            LatencyStats.recordInput(i < 10 ? 2_000_000 : 2_000);
        }

        assertEquals(1_000, LatencyStats.getAverageDispatchNs());
        assertEquals(2_000, LatencyStats.getAverageTickAgeNs());
        assertEquals(1_000_000, LatencyStats.getMaxDispatchNs());
        assertEquals(2_000_000, LatencyStats.getMaxTickAgeNs());
    }

    // HUD

    @Test
    void theHudShowsDashesBeforeAnySampleAndMillisecondsAfter() {
        // With no samples, last and avg show dashes while max shows 0.000 ms; rows are listed in
        // drawing order.
        host.frame();
        assertEquals(List.of("Instant Input Latency", "Action last: --", "Action avg:  --", "Action max:  0.000 ms",
                "Input→last tick: --", "Input→last tick avg: --", "Input→last tick max: 0.000 ms",
                "Inputs: 0  Instant actions: 0", "F7: reset statistics"), host.hud.rows);

        key(GLFW_KEY_A, GLFW_PRESS);
        host.frame();
        // Rows 1, 4 and 7 are last action, last tick age and the counters; times use three
        // decimals.
        assertTrue(host.hud.rows.get(1).matches("Action last: \\d+\\.\\d{3} ms"), host.hud.rows.get(1));
        assertTrue(host.hud.rows.get(4).matches("Input→last tick: \\d+\\.\\d{3} ms"), host.hud.rows.get(4));
        assertEquals("Inputs: 1  Instant actions: 1", host.hud.rows.get(7));
    }

    // Demo listener

    @Test
    void f9TogglesVerboseReportsOfEachPress() {
        // Five lines are expected: ON, key 3 (code 51), right click, button 4 (index 3) and OFF;
        // the release and the press after OFF add nothing.
        key(GLFW_KEY_F9, GLFW_PRESS);
        key(GLFW_KEY_3, GLFW_PRESS);
        key(GLFW_KEY_3, GLFW_RELEASE);
        mouse(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        mouse(GLFW_MOUSE_BUTTON_4, GLFW_PRESS);
        key(GLFW_KEY_F9, GLFW_PRESS);
        key(GLFW_KEY_3, GLFW_PRESS);

        assertEquals(5, chat.size(), chat.toString());
        assertEquals("[IxtaVia] verbose instant-input logging: ON", chat.get(0));
        // The pattern accepts a dot or comma before the two decimals.
        assertTrue(chat.get(1).matches("\\[IxtaVia] key 51 pressed - dispatched \\d+[.,]\\d{2}ms after the last tick started"), chat.get(1));
        assertTrue(chat.get(2).startsWith("[IxtaVia] right click - dispatched "), chat.get(2));
        assertTrue(chat.get(3).startsWith("[IxtaVia] mouse button 3 - dispatched "), chat.get(3));
        assertEquals("[IxtaVia] verbose instant-input logging: OFF", chat.get(4));
    }
}
