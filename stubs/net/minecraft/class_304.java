// Stand-in for Minecraft's KeyBinding, bound to one key or one mouse button.
package net.minecraft;

public class class_304 {

    private final boolean mouseButton;
    private final int code;

    public class_304(boolean mouseButton, int code) {
        this.mouseButton = mouseButton;
        this.code = code;
    }

    public boolean method_1417(class_11908 keyInput) {
        return !mouseButton && keyInput.key() == code;
    }

    public boolean method_1433(class_11909 click) {
        return mouseButton && click.buttonInfo().button() == code;
    }
}
