/*
 * Maps a fixed set of vanilla structures to gate ranks, search radii and display names, and finds
 * the nearest of them around a position. SUPPORTED is the table and BY_ID indexes it by structure
 * id. findNearestSupportedStructure resolves the table's ids in the level's structure registry,
 * asks the chunk generator for the nearest match, and packs the result into a StructureHit. For
 * ids outside the table, rankFor, radiusFor and displayName fall back to an E-rank, 48-block
 * Manual Gate entry.
 */
package com.renrevik.awakeninggates.util;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.data.GateRank;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureUtil {
    /**
     * Each entry holds a structure id, gate rank, radius in blocks and display name, all in the
     * minecraft namespace. Both mineshaft variants share the Mineshaft label but have different
     * ranks.
     */
    private static final List<SupportedStructure> SUPPORTED = List.of(
            new SupportedStructure(id("mineshaft"), GateRank.E, 48, "Mineshaft"),
            new SupportedStructure(id("mineshaft_mesa"), GateRank.D, 48, "Mineshaft"),
            new SupportedStructure(id("desert_pyramid"), GateRank.D, 48, "Desert Pyramid"),
            new SupportedStructure(id("jungle_pyramid"), GateRank.D, 48, "Jungle Temple"),
            new SupportedStructure(id("stronghold"), GateRank.A, 96, "Stronghold"),
            new SupportedStructure(id("monument"), GateRank.B, 80, "Ocean Monument"),
            new SupportedStructure(id("mansion"), GateRank.A, 96, "Woodland Mansion"),
            new SupportedStructure(id("fortress"), GateRank.B, 80, "Nether Fortress"),
            new SupportedStructure(id("bastion_remnant"), GateRank.A, 80, "Bastion Remnant"),
            new SupportedStructure(id("end_city"), GateRank.S, 96, "End City"),
            new SupportedStructure(id("ancient_city"), GateRank.S, 96, "Ancient City"),
            new SupportedStructure(id("trial_chambers"), GateRank.C, 64, "Trial Chambers"),
            new SupportedStructure(id("trail_ruins"), GateRank.C, 64, "Trail Ruins")
    );

    /**
     * Filled in the static block below, which must stay after SUPPORTED's declaration because
     * static initializers run in textual order.
     */
    private static final Map<ResourceLocation, SupportedStructure> BY_ID = new HashMap<>();

    static {
        for (SupportedStructure structure : SUPPORTED) {
            BY_ID.put(structure.id(), structure);
        }
    }

    private StructureUtil() {
    }

    public static Optional<StructureHit> findNearestSupportedStructure(ServerLevel level, BlockPos origin, int radius) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        List<Holder<Structure>> holders = new ArrayList<>();
        for (SupportedStructure supported : SUPPORTED) {
            // Ids absent from this level's registry are skipped instead of failing the search.
            registry.get(ResourceKey.create(Registries.STRUCTURE, supported.id())).ifPresent(holders::add);
        }
        if (holders.isEmpty()) {
            return Optional.empty();
        }

        // Search radius is given in blocks; the generator expects chunks
        Pair<BlockPos, Holder<Structure>> nearest = level.getChunkSource().getGenerator().findNearestMapStructure(
                level,
                HolderSet.direct(holders),
                origin,
                Math.max(1, radius / 16),
                false
        );
        // A null result means nothing was found within the chunk radius; 100 blocks searches 100 /
        // 16 = 6 chunks, and anything under 16 blocks still searches 1 chunk.
        if (nearest == null) {
            return Optional.empty();
        }

        // A holder without a key is labelled minecraft:unknown.
        ResourceLocation structureId = nearest.getSecond().unwrapKey()
                .map(ResourceKey::location)
                .orElse(id("unknown"));
        // Ids in the table use their own entry, and other ids take the entry that
        // supportedByIdComparison picks; getOrDefault evaluates that fallback on every call.
        SupportedStructure supported = BY_ID.getOrDefault(structureId, supportedByIdComparison(structureId));
        return Optional.of(new StructureHit(structureId, supported.displayName(), nearest.getFirst(), supported.rank(), supported.radius()));
    }

    public static GateRank rankFor(ResourceLocation structureId) {
        return BY_ID.getOrDefault(structureId, new SupportedStructure(structureId, GateRank.E, 48, "Manual Gate")).rank();
    }

    public static int radiusFor(ResourceLocation structureId) {
        return BY_ID.getOrDefault(structureId, new SupportedStructure(structureId, GateRank.E, 48, "Manual Gate")).radius();
    }

    public static String displayName(ResourceLocation structureId) {
        // The two mod-namespace gate ids get fixed names before the table lookup; any other id not
        // in the table reads Manual Gate.
        if (AwakeningGates.MOD_ID.equals(structureId.getNamespace()) && "job_change_gate".equals(structureId.getPath())) {
            return "Job Change Gate";
        }
        if (AwakeningGates.MOD_ID.equals(structureId.getNamespace()) && "manual_gate".equals(structureId.getPath())) {
            return "Manual Gate";
        }
        return BY_ID.getOrDefault(structureId, new SupportedStructure(structureId, GateRank.E, 48, "Manual Gate")).displayName();
    }

    // Picks a supported entry by comparing the id strings
    private static SupportedStructure supportedByIdComparison(ResourceLocation structureId) {
        // Returns the entry whose compareTo result against the given id is smallest; the Unknown
        // Structure fallback applies only to an empty table.
        return SUPPORTED.stream()
                .min(Comparator.comparingInt(structure -> structure.id().toString().compareTo(structureId.toString())))
                .orElse(new SupportedStructure(structureId, GateRank.E, 48, "Unknown Structure"));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    private record SupportedStructure(ResourceLocation id, GateRank rank, int radius, String displayName) {
    }

    /**
     * Result of a search: the found structure's id and label, the position the generator returned,
     * and the rank and radius from its table entry.
     */
    public record StructureHit(ResourceLocation structureId, String displayName, BlockPos center, GateRank rank, int radius) {
    }
}
