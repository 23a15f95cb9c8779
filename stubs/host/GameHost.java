// Stand-in for the game and its loader (a plain host, not a rebuilt game). It does Fabric Loader's part
// (reads fabric.mod.json, loads the mixin classes that its config lists, calls the client entrypoint),
// Mixin's part (the client and its interaction manager carry the mod's mixin interfaces) and
// Minecraft's part (a GLFW window with the game's own input callbacks, CLIENT_STARTED, 20 ticks a
// second, the HUD drawn every frame).
package host;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtavia.mixin.ClientPlayerInteractionManagerAccessor;
import com.ixtavia.mixin.MinecraftClientAccessor;
import com.ixtavia.mixin.MinecraftClientInvoker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFWErrorCallback;

public final class GameHost {

    private static final long TICK_NANOS = 50_000_000L;
    private static final class_9779 TICK_COUNTER = new class_9779() {};

    public final long handle;
    public final Client client;
    public final Hud hud = new Hud();

    public static void main(String[] args) {
        GameHost host = start();
        long nextTick = System.nanoTime();
        while (!glfwWindowShouldClose(host.handle)) {
            // Handles each event as it arrives, waiting at most 5 ms for one.
            glfwWaitEventsTimeout(0.005);
            if (System.nanoTime() - nextTick >= 0) {
                host.tick();
                nextTick += TICK_NANOS;
            }
            host.frame();
        }
        glfwDestroyWindow(host.handle);
        glfwTerminate();
    }

    /** Loads the mod, opens the window with the game's callbacks and fires CLIENT_STARTED. */
    public static GameHost start() {
        loadMod();
        GLFWErrorCallback.createPrint(System.err).set();
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start");
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        long handle = glfwCreateWindow(854, 480, "IxtaVia", NULL, NULL);
        if (handle == NULL) throw new IllegalStateException("GLFW could not open a window");
        GameHost host = new GameHost(handle);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(host.client);
        return host;
    }

    private GameHost(long handle) {
        this.handle = handle;
        client = new Client(new class_1041(handle));
        client.field_1690 = new class_315();
        client.field_1729 = new class_312();
        client.field_1772 = new class_327();
        client.field_1724 = new class_746();
        client.field_1687 = new class_638();
        client.field_1761 = new InteractionManager();
        client.networkHandler = new class_634();

        // The game's own callbacks: they count key-binding presses and keep the mouse position.
        glfwSetKeyCallback(handle, (window, key, scancode, action, mods) -> {
            if (action == GLFW_PRESS) client.count(binding -> binding.method_1417(new class_11908(key, scancode, mods)));
        });
        glfwSetMouseButtonCallback(handle, (window, button, action, mods) -> {
            class_11909 click = new class_11909(client.field_1729.x, client.field_1729.y, new class_11910(button, mods));
            if (action == GLFW_PRESS) client.count(binding -> binding.method_1433(click));
        });
        glfwSetCursorPosCallback(handle, (window, x, y) -> {
            client.field_1729.x = x;
            client.field_1729.y = y;
        });
    }

    /** One client tick. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.field_1752 > 0) client.field_1752--;
        client.method_1508();
    }

    /** One frame: draws the HUD and prints its rows when they changed. */
    public void frame() {
        List<String> last = List.copyOf(hud.rows);
        hud.rows.clear();
        HudRenderCallback.EVENT.invoker().onHudRender(hud, TICK_COUNTER);
        if (!hud.rows.equals(last)) System.out.println("[hud] " + String.join(" | ", hud.rows));
    }

    /** Fabric Loader's part: loads the mixin classes listed by the mod's configs, then its client entrypoints. */
    private static void loadMod() {
        JsonObject mod = readJson("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = readJson(config.getAsString());
            String mixinPackage = mixins.get("package").getAsString();
            for (JsonElement mixin : mixins.getAsJsonArray("client")) {
                String name = mixinPackage + "." + mixin.getAsString();
                try {
                    Class.forName(name);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Mixin " + name + " listed in " + config.getAsString() + " is missing", e);
                }
            }
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            try {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                        .onInitializeClient();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the client entrypoint " + entrypoint, e);
            }
        }
    }

    private static JsonObject readJson(String resource) {
        InputStream in = GameHost.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException(resource + " is not on the classpath");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game's client, carrying the mod's mixin interfaces with the members that Mixin generates. */
    public static final class Client extends class_310 implements MinecraftClientAccessor, MinecraftClientInvoker {

        /** Each key binding's presses, counted by the game's callbacks until method_1508 handles them. */
        public final Map<class_304, Integer> presses = new HashMap<>();

        Client(class_1041 window) {
            super(window);
        }

        private void count(Predicate<class_304> matches) {
            Stream.concat(Stream.of(field_1690.field_1904), Stream.of(field_1690.field_1852))
                    .filter(matches)
                    .forEach(binding -> presses.merge(binding, 1, Integer::sum));
        }

        /** Each press of the use key uses the item when the cooldown has run out. */
        @Override
        protected void method_1508() {
            Integer uses = presses.remove(field_1690.field_1904);
            for (int i = 0; uses != null && i < uses; i++) {
                if (field_1752 == 0) {
                    System.out.println("[game] used the item in slot " + field_1724.method_31548().method_67532());
                    field_1752 = 4;
                }
            }
        }

        @Override
        public int ixtaVia$getItemUseCooldown() {
            return field_1752;
        }

        @Override
        public void ixtaVia$setItemUseCooldown(int cooldown) {
            field_1752 = cooldown;
        }

        @Override
        public void ixtaVia$handleInputEvents() {
            method_1508();
        }
    }

    private static final class InteractionManager extends class_636 implements ClientPlayerInteractionManagerAccessor {

        @Override
        public void ixtaVia$setLastSelectedSlot(int slot) {
            field_3721 = slot;
        }
    }

    /** Keeps the text rows that the HUD draws in a frame. */
    public static final class Hud extends class_332 {

        public final List<String> rows = new ArrayList<>();

        @Override
        public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
            rows.add(text);
        }
    }
}
