/*
 * Lets other code call method_1508 on a class_310 instance directly through a Mixin-generated
 * invoker.
 */
package com.ixtavia.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_310.class)
public interface MinecraftClientInvoker {

    @Invoker("method_1508")
    void ixtaVia$handleInputEvents();

}
