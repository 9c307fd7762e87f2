/*
 * Keeps every gate and a dungeon-cell counter as saved data of a server level, stored in NBT as a
 * "Gates" list and a "NextDungeonCell" integer. get returns the stored instance, or a new empty
 * one if none exists. Every method that changes the list or counter calls setDirty so the storage
 * writes it again. The queries look only at open gates.
 */
package com.renrevik.awakeninggates.world;

import com.renrevik.awakeninggates.data.GateInstance;
import com.renrevik.awakeninggates.util.NbtCompat;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class AGWorldSavedData extends SavedData {
    private static final String DATA_NAME = "awakeninggates_gates";
    /**
     * Connects the compound-tag codec to load and save, so the saved-data storage can read and
     * write this class.
     */
    private static final Codec<AGWorldSavedData> CODEC = CompoundTag.CODEC.xmap(
            AGWorldSavedData::load,
            data -> data.save(new CompoundTag())
    );
    private static final SavedDataType<AGWorldSavedData> TYPE = new SavedDataType<>(
            DATA_NAME,
            AGWorldSavedData::new,
            CODEC,
            null
    );

    private final List<GateInstance> gates = new ArrayList<>();
    private int nextDungeonCell;

    public static AGWorldSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static AGWorldSavedData load(CompoundTag tag) {
        AGWorldSavedData data = new AGWorldSavedData();
        ListTag gateList = NbtCompat.list(tag, "Gates");

        for (Tag rawGateTag : gateList) {
            if (rawGateTag instanceof CompoundTag gateTag) {
                data.gates.add(GateInstance.fromNbt(gateTag));
            }
        }

        // Clamps the counter at zero, so a stored -3 loads as 0 and the next cell handed out is 0.
        data.nextDungeonCell = Math.max(0, NbtCompat.integer(tag, "NextDungeonCell"));
        return data;
    }

    public CompoundTag save(CompoundTag tag) {
        ListTag gateList = new ListTag();

        for (GateInstance gate : gates) {
            gateList.add(gate.toNbt());
        }

        tag.put("Gates", gateList);
        tag.putInt("NextDungeonCell", nextDungeonCell);
        return tag;
    }

    /**
     * Returns an unmodifiable copy of the list, so gates can only be added or removed through
     * addGate and removeGate.
     */
    public Collection<GateInstance> gates() {
        return List.copyOf(gates);
    }

    public int openGateCount() {
        int count = 0;
        for (GateInstance gate : gates) {
            if (gate.isOpen()) {
                count++;
            }
        }

        return count;
    }

    public int openGateCountForPlayer(UUID playerId) {
        int count = 0;
        for (GateInstance gate : gates) {
            if (gate.isOpen() && gate.participants().contains(playerId)) {
                count++;
            }
        }
        return count;
    }

    public void addGate(GateInstance gate) {
        gates.add(gate);
        setDirty();
    }

    /**
     * Removes every gate with that id, and marks the data dirty only if at least one was removed.
     */
    public boolean removeGate(UUID gateId) {
        boolean removed = gates.removeIf(gate -> gate.id().equals(gateId));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    /**
     * Returns the counter and then advances it: with a stored 5 this returns 5 and leaves 6, which
     * is saved, so restarts do not hand out a number twice.
     */
    public int allocateDungeonCell() {
        int cell = nextDungeonCell;
        nextDungeonCell++;
        setDirty();
        return cell;
    }

    public boolean hasOpenGateNear(ResourceKey<Level> dimension, BlockPos center, int radius) {
        // Compares squared distances, inclusively: with radius 16 the limit is 256, and a gate 10
        // and 12 blocks away has distSqr 244, so it counts.
        int radiusSquared = radius * radius;

        for (GateInstance gate : gates) {
            if (gate.isOpen() && gate.dimension().equals(dimension) && gate.center().distSqr(center) <= radiusSquared) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps open gates in the dimension within maxRadius and picks the one with the smallest
     * squared distance; the result is empty if none qualify.
     */
    public Optional<GateInstance> nearestOpenGate(ResourceKey<Level> dimension, BlockPos pos, int maxRadius) {
        int radiusSquared = maxRadius * maxRadius;
        return gates.stream()
                .filter(GateInstance::isOpen)
                .filter(gate -> gate.dimension().equals(dimension))
                .filter(gate -> gate.center().distSqr(pos) <= radiusSquared)
                .min(Comparator.comparingDouble(gate -> gate.center().distSqr(pos)));
    }

    /**
     * A closed gate with a matching id gives an empty result, the same as an unknown id.
     */
    public Optional<GateInstance> openGateById(UUID gateId) {
        return gates.stream()
                .filter(GateInstance::isOpen)
                .filter(gate -> gate.id().equals(gateId))
                .findFirst();
    }

    /**
     * Callers that change a gate taken from this data must call this, because the copied list does
     * not track such changes.
     */
    public void markDirty() {
        setDirty();
    }
}
