/*
 * Holds the saved record of one gate: its world position, the dungeon instance assigned to it, its
 * rank, type and state, and the players and mobs tied to it. create() builds a fresh gate, while
 * toNbt and fromNbt store the fields under fixed keys, with fromNbt falling back to defaults for
 * missing or unreadable values. State changes go through activate, setBossUuid, markDungeonBreak,
 * complete and fail. The tracked mob id set drives mobsRemaining, and the dungeon position getters
 * fall back to the world center until a dungeon cell is assigned.
 */
package com.renrevik.awakeninggates.data;

import com.renrevik.awakeninggates.util.NbtCompat;
import com.renrevik.awakeninggates.world.AGDimensions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class GateInstance {
    /**
     * fromNbt replaces this random id with the saved one when present, and create() draws a new
     * one.
     */
    private UUID id = UUID.randomUUID();
    private ResourceKey<Level> dimension = Level.OVERWORLD;
    private BlockPos center = BlockPos.ZERO;
    private ResourceKey<Level> dungeonDimension = AGDimensions.DUNGEON;
    private BlockPos dungeonCenter = BlockPos.ZERO;
    private BlockPos dungeonEntry = BlockPos.ZERO;
    private BlockPos dungeonExit = BlockPos.ZERO;
    /**
     * -1 means no dungeon instance is assigned; hasDungeonInstance and the dungeon position
     * getters test this.
     */
    private int dungeonCell = -1;
    private boolean dungeonBuilt;
    private ResourceLocation structureId = ResourceLocation.fromNamespaceAndPath("minecraft", "unknown");
    private GateRank rank = GateRank.E;
    private GateType type = GateType.NORMAL;
    private GateState state = GateState.DISCOVERED;
    /**
     * 48 is the radius for new instances and for saves without a Radius key.
     */
    private int radius = 48;
    private int mobsRemaining;
    private UUID bossUuid;
    /**
     * Both sets are exposed only as unmodifiable views; participants grow through addParticipant,
     * and mob ids change through addDungeonMob and removeDungeonMob.
     */
    private final Set<UUID> participants = new HashSet<>();
    private final Set<UUID> dungeonMobIds = new HashSet<>();
    private boolean dungeonStarted;
    private boolean bossSpawned;
    private long createdAt;
    private long activatedAt;
    private boolean redGate;
    private boolean dungeonBreak;
    private boolean completed;
    private boolean failed;
    /**
     * Saved and restored whole under ExtraData; the getter returns this tag itself, so edits made
     * through it are written by toNbt.
     */
    private CompoundTag extraData = new CompoundTag();

    /**
     * Builds a new gate in DISCOVERED state with no dungeon instance (cell -1) and zero mobs; the
     * dungeon dimension keeps its default until assignDungeonInstance.
     */
    public static GateInstance create(
            ResourceKey<Level> dimension,
            BlockPos center,
            ResourceLocation structureId,
            GateRank rank,
            GateType type,
            int radius,
            long createdAt) {
        GateInstance gate = new GateInstance();
        gate.id = UUID.randomUUID();
        gate.dimension = dimension;
        gate.center = center;
        gate.structureId = structureId;
        gate.rank = rank;
        gate.type = type;
        gate.radius = radius;
        gate.createdAt = createdAt;
        // redGate is derived from the type here and saved separately, so only creation or loading
        // sets it.
        gate.redGate = type == GateType.RED;
        return gate;
    }

    /**
     * Rebuilds a gate from a tag written by toNbt; the id, dimensions, positions and structure id
     * are set only when their keys are present and non-empty, otherwise the field initializers
     * stand.
     */
    public static GateInstance fromNbt(CompoundTag tag) {
        GateInstance gate = new GateInstance();
        NbtCompat.uuid(tag, "Id").ifPresent(uuid -> gate.id = uuid);
        String dimensionId = NbtCompat.string(tag, "Dimension");
        if (!dimensionId.isEmpty()) {
            gate.dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId));
        }
        if (tag.contains("Center")) {
            gate.center = BlockPos.of(NbtCompat.longValue(tag, "Center"));
        }
        String dungeonDimensionId = NbtCompat.string(tag, "DungeonDimension");
        if (!dungeonDimensionId.isEmpty()) {
            gate.dungeonDimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dungeonDimensionId));
        }
        if (tag.contains("DungeonCenter")) {
            gate.dungeonCenter = BlockPos.of(NbtCompat.longValue(tag, "DungeonCenter"));
        }
        if (tag.contains("DungeonEntry")) {
            gate.dungeonEntry = BlockPos.of(NbtCompat.longValue(tag, "DungeonEntry"));
        }
        if (tag.contains("DungeonExit")) {
            gate.dungeonExit = BlockPos.of(NbtCompat.longValue(tag, "DungeonExit"));
        }
        // Checked with contains so that an absent key keeps the -1 no-instance marker rather than
        // whatever NbtCompat.integer returns for a missing key.
        gate.dungeonCell = tag.contains("DungeonCell") ? NbtCompat.integer(tag, "DungeonCell") : -1;
        gate.dungeonBuilt = NbtCompat.bool(tag, "DungeonBuilt");
        String structure = NbtCompat.string(tag, "StructureId");
        if (!structure.isEmpty()) {
            gate.structureId = ResourceLocation.parse(structure);
        }
        gate.rank = readEnum(NbtCompat.string(tag, "Rank"), GateRank.E);
        gate.type = readEnum(NbtCompat.string(tag, "Type"), GateType.NORMAL);
        gate.state = readEnum(NbtCompat.string(tag, "State"), GateState.DISCOVERED);
        // Stored radii below 16 are raised to 16, e.g. 10 loads as 16, and a missing key gives 48.
        gate.radius = tag.contains("Radius") ? Math.max(16, NbtCompat.integer(tag, "Radius")) : 48;
        // Negative counts load as 0, matching setMobsRemaining.
        gate.mobsRemaining = Math.max(0, NbtCompat.integer(tag, "MobsRemaining"));
        gate.bossUuid = NbtCompat.uuidOrNull(tag, "BossUuid");
        // Each list entry is a compound holding one UUID under Player or Mob, the layout
        // writeUuidList produces.
        gate.participants.addAll(readUuidList(NbtCompat.list(tag, "Participants"), "Player"));
        gate.dungeonMobIds.addAll(readUuidList(NbtCompat.list(tag, "DungeonMobs"), "Mob"));
        gate.dungeonStarted = NbtCompat.bool(tag, "DungeonStarted");
        gate.bossSpawned = NbtCompat.bool(tag, "BossSpawned");
        gate.createdAt = NbtCompat.longValue(tag, "CreatedAt");
        gate.activatedAt = NbtCompat.longValue(tag, "ActivatedAt");
        gate.redGate = NbtCompat.bool(tag, "RedGate");
        gate.dungeonBreak = NbtCompat.bool(tag, "DungeonBreak");
        gate.completed = NbtCompat.bool(tag, "Completed");
        gate.failed = NbtCompat.bool(tag, "Failed");
        gate.extraData = NbtCompat.compound(tag, "ExtraData");
        return gate;
    }

    /**
     * Entries that are not compounds or lack a UUID under key are skipped, and duplicates collapse
     * in the set.
     */
    private static Set<UUID> readUuidList(ListTag list, String key) {
        Set<UUID> uuids = new HashSet<>();
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compoundTag) {
                NbtCompat.uuid(compoundTag, key).ifPresent(uuids::add);
            }
        }
        return uuids;
    }

    private static ListTag writeUuidList(Set<UUID> uuids, String key) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            CompoundTag tag = new CompoundTag();
            NbtCompat.putUuid(tag, key, uuid);
            list.add(tag);
        }
        return list;
    }

    /**
     * An empty string or a name matching no constant returns the fallback, since Enum.valueOf
     * throws IllegalArgumentException for unknown names; e.g. "Z" read as a GateRank gives E.
     */
    private static <T extends Enum<T>> T readEnum(String value, T fallback) {
        try {
            return value.isEmpty() ? fallback : Enum.valueOf(fallback.getDeclaringClass(), value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        NbtCompat.putUuid(tag, "Id", id);
        tag.putString("Dimension", dimension.location().toString());
        // Positions are packed into one long with BlockPos.asLong and unpacked with BlockPos.of in
        // fromNbt.
        tag.putLong("Center", center.asLong());
        tag.putString("DungeonDimension", dungeonDimension.location().toString());
        tag.putLong("DungeonCenter", dungeonCenter.asLong());
        tag.putLong("DungeonEntry", dungeonEntry.asLong());
        tag.putLong("DungeonExit", dungeonExit.asLong());
        tag.putInt("DungeonCell", dungeonCell);
        tag.putBoolean("DungeonBuilt", dungeonBuilt);
        tag.putString("StructureId", structureId.toString());
        tag.putString("Rank", rank.name());
        tag.putString("Type", type.name());
        tag.putString("State", state.name());
        tag.putInt("Radius", radius);
        tag.putInt("MobsRemaining", mobsRemaining);
        // The key is left out when there is no boss, and fromNbt reads it back through uuidOrNull.
        if (bossUuid != null) {
            NbtCompat.putUuid(tag, "BossUuid", bossUuid);
        }
        tag.put("Participants", writeUuidList(participants, "Player"));
        tag.put("DungeonMobs", writeUuidList(dungeonMobIds, "Mob"));
        tag.putBoolean("DungeonStarted", dungeonStarted);
        tag.putBoolean("BossSpawned", bossSpawned);
        tag.putLong("CreatedAt", createdAt);
        tag.putLong("ActivatedAt", activatedAt);
        tag.putBoolean("RedGate", redGate);
        tag.putBoolean("DungeonBreak", dungeonBreak);
        tag.putBoolean("Completed", completed);
        tag.putBoolean("Failed", failed);
        tag.put("ExtraData", extraData);
        return tag;
    }

    public UUID id() { return id; }
    public ResourceKey<Level> dimension() { return dimension; }
    public BlockPos center() { return center; }
    public ResourceKey<Level> dungeonDimension() { return dungeonDimension; }
    /**
     * Until a cell is assigned, these three getters return the world center instead of the stored
     * dungeon positions, which are still BlockPos.ZERO on a new gate.
     */
    public BlockPos dungeonCenter() { return hasDungeonInstance() ? dungeonCenter : center; }
    public BlockPos dungeonEntry() { return hasDungeonInstance() ? dungeonEntry : center; }
    public BlockPos dungeonExit() { return hasDungeonInstance() ? dungeonExit : center; }
    public int dungeonCell() { return dungeonCell; }
    public boolean hasDungeonInstance() { return dungeonCell >= 0; }
    public boolean dungeonBuilt() { return dungeonBuilt; }
    public ResourceLocation structureId() { return structureId; }
    public GateRank rank() { return rank; }
    public GateType type() { return type; }
    public GateState state() { return state; }
    public int radius() { return radius; }
    public int mobsRemaining() { return mobsRemaining; }
    public Set<UUID> participants() { return Collections.unmodifiableSet(participants); }
    public Set<UUID> dungeonMobIds() { return Collections.unmodifiableSet(dungeonMobIds); }
    public UUID bossUuid() { return bossUuid; }
    public boolean dungeonStarted() { return dungeonStarted; }
    public boolean bossSpawned() { return bossSpawned; }
    public long activatedAt() { return activatedAt; }
    /**
     * Open means neither completed nor failed and not CLOSED, so a BROKEN or BOSS_UNLOCKED gate
     * still counts as open.
     */
    public boolean isOpen() { return !completed && !failed && state != GateState.CLOSED; }
    public boolean isRedGate() { return redGate; }
    public boolean isDungeonBreak() { return dungeonBreak; }
    public CompoundTag extraData() { return extraData; }

    /**
     * Moves only a DISCOVERED gate to ACTIVE and records the time; in any other state it changes
     * nothing, so the first activation time is kept.
     */
    public void activate(long gameTime) {
        if (state == GateState.DISCOVERED) {
            state = GateState.ACTIVE;
            activatedAt = gameTime;
        }
    }

    public void setMobsRemaining(int mobsRemaining) {
        // Negative values become 0; this sets the count directly, apart from the tracked mob id
        // set, until the next add or remove.
        this.mobsRemaining = Math.max(0, mobsRemaining);
    }

    /**
     * A non-null id marks the boss spawned and moves the state to BOSS_UNLOCKED; null clears the
     * id and bossSpawned but leaves the state as it was.
     */
    public void setBossUuid(UUID bossUuid) {
        this.bossUuid = bossUuid;
        this.bossSpawned = bossUuid != null;
        if (bossUuid != null) {
            this.state = GateState.BOSS_UNLOCKED;
        }
    }

    public void setDungeonStarted(boolean dungeonStarted) {
        this.dungeonStarted = dungeonStarted;
    }

    public void setDungeonBuilt(boolean dungeonBuilt) {
        this.dungeonBuilt = dungeonBuilt;
    }

    /**
     * Records the dungeon cell and its positions and resets dungeonBuilt to false, so a newly
     * assigned cell counts as not yet built.
     */
    public void assignDungeonInstance(
            int dungeonCell,
            ResourceKey<Level> dungeonDimension,
            BlockPos dungeonCenter,
            BlockPos dungeonEntry,
            BlockPos dungeonExit) {
        this.dungeonCell = dungeonCell;
        this.dungeonDimension = dungeonDimension;
        this.dungeonCenter = dungeonCenter;
        this.dungeonEntry = dungeonEntry;
        this.dungeonExit = dungeonExit;
        this.dungeonBuilt = false;
    }

    public void addParticipant(UUID playerId) {
        participants.add(playerId);
    }

    public void addDungeonMob(UUID mobId) {
        dungeonMobIds.add(mobId);
        // mobsRemaining follows the set size, so adding an id already tracked leaves the count
        // unchanged.
        this.mobsRemaining = dungeonMobIds.size();
    }

    public boolean removeDungeonMob(UUID mobId) {
        boolean removed = dungeonMobIds.remove(mobId);
        // The count changes only when the id was tracked; unknown ids return false and touch
        // nothing.
        if (removed) {
            this.mobsRemaining = dungeonMobIds.size();
        }
        return removed;
    }

    public void complete() {
        state = GateState.COMPLETED;
        completed = true;
        // Completion clears dungeonBreak, while fail() leaves it as it was.
        dungeonBreak = false;
        dungeonMobIds.clear();
        mobsRemaining = 0;
    }

    public void fail() {
        state = GateState.FAILED;
        failed = true;
        dungeonMobIds.clear();
        mobsRemaining = 0;
    }

    public void markDungeonBreak() {
        dungeonBreak = true;
        // A gate whose boss is unlocked keeps BOSS_UNLOCKED; any other state, including COMPLETED,
        // becomes BROKEN.
        if (state != GateState.BOSS_UNLOCKED) {
            state = GateState.BROKEN;
        }
    }

    public int distanceSquared(BlockPos pos) {
        // Squared distance from the world center, not the dungeon center, narrowed from double to
        // int.
        return (int) center.distSqr(pos);
    }
}
