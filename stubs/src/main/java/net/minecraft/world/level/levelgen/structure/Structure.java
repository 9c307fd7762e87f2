// Stand-in for the game's Structure: a structure kind, known by its registry id.
package net.minecraft.world.level.levelgen.structure;

public record Structure(String name) {
}
