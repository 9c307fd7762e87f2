// Stand-in for the game's ChunkGenerator: holds the structure starts placed in its level.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ChunkGenerator {
    private final List<Pair<BlockPos, Holder<Structure>>> starts = new ArrayList<>();

    public void addStructureStart(BlockPos pos, Holder<Structure> structure) {
        starts.add(Pair.of(pos, structure));
    }

    /** The nearest start of one of the structures within the radius (in chunks), or null. */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos origin, int radius, boolean skipKnown) {
        // skipKnown is ignored, and only starts added through addStructureStart are found; the
        // game works out structure positions from the world seed.
        Pair<BlockPos, Holder<Structure>> nearest = null;
        for (Pair<BlockPos, Holder<Structure>> start : starts) {
            BlockPos pos = start.getFirst();
            boolean inRange = Math.abs((pos.getX() >> 4) - (origin.getX() >> 4)) <= radius
                    && Math.abs((pos.getZ() >> 4) - (origin.getZ() >> 4)) <= radius;
            if (inRange && structures.contains(start.getSecond())
                    && (nearest == null || pos.distSqr(origin) < nearest.getFirst().distSqr(origin))) {
                nearest = start;
            }
        }
        return nearest;
    }
}
