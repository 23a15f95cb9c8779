/*
 * Lets other code overwrite the int field field_3721 on any class_636 instance through a
 * Mixin-generated setter.
 */
package com.ixtavia.mixin;

import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_636.class)
public interface ClientPlayerInteractionManagerAccessor {

    @Accessor("field_3721")
    void ixtaVia$setLastSelectedSlot(int slot);

}
