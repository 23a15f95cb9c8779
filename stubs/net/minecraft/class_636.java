// Stand-in for Minecraft's ClientPlayerInteractionManager: the last selected slot that it keeps.
package net.minecraft;

public class class_636 {

    public int field_3721;
}
