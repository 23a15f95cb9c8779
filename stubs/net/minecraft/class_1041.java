// Stand-in for Minecraft's Window: the GLFW window handle.
package net.minecraft;

public class class_1041 {

    private final long handle;

    public class_1041(long handle) {
        this.handle = handle;
    }

    public long method_4490() {
        return handle;
    }
}
