// Stand-in for Minecraft's GameOptions: the use key (right mouse button) and the hotbar keys 1 to 9.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {

    public class_304 field_1904 = new class_304(true, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    public final class_304[] field_1852 = new class_304[9];

    public class_315() {
        for (int slot = 0; slot < field_1852.length; slot++) {
            field_1852[slot] = new class_304(false, GLFW.GLFW_KEY_1 + slot);
        }
    }
}
