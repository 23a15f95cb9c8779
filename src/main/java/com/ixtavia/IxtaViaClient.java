package com.ixtavia;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IxtaViaClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("ixtavia");

    @Override
    public void onInitializeClient() {
        // Tick clock first so the very first input has a sane baseline.
        TickClock.init();

        InputEventPump.init();

        // Demo listener exercises IxtaViaEvents from inside this jar.
        DemoListener.register();

        LatencyHud.register();

        // Install our GLFW callbacks once the window is guaranteed to be alive.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Deferred to CLIENT_STARTED because install reads the window handle from
            // method_22683(), which must exist by then.
            RawInputHook.install();
            LOGGER.info("[IxtaVia] Ready. Press F9 in-game to toggle verbose instant-input logging.");
        });
    }
}
