// Stand-in for the game's ParticleTypes: the particle kinds the mod sends.
package net.minecraft.core.particles;

/**
 * Only twelve of the game's particle types, each a plain named record here rather than a
 * registered particle type.
 */
public final class ParticleTypes {
    public static final ParticleOptions CLOUD = new ParticleOptions("cloud");
    public static final ParticleOptions ENCHANT = new ParticleOptions("enchant");
    public static final ParticleOptions END_ROD = new ParticleOptions("end_rod");
    public static final ParticleOptions FLAME = new ParticleOptions("flame");
    public static final ParticleOptions LAVA = new ParticleOptions("lava");
    public static final ParticleOptions PORTAL = new ParticleOptions("portal");
    public static final ParticleOptions REVERSE_PORTAL = new ParticleOptions("reverse_portal");
    public static final ParticleOptions SCULK_SOUL = new ParticleOptions("sculk_soul");
    public static final ParticleOptions SMOKE = new ParticleOptions("smoke");
    public static final ParticleOptions SOUL = new ParticleOptions("soul");
    public static final ParticleOptions SOUL_FIRE_FLAME = new ParticleOptions("soul_fire_flame");
    public static final ParticleOptions SWEEP_ATTACK = new ParticleOptions("sweep_attack");

    private ParticleTypes() {
    }
}
