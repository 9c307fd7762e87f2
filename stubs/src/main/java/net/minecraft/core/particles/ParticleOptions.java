// Stand-in for the game's ParticleOptions: a particle kind; particles are accepted and not shown.
package net.minecraft.core.particles;

public record ParticleOptions(String name) {
}
