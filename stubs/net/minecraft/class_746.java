// Stand-in for Minecraft's ClientPlayerEntity: its inventory, and chat lines printed to standard output.
package net.minecraft;

public class class_746 {

    private final class_1661 inventory = new class_1661();

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message);
    }
}
