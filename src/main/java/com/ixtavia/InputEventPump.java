package com.ixtavia;

import com.ixtavia.mixin.MinecraftClientAccessor;
import com.ixtavia.mixin.MinecraftClientInvoker;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs Minecraft's own input dispatcher immediately from our GLFW
 * callback instead of waiting for the normal input timing.
 */
public final class InputEventPump {

    private static final Logger LOGGER = LoggerFactory.getLogger("ixtavia");

    private static boolean warnedOnce = false;
    private static boolean pumping = false;

    private InputEventPump() {}

    public static void init() {
        LOGGER.info("[IxtaVia] InputEventPump ready (Mixin invoker + cooldown accessor).");
    }

    public static void pump() {
        pump(false);
    }

    public static void pump(boolean instantUse) {
        // Reentrancy guard: a pump that starts while another is running returns at once, so the
        // dispatcher never nests.
        if (pumping) return;

        class_310 client = class_310.method_1551();
        // All three must be set, or nothing is dispatched.
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        // Never pump while a screen is open: input should go to a widget,
        // not the world.
        if (client.field_1755 != null) return;

        int oldCooldown = -1;
        boolean bypassedCooldown = false;

        try {
            pumping = true;

            if (instantUse) {
                MinecraftClientAccessor accessor = (MinecraftClientAccessor) client;
                oldCooldown = accessor.ixtaVia$getItemUseCooldown();
                // Only a positive cooldown is zeroed, and only then does bypassedCooldown allow
                // the restore below.
                if (oldCooldown > 0) {
                    accessor.ixtaVia$setItemUseCooldown(0);
                    bypassedCooldown = true;
                }
            }

            // Vanilla's own input dispatcher, reached through a Mixin invoker.
            ((MinecraftClientInvoker) client).ixtaVia$handleInputEvents();

        } catch (Throwable t) {
            // Only the first failure is logged. Later ones are swallowed without a message, so a
            // failed dispatch never escapes into the GLFW callback.
            if (!warnedOnce) {
                warnedOnce = true;
                LOGGER.error(
                    "[IxtaVia] Immediate vanilla input dispatch failed; falling back to Minecraft's normal input timing.",
                    t
                );
            }
        } finally {
            // Restore the cooldown only if the dispatch did not set a new one.
            if (bypassedCooldown) {
                MinecraftClientAccessor accessor = (MinecraftClientAccessor) client;
                int after = accessor.ixtaVia$getItemUseCooldown();
                // A nonzero value means the dispatch set its own cooldown, which is kept. With an
                // old value of 3, a dispatch that sets 4 leaves 4; a dispatch that sets nothing
                // restores 3.
                if (after == 0) accessor.ixtaVia$setItemUseCooldown(oldCooldown);
            }
            // Cleared in finally so a throw cannot leave the guard stuck on.
            pumping = false;
        }
    }
}
