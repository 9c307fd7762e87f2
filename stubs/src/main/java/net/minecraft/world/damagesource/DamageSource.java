// Stand-in for the game's DamageSource: who caused the damage.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, @Nullable Entity entity) {
    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
