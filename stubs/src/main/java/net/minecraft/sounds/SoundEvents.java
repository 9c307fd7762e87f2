// Stand-in for the game's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * In this stub events are built without registering them, unlike the game, which registers each
 * one.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");
    public static final SoundEvent ANVIL_PLACE = new SoundEvent("block.anvil.place");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = new SoundEvent("block.enchantment_table.use");
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("entity.enderman.teleport");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = new SoundEvent("entity.player.attack.sweep");
    public static final SoundEvent SCULK_CLICKING = new SoundEvent("block.sculk_sensor.clicking");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = new SoundEvent("block.sculk_shrieker.shriek");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = Holder.of(null, new SoundEvent("particle.soul_escape"));
    public static final SoundEvent WARDEN_HEARTBEAT = new SoundEvent("entity.warden.heartbeat");
    public static final SoundEvent WITHER_SPAWN = new SoundEvent("entity.wither.spawn");

    private SoundEvents() {
    }
}
