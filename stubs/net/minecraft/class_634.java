// Stand-in for Minecraft's ClientPlayNetworkHandler: prints each packet instead of sending it to a server.
package net.minecraft;

public class class_634 {

    public void method_52787(class_2596 packet) {
        System.out.println("[network] sent " + packet);
    }
}
