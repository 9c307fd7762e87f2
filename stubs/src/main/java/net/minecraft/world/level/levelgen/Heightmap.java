// Stand-in for the game's Heightmap: the heightmap kinds (all mean the first air above the highest solid block).
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES, WORLD_SURFACE
    }
}
