// Stand-in for the game's EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, MOB_SUMMONED, COMMAND
}
