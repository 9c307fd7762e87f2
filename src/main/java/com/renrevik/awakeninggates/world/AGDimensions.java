/*
 * Holds the registry keys for the mod's dungeon dimension and its dimension type, both named
 * "dungeon" under the mod's namespace; the class only carries these constants and cannot be
 * instantiated.
 */
package com.renrevik.awakeninggates.world;

import com.renrevik.awakeninggates.AwakeningGates;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public final class AGDimensions {
    public static final ResourceKey<Level> DUNGEON = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "dungeon"));
    public static final ResourceKey<DimensionType> DUNGEON_TYPE = ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "dungeon"));

    private AGDimensions() {
    }
}
