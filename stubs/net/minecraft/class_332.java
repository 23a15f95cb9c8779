// Stand-in for Minecraft's DrawContext; it draws nothing. The host in stubs/host prints the text rows.
package net.minecraft;

public class class_332 {

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {}
}
