/*
 * Gives other code read and write access to the int field field_1752 on class_310 through
 * Mixin-generated getter and setter methods.
 */
package com.ixtavia.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientAccessor {

    @Accessor("field_1752")
    int ixtaVia$getItemUseCooldown();

    @Accessor("field_1752")
    void ixtaVia$setItemUseCooldown(int cooldown);

}
