// Stand-in for the game's DimensionType: a dimension's height range.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {
}
