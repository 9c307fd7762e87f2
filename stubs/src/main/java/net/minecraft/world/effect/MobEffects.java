// Stand-in for the game's MobEffects: the status effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> ABSORPTION = effect("Absorption");
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("Fire Resistance");
    public static final Holder<MobEffect> GLOWING = effect("Glowing");
    public static final Holder<MobEffect> INVISIBILITY = effect("Invisibility");
    public static final Holder<MobEffect> REGENERATION = effect("Regeneration");
    public static final Holder<MobEffect> RESISTANCE = effect("Resistance");
    public static final Holder<MobEffect> SLOWNESS = effect("Slowness");
    public static final Holder<MobEffect> SPEED = effect("Speed");
    public static final Holder<MobEffect> STRENGTH = effect("Strength");
    public static final Holder<MobEffect> WEAKNESS = effect("Weakness");

    private MobEffects() {
    }

    /**
     * In this stub effects are built unregistered, unlike the game, which registers each one.
     */
    private static Holder<MobEffect> effect(String name) {
        return Holder.of(null, new MobEffect(name));
    }
}
