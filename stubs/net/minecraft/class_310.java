// Stand-in for Minecraft's MinecraftClient (plain, not a rebuilt game): the fields and methods the mod
// reads. The stand-in host in stubs/host creates it and runs it.
package net.minecraft;

public class class_310 {

    private static class_310 instance;

    private final class_1041 window;
    public class_634 networkHandler;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_315 field_1690;
    public class_312 field_1729;
    public class_636 field_1761;
    public class_327 field_1772;
    /** The item-use cooldown in ticks. */
    public int field_1752;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /** Handles the input that the window's callbacks counted; the host's client does the work. */
    protected void method_1508() {}
}
