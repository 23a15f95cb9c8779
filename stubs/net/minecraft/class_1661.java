// Stand-in for Minecraft's PlayerInventory: the selected hotbar slot.
package net.minecraft;

public class class_1661 {

    private int selectedSlot;

    public int method_67532() {
        return selectedSlot;
    }

    public void method_61496(int slot) {
        selectedSlot = slot;
    }
}
