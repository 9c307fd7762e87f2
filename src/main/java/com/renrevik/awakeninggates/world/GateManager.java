/*
 * Runs the gate lifecycle from the server tick. Every tick it advances DungeonManager. Every 20
 * ticks it checks each player's distance to open gates and draws their temporary portal, and at
 * each scan interval it may place a new gate at a supported structure near an awakened player.
 * Gates made by the spawn methods or by scanning are stored in the level's AGWorldSavedData, list
 * the player as a participant, announce themselves, open a temporary portal with a Gate Compass,
 * and record the active gate on the hunter profile. enterGate assigns and builds a dungeon
 * instance and teleports the player in; exit, void rescue and completion send players back near
 * the gate center. Per-player portals and one-time notices live in static fields, not in the saved
 * data.
 */
package com.renrevik.awakeninggates.world;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.data.GateInstance;
import com.renrevik.awakeninggates.data.GateRank;
import com.renrevik.awakeninggates.data.GateType;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.HunterRank;
import com.renrevik.awakeninggates.util.StructureUtil;
import com.renrevik.awakeninggates.util.TextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Static-only holder: the private constructor prevents instances and all state sits in the static
 * fields below.
 */
public final class GateManager {
    /**
     * Used as the structure id of a gate placed from a spawn command when no supported structure
     * is found near the player.
     */
    private static final ResourceLocation MANUAL_GATE = ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "manual_gate");
    private static final ResourceLocation JOB_CHANGE_GATE = ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "job_change_gate");
    private static final ResourceLocation MONARCH_TRIAL_GATE = ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "monarch_trial_gate");
    /**
     * Keys have the form "playerUUID:gateId". Set.add returns false for a key already present,
     * which limits the detection notice to once per player per gate. Nothing in this class removes
     * keys, so the set lasts as long as the server process.
     */
    private static final Set<String> PLAYER_GATE_NOTICES = new HashSet<>();
    /**
     * At most one portal per player: opening a portal for a newer gate replaces the older entry.
     * Entries are dropped when the gate is cleared, when the portal expires, or when the player is
     * seen in another dimension.
     */
    private static final Map<UUID, TemporaryPortal> TEMPORARY_PORTALS = new HashMap<>();

    private GateManager() {
    }

    /**
     * Turning gates off in config also stops DungeonManager's tick, because that return comes
     * first. The 20-tick work runs before the scan, so on a tick that does both, proximity
     * activation is done before new gates are considered.
     */
    public static void serverTick(MinecraftServer server) {
        if (!AGServerConfig.enableGates()) {
            return;
        }
        DungeonManager.serverTick(server);
        int tick = server.getTickCount();
        if (tick % 20 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                updatePlayerGateProximity(player);
                renderTemporaryPortal(player);
            }
        }

        // The config value is floored at 100 ticks. A configured 40 becomes 100, so scans happen
        // at most every 5 seconds at 20 ticks per second. A configured 150 scans on ticks 0, 150,
        // 300 and so on of the server tick counter.
        int interval = Math.max(100, AGServerConfig.gateScanIntervalTicks());
        if (tick % interval != 0) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            scanNearbyStructuresForGate(player);
        }
    }

    /**
     * The world-wide limit is checked before the per-player limit, so a player who hits both sees
     * only the world message. If no supported structure is within range, the gate sits at the
     * player's feet with the MANUAL_GATE id and the radius from radiusForRank.
     */
    public static Optional<GateInstance> spawnManualGate(ServerPlayer player, GateRank rank) {
        ServerLevel level = player.level();
        AGWorldSavedData data = AGWorldSavedData.get(level);
        if (data.openGateCount() >= AGServerConfig.maxActiveGatesPerWorld()) {
            TextUtil.sendSystem(player, "Cannot spawn Gate. The world active Gate limit was reached.");
            return Optional.empty();
        }
        if (playerGateLimitReached(player, data, "Gate")) {
            return Optional.empty();
        }
        // Search range is eight times the automatic detection radius. With a detection radius of
        // 32 this searches 256 blocks, while scanning only searches 32.
        Optional<StructureUtil.StructureHit> hit = StructureUtil.findNearestSupportedStructure(
                level,
                player.blockPosition(),
                AGServerConfig.gateDetectionRadius() * 8
        );

        BlockPos gateCenter = hit.map(StructureUtil.StructureHit::center).orElse(player.blockPosition());
        ResourceLocation structureId = hit.map(StructureUtil.StructureHit::structureId).orElse(MANUAL_GATE);
        // A structure hit provides its own radius and overrides the rank table. Without a hit,
        // rank C gives 64.
        int radius = hit.map(StructureUtil.StructureHit::radius).orElse(radiusForRank(rank));
        GateInstance gate = GateInstance.create(level.dimension(), gateCenter, structureId, rank, GateType.NORMAL, radius, level.getGameTime());
        // The following steps run in order: register the participant, store the gate in the save,
        // then show the title and particles, open the portal with its compass, and write the
        // active-gate label to the profile.
        gate.addParticipant(player.getUUID());
        data.addGate(gate);
        notifyGateDetected(player, gate);
        spawnGateParticles(level, gate);
        openTemporaryPortal(player, gate);
        rememberGateTarget(player, gate);
        return Optional.of(gate);
    }

    /**
     * Red gates are blocked outright when disabled, before any limit checks, and they follow the
     * same fallback placement as spawnManualGate.
     */
    public static Optional<GateInstance> spawnRedGate(ServerPlayer player, GateRank rank) {
        if (!AGServerConfig.enableRedGates()) {
            TextUtil.sendSystem(player, "Red Gates are disabled in server config.");
            return Optional.empty();
        }
        ServerLevel level = player.level();
        AGWorldSavedData data = AGWorldSavedData.get(level);
        if (data.openGateCount() >= AGServerConfig.maxActiveGatesPerWorld()) {
            TextUtil.sendSystem(player, "Cannot spawn Red Gate. The world active Gate limit was reached.");
            return Optional.empty();
        }
        if (playerGateLimitReached(player, data, "Red Gate")) {
            return Optional.empty();
        }

        // The rank is raised to at least A. This relies on GateRank declaring lower ranks before
        // A: a requested E becomes A, while S stays S.
        GateRank redRank = rank.ordinal() < GateRank.A.ordinal() ? GateRank.A : rank;
        Optional<StructureUtil.StructureHit> hit = StructureUtil.findNearestSupportedStructure(
                level,
                player.blockPosition(),
                AGServerConfig.gateDetectionRadius() * 8
        );

        BlockPos gateCenter = hit.map(StructureUtil.StructureHit::center).orElse(player.blockPosition());
        ResourceLocation structureId = hit.map(StructureUtil.StructureHit::structureId).orElse(MANUAL_GATE);
        // The radius is floored at 80. A structure radius of 48 becomes 80, and the fallback for
        // the raised rank A is already 96.
        int radius = Math.max(80, hit.map(StructureUtil.StructureHit::radius).orElse(radiusForRank(redRank)));
        GateInstance gate = GateInstance.create(level.dimension(), gateCenter, structureId, redRank, GateType.RED, radius, level.getGameTime());
        gate.addParticipant(player.getUUID());
        data.addGate(gate);
        notifyGateDetected(player, gate);
        spawnGateParticles(level, gate);
        openTemporaryPortal(player, gate);
        rememberGateTarget(player, gate);
        return Optional.of(gate);
    }

    /**
     * Profile eligibility is checked first, then the world limit, then the player limit. The
     * lambda cannot assign a local, so the gate is passed out through the AtomicReference. That
     * reference stays empty if the player has no hunter capability or any check fails.
     */
    public static Optional<GateInstance> spawnJobChangeGate(ServerPlayer player) {
        ServerLevel level = player.level();
        AGWorldSavedData data = AGWorldSavedData.get(level);
        AtomicReference<Optional<GateInstance>> result = new AtomicReference<>(Optional.empty());
        HunterCapability.getOptional(player).ifPresent(capability -> {
            HunterProfile profile = capability.getProfile();
            if (!profile.canStartJobChange()) {
                TextUtil.sendSystem(player, "Job Change Quest requires C-Rank, level 25, and no completed Job Change.");
                return;
            }
            if (data.openGateCount() >= AGServerConfig.maxActiveGatesPerWorld()) {
                TextUtil.sendSystem(player, "Cannot start Job Change Quest. The world active Gate limit was reached.");
                return;
            }
            if (playerGateLimitReached(player, data, "Job Change Gate")) {
                return;
            }
            Optional<StructureUtil.StructureHit> hit = StructureUtil.findNearestSupportedStructure(
                    level,
                    player.blockPosition(),
                    AGServerConfig.gateDetectionRadius() * 8
            );
            BlockPos gateCenter = hit.map(StructureUtil.StructureHit::center).orElse(player.blockPosition());
            ResourceLocation structureId = hit.map(StructureUtil.StructureHit::structureId).orElse(JOB_CHANGE_GATE);
            // Without a structure hit the radius is a fixed 64, which matches radiusForRank(C) for
            // the fixed rank C.
            int radius = hit.map(StructureUtil.StructureHit::radius).orElse(64);
            GateInstance gate = GateInstance.create(level.dimension(), gateCenter, structureId, GateRank.C, GateType.JOB_CHANGE, radius, level.getGameTime());
            gate.addParticipant(player.getUUID());
            data.addGate(gate);
            notifyGateDetected(player, gate);
            spawnGateParticles(level, gate);
            openTemporaryPortal(player, gate);
            rememberGateTarget(player, gate);
            TextUtil.sendSystem(player, "Job Change Quest started.");
            TextUtil.sendSystem(player, "Clear the trial and choose your class.");
            result.set(Optional.of(gate));
        });
        return result.get();
    }

    /**
     * Follows the same flow as spawnJobChangeGate, using the Monarch Trial eligibility check, a
     * fixed rank S and the MONARCH_TRIAL type.
     */
    public static Optional<GateInstance> spawnMonarchTrialGate(ServerPlayer player) {
        ServerLevel level = player.level();
        AGWorldSavedData data = AGWorldSavedData.get(level);
        AtomicReference<Optional<GateInstance>> result = new AtomicReference<>(Optional.empty());
        HunterCapability.getOptional(player).ifPresent(capability -> {
            HunterProfile profile = capability.getProfile();
            if (!profile.canStartMonarchTrial()) {
                TextUtil.sendSystem(player, "Monarch Trial requires S-Rank and no completed Monarch Trial.");
                return;
            }
            if (data.openGateCount() >= AGServerConfig.maxActiveGatesPerWorld()) {
                TextUtil.sendSystem(player, "Cannot start Monarch Trial. The world active Gate limit was reached.");
                return;
            }
            if (playerGateLimitReached(player, data, "Monarch Trial Gate")) {
                return;
            }
            Optional<StructureUtil.StructureHit> hit = StructureUtil.findNearestSupportedStructure(
                    level,
                    player.blockPosition(),
                    AGServerConfig.gateDetectionRadius() * 8
            );
            BlockPos gateCenter = hit.map(StructureUtil.StructureHit::center).orElse(player.blockPosition());
            ResourceLocation structureId = hit.map(StructureUtil.StructureHit::structureId).orElse(MONARCH_TRIAL_GATE);
            // The radius is floored at 96, so a structure hit with radius 64 still produces a
            // 96-block gate. Without a hit the radius is radiusForRank(S), which is 96.
            int radius = Math.max(96, hit.map(StructureUtil.StructureHit::radius).orElse(radiusForRank(GateRank.S)));
            GateInstance gate = GateInstance.create(level.dimension(), gateCenter, structureId, GateRank.S, GateType.MONARCH_TRIAL, radius, level.getGameTime());
            gate.addParticipant(player.getUUID());
            data.addGate(gate);
            notifyGateDetected(player, gate);
            spawnGateParticles(level, gate);
            openTemporaryPortal(player, gate);
            rememberGateTarget(player, gate);
            TextUtil.sendSystem(player, "Monarch Trial started.");
            TextUtil.sendSystem(player, "Defeat the Monarch Trial boss to awaken the Shadow Monarch path.");
            result.set(Optional.of(gate));
        });
        return result.get();
    }

    /**
     * Inside the dungeon dimension this call acts as exit. Elsewhere it picks a target, makes sure
     * the gate has a built dungeon instance, teleports the player to the entry, and then marks the
     * gate active with the player as participant.
     */
    public static boolean enterGate(ServerPlayer player) {
        ServerLevel level = player.level();
        if (level.dimension().equals(AGDimensions.DUNGEON)) {
            return exitDungeon(player);
        }

        AGWorldSavedData data = AGWorldSavedData.get(level);
        Optional<GateInstance> target = Optional.empty();
        TemporaryPortal portal = TEMPORARY_PORTALS.get(player.getUUID());
        // The player's own temporary portal wins over proximity, but only in the dimension where
        // it was opened and only up to and including its expiry tick. If that gate is no longer
        // found among open gates, the code falls back to the nearest open gate within eight times
        // the detection radius.
        if (portal != null && portal.dimension().equals(level.dimension()) && portal.expiresAt() >= level.getGameTime()) {
            target = data.openGateById(portal.gateId());
        }
        if (target.isEmpty()) {
            target = data.nearestOpenGate(level.dimension(), player.blockPosition(), AGServerConfig.gateDetectionRadius() * 8);
        }
        if (target.isEmpty()) {
            TextUtil.sendSystem(player, "No open Gate target found.");
            return false;
        }

        GateInstance gate = target.get();
        // On success this sets the gate's dungeon dimension, center, entry and exit, so the reads
        // below need it to run first.
        if (!ensureDungeonInstance(player, data, gate)) {
            return false;
        }
        ServerLevel dungeonLevel = level.getServer().getLevel(gate.dungeonDimension());
        if (dungeonLevel == null) {
            TextUtil.sendSystem(player, "Dungeon world is not loaded. Check the mod data pack resources.");
            return false;
        }
        DungeonBuilder.ensureBuilt(dungeonLevel, gate);
        BlockPos destination = gate.dungeonEntry();
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 36, 0.6, 0.8, 0.6, 0.06);
        // An empty relative-movement set makes the coordinates absolute. Adding 0.5 centers the
        // player on the entry block, and a yaw of 180 with pitch 0 sets a fixed facing on arrival.
        player.teleportTo(
                dungeonLevel,
                destination.getX() + 0.5D,
                destination.getY(),
                destination.getZ() + 0.5D,
                Set.of(),
                180.0F,
                0.0F,
                true
        );
        dungeonLevel.sendParticles(ParticleTypes.PORTAL, destination.getX() + 0.5D, destination.getY() + 1.0D, destination.getZ() + 0.5D, 48, 1.0, 1.0, 1.0, 0.08);
        dungeonLevel.sendParticles(ParticleTypes.END_ROD, gate.dungeonExit().getX() + 0.5D, gate.dungeonExit().getY() + 1.5D, gate.dungeonExit().getZ() + 0.5D, 18, 0.6, 1.0, 0.3, 0.02);
        gate.activate(dungeonLevel.getGameTime());
        gate.addParticipant(player.getUUID());
        // The gate is stored in the source level's save, not the dungeon's, so that save is marked
        // dirty after activation and the participant change.
        data.markDirty();
        rememberGateTarget(player, gate);
        TextUtil.sendActionBar(player, "Entered " + gateDisplayName(gate) + ". Exit Gate is ahead. Time limit active.");
        return true;
    }

    /**
     * The exit target is found by searching every level's saved gates for an open one whose
     * dungeon this player participates in, so the gate's source world is recovered from any
     * dimension.
     */
    public static boolean exitDungeon(ServerPlayer player) {
        if (!player.level().dimension().equals(AGDimensions.DUNGEON)) {
            TextUtil.sendSystem(player, "You are not inside a dungeon instance.");
            return false;
        }
        Optional<GateSearchResult> result = findOpenDungeonGateForPlayer(player);
        if (result.isEmpty()) {
            TextUtil.sendSystem(player, "No linked dungeon Gate found.");
            return false;
        }
        return returnPlayerToSource(player, result.get().gate(), "Returned through the dungeon Exit Gate.");
    }

    /**
     * Runs every 10 player ticks while inside the dungeon. Reaching the exit has priority over the
     * void check, and a player more than 16 blocks below the level's minimum build height is
     * rescued to the gate.
     */
    public static void tickDungeonExit(ServerPlayer player) {
        if (!player.level().dimension().equals(AGDimensions.DUNGEON)) {
            return;
        }
        if (player.tickCount % 10 != 0) {
            return;
        }
        findOpenDungeonGateForPlayer(player).ifPresent(result -> {
            GateInstance gate = result.gate();
            // distSqr compares block positions, so under 9.0 means closer than 3 blocks to the exit;
            // a player standing at the entry, exactly 3 blocks away, is not sent back.
            if (player.blockPosition().distSqr(gate.dungeonExit()) < 9.0D) {
                returnPlayerToSource(player, gate, "Returned through the dungeon Exit Gate.");
            } else if (player.getY() < player.level().getMinY() - 16) {
                returnPlayerToSource(player, gate, "Void rescue: returned to the Gate.");
            }
        });
    }

    /**
     * Only participants who are online and currently in the gate's dungeon dimension are moved.
     * Offline participants are skipped and are not tracked for later.
     */
    public static void returnParticipantsToSource(MinecraftServer server, GateInstance gate, String message) {
        for (UUID playerId : gate.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null && player.level().dimension().equals(gate.dungeonDimension())) {
                returnPlayerToSource(player, gate, message);
            }
        }
    }

    /**
     * Outside the dungeon, only open gates within the plain detection radius count, not the
     * eight-fold range used by the spawn and enter methods.
     */
    public static boolean completeNearestGate(ServerPlayer player) {
        ServerLevel level = player.level();
        AGWorldSavedData data = AGWorldSavedData.get(level);
        Optional<GateInstance> nearest = data.nearestOpenGate(level.dimension(), player.blockPosition(), AGServerConfig.gateDetectionRadius());
        if (nearest.isEmpty() && level.dimension().equals(AGDimensions.DUNGEON)) {
            Optional<GateSearchResult> result = findOpenDungeonGateForPlayer(player);
            if (result.isPresent()) {
                // The save is swapped to the one that owns the gate, so the markDirty below
                // persists the completion in the source level rather than in the dungeon level's
                // save.
                data = result.get().data();
                nearest = Optional.of(result.get().gate());
            }
        }
        if (nearest.isEmpty()) {
            return false;
        }

        GateInstance gate = nearest.get();
        // Tracking is cleared first, which removes portals, compasses and the profile entries of
        // online participants. Only then is the gate marked complete.
        clearGateTracking(level, gate);
        gate.complete();
        data.markDirty();
        // Exit and void rescue find only open gates, so participants inside are sent back now.
        returnParticipantsToSource(level.getServer(), gate, "Gate cleared. Returned to the original Gate.");
        // The caller may not be a participant, so clearGateTracking might not have reached them;
        // the gate is therefore cleared from their profile as well.
        HunterCapability.getOptional(player).ifPresent(capability -> {
            capability.getProfile().clearActiveGate(gate.id());
            HunterCapability.sync(player);
        });
        TextUtil.sendSystemTitle(player, "[SYSTEM]", "Gate cleared.");
        TextUtil.sendActionBar(player, gate.rank().name() + "-Rank Gate progress recorded.");
        return true;
    }

    /**
     * The count reflects only the save of the player's current level. Inside the dungeon, a gate
     * the player participates in is preferred; otherwise the search uses the nearest open gate
     * within four times the detection radius.
     */
    public static void sendGateStatus(ServerPlayer player) {
        AGWorldSavedData data = AGWorldSavedData.get(player.level());
        TextUtil.sendSystem(player, "Open Gates in this dimension save: " + data.openGateCount());
        Optional<GateSearchResult> dungeonResult = player.level().dimension().equals(AGDimensions.DUNGEON)
                ? findOpenDungeonGateForPlayer(player)
                : Optional.empty();
        Optional<GateInstance> gateResult = dungeonResult.map(GateSearchResult::gate)
                .or(() -> data.nearestOpenGate(player.level().dimension(), player.blockPosition(), AGServerConfig.gateDetectionRadius() * 4));
        gateResult.ifPresentOrElse(
                gate -> {
                    // Mobs and the boss are looked up in the dungeon dimension once an instance
                    // exists, otherwise in the gate's own world. If that level is not loaded, the
                    // player's level is used instead.
                    ServerLevel mobLevel = player.level().getServer().getLevel(gate.hasDungeonInstance()
                            ? gate.dungeonDimension()
                            : gate.dimension());
                    TextUtil.sendSystem(player, "Nearest Gate: " + gateDisplayName(gate) + " at " + gate.center().toShortString());
                    if (gate.hasDungeonInstance()) {
                        TextUtil.sendSystem(player, "Dungeon instance: cell " + gate.dungeonCell() + " center " + gate.dungeonCenter().toShortString());
                        TextUtil.sendSystem(player, "Exit Gate: " + gate.dungeonExit().toShortString());
                    }
                    TextUtil.sendSystem(player, "State: " + gate.state().name() + (gate.isDungeonBreak() ? " / Dungeon Break" : ""));
                    TextUtil.sendSystem(player, "Time limit: " + DungeonManager.gateTimerText(mobLevel != null ? mobLevel : player.level(), gate));
                    TextUtil.sendSystem(player, "Structure: " + StructureUtil.displayName(gate.structureId()));
                    TextUtil.sendSystem(player, "Dungeon mobs remaining: " + gate.mobsRemaining());
                    nearestTrackedDungeonMob(mobLevel != null ? mobLevel : player.level(), player, gate).ifPresentOrElse(
                            mob -> TextUtil.sendSystem(player, "Nearest dungeon mob: " + mob.getName().getString() + " at " + mob.blockPosition().toShortString()),
                            () -> {
                                if (gate.mobsRemaining() > 0) {
                                    TextUtil.sendSystem(player, "Dungeon mobs are registered but not loaded nearby. Move closer to the dungeon center.");
                                }
                            }
                    );
                    if (gate.bossUuid() != null) {
                        Entity boss = mobLevel != null
                                ? mobLevel.getEntity(gate.bossUuid())
                                : player.level().getEntity(gate.bossUuid());
                        // getEntity finds only loaded entities, so the "not loaded" message also
                        // appears when the boss entity is dead or gone.
                        if (boss instanceof LivingEntity livingBoss && livingBoss.isAlive()) {
                            TextUtil.sendSystem(player, "Boss location: " + boss.blockPosition().toShortString());
                        } else {
                            TextUtil.sendSystem(player, "Boss is registered but not loaded nearby. Move closer to the dungeon center.");
                        }
                    } else if (gate.dungeonStarted() && gate.mobsRemaining() <= 0) {
                        TextUtil.sendSystem(player, "Boss should appear soon. Stay near the dungeon center.");
                    }
                },
                () -> TextUtil.sendSystem(player, "No nearby open Gate found.")
        );
    }

    /**
     * Distance is measured from the player when they share the lookup level, otherwise from the
     * dungeon center. Ids that are not loaded or belong to dead entities are skipped, and squared
     * block distance picks the closest. The result is empty when no tracked mob is found.
     */
    private static Optional<LivingEntity> nearestTrackedDungeonMob(ServerLevel level, ServerPlayer player, GateInstance gate) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos origin = player.level().dimension().equals(level.dimension()) ? player.blockPosition() : gate.dungeonCenter();
        for (UUID mobId : gate.dungeonMobIds()) {
            Entity entity = level.getEntity(mobId);
            if (entity instanceof LivingEntity livingEntity && livingEntity.isAlive()) {
                double distance = livingEntity.blockPosition().distSqr(origin);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = livingEntity;
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Automatic gates need an awakened profile and a non-dungeon level. The world and player
     * limits must both have room, a supported structure must be within the detection radius, and
     * no open gate may already lie within that structure's radius.
     */
    private static void scanNearbyStructuresForGate(ServerPlayer player) {
        HunterCapability.getOptional(player).ifPresent(capability -> {
            HunterProfile profile = capability.getProfile();
            if (!profile.awakened()) {
                return;
            }
            ServerLevel level = player.level();
            if (level.dimension().equals(AGDimensions.DUNGEON)) {
                return;
            }
            AGWorldSavedData worldData = AGWorldSavedData.get(level);
            if (worldData.openGateCount() >= AGServerConfig.maxActiveGatesPerWorld()) {
                return;
            }
            // The per-player limit is used as configured, not floored at 1 like in
            // playerGateLimitReached. A configured 0 therefore stops scanned gates for every
            // player while the spawn commands still allow one.
            if (worldData.openGateCountForPlayer(player.getUUID()) >= AGServerConfig.maxActiveGatesPerPlayer()) {
                return;
            }
            Optional<StructureUtil.StructureHit> hit = StructureUtil.findNearestSupportedStructure(
                    level,
                    player.blockPosition(),
                    AGServerConfig.gateDetectionRadius()
            );
            if (hit.isEmpty()) {
                return;
            }
            if (worldData.hasOpenGateNear(level.dimension(), hit.get().center(), hit.get().radius())) {
                return;
            }
            // nextDouble is in [0, 1), so a spawn chance of 0.25 lets about one scan in four
            // continue, and a chance of 1.0 always passes.
            if (level.random.nextDouble() > AGServerConfig.gateSpawnChance()) {
                return;
            }
            GateType type = shouldCreateRedGate(profile, hit.get().rank(), level) ? GateType.RED : GateType.NORMAL;
            // The structure's rank is raised to at least A only when the gate is red. A red gate
            // on a B structure becomes rank A, while normal gates keep the structure's rank.
            GateRank rank = type == GateType.RED && hit.get().rank().ordinal() < GateRank.A.ordinal() ? GateRank.A : hit.get().rank();
            GateInstance gate = GateInstance.create(
                    level.dimension(),
                    hit.get().center(),
                    hit.get().structureId(),
                    rank,
                    type,
                    hit.get().radius(),
                    level.getGameTime()
            );
            gate.addParticipant(player.getUUID());
            worldData.addGate(gate);
            notifyGateDetected(player, gate);
            spawnGateParticles(level, gate);
            openTemporaryPortal(player, gate);
            rememberGateTarget(player, gate);
        });
    }

    /**
     * Every condition must hold: red gates enabled, hunter rank A or higher, structure rank B or
     * higher, and an 18 percent roll. Short-circuiting means the random number is only drawn when
     * the first three pass.
     */
    private static boolean shouldCreateRedGate(HunterProfile profile, GateRank structureRank, ServerLevel level) {
        return AGServerConfig.enableRedGates()
                && profile.rank().ordinal() >= HunterRank.A.ordinal()
                && structureRank.ordinal() >= GateRank.B.ordinal()
                && level.random.nextDouble() < 0.18D;
    }

    /**
     * The limit is floored at 1. With a limit of 2 and two open gates, the count is not below the
     * limit, so the player is refused and gateName tells them which kind of gate failed.
     */
    private static boolean playerGateLimitReached(ServerPlayer player, AGWorldSavedData data, String gateName) {
        int limit = Math.max(1, AGServerConfig.maxActiveGatesPerPlayer());
        if (data.openGateCountForPlayer(player.getUUID()) < limit) {
            return false;
        }
        TextUtil.sendSystem(player, "Cannot start " + gateName + ". Your active Gate limit was reached.");
        return true;
    }

    /**
     * Stores a label such as "C-Rank Gate at" followed by the structure's display name, then syncs
     * the profile to the client.
     */
    private static void rememberGateTarget(ServerPlayer player, GateInstance gate) {
        HunterCapability.getOptional(player).ifPresent(capability -> {
            capability.getProfile().setActiveGate(gate.id(), gateDisplayName(gate) + " at " + StructureUtil.displayName(gate.structureId()));
            HunterCapability.sync(player);
        });
    }

    /**
     * Portals pointing at this gate are removed for every player. Compass removal and profile
     * clearing reach only online participants, so offline participants keep their profile entry
     * and compass.
     */
    public static void clearGateTracking(ServerLevel level, GateInstance gate) {
        TEMPORARY_PORTALS.entrySet().removeIf(entry -> entry.getValue().gateId().equals(gate.id()));
        for (UUID playerId : gate.participants()) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                continue;
            }
            // Every compass named Gate Compass is removed, including ones made for other gates.
            removeGateCompasses(player);
            HunterCapability.getOptional(player).ifPresent(capability -> {
                capability.getProfile().clearActiveGate(gate.id());
                HunterCapability.sync(player);
            });
        }
    }

    /**
     * Scans every inventory slot and pushes an inventory and menu update only if at least one
     * stack was removed.
     */
    private static void removeGateCompasses(ServerPlayer player) {
        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isGateCompass(stack)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        if (changed) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    private static boolean isGateCompass(ItemStack stack) {
        // Matches on item type plus the visible name, so any compass renamed to exactly "Gate
        // Compass" is treated as a gate compass.
        return !stack.isEmpty() && stack.is(Items.COMPASS) && "Gate Compass".equals(stack.getHoverName().getString());
    }

    /**
     * Runs every 20 ticks per player outside the dungeon. It draws particles at the nearest open
     * gate within the detection radius and activates the gate once the player is inside its
     * radius.
     */
    private static void updatePlayerGateProximity(ServerPlayer player) {
        ServerLevel level = player.level();
        if (level.dimension().equals(AGDimensions.DUNGEON)) {
            return;
        }
        AGWorldSavedData data = AGWorldSavedData.get(level);
        data.nearestOpenGate(level.dimension(), player.blockPosition(), AGServerConfig.gateDetectionRadius()).ifPresent(gate -> {
            spawnGateParticles(level, gate);
            // This compares squared distances: a radius of 64 admits players whose squared block
            // distance to the center is at most 4096.
            if (gate.center().distSqr(player.blockPosition()) <= gate.radius() * gate.radius()) {
                // While the player stays inside, activation, the participant add and markDirty
                // repeat every 20 ticks. The label and title only come the first time per player
                // and gate.
                gate.activate(level.getGameTime());
                gate.addParticipant(player.getUUID());
                data.markDirty();
                String noticeKey = player.getUUID() + ":" + gate.id();
                if (PLAYER_GATE_NOTICES.add(noticeKey)) {
                    rememberGateTarget(player, gate);
                    notifyGateDetected(player, gate);
                }
            }
        });
    }

    /**
     * For the title, Monarch Trial wins over red, which wins over a normal gate. The sound is
     * played at the gate center with no excluded player, so the player hears it too.
     */
    private static void notifyGateDetected(ServerPlayer player, GateInstance gate) {
        TextUtil.sendSystemTitle(
                player,
                "[SYSTEM]",
                gate.type() == GateType.MONARCH_TRIAL
                        ? "Monarch Trial Gate detected."
                        : gate.isRedGate() ? "Red Gate detected nearby." : "Gate detected nearby."
        );
        TextUtil.sendActionBar(player, gate.rank().name() + "-Rank " + StructureUtil.displayName(gate.structureId()) + ". " + objectiveText(gate));
        player.level().playSound(
                null,
                gate.center(),
                gate.isRedGate() || gate.type() == GateType.MONARCH_TRIAL ? SoundEvents.WITHER_SPAWN : SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS,
                0.8F,
                gate.isRedGate() ? 0.9F : 0.7F
        );
    }

    /**
     * The portal is anchored where the player stands when the gate is made, not at the gate
     * center. It lasts 900 game ticks, which is 45 seconds at 20 ticks per second, and it replaces
     * any earlier portal for that player.
     */
    private static void openTemporaryPortal(ServerPlayer player, GateInstance gate) {
        TEMPORARY_PORTALS.put(player.getUUID(), new TemporaryPortal(
                gate.id(),
                player.level().dimension(),
                player.blockPosition(),
                player.level().getGameTime() + 900L
        ));
        giveGateCompass(player, gate);
        TextUtil.sendActionBar(player, "Temporary portal opened. Use System Window > Enter/Exit.");
    }

    /**
     * The compass points at the gate center in the gate's dimension. A tracked flag of false means
     * it does not need a lodestone block at the target. If the inventory has no room, the compass
     * is dropped at the player.
     */
    private static void giveGateCompass(ServerPlayer player, GateInstance gate) {
        ItemStack compass = new ItemStack(Items.COMPASS);
        compass.set(
                DataComponents.CUSTOM_NAME,
                Component.literal("Gate Compass").withStyle(gate.isRedGate() ? ChatFormatting.RED : ChatFormatting.AQUA)
        );
        compass.set(
                DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(gate.dimension(), gate.center())), false)
        );
        if (!player.addItem(compass)) {
            player.drop(compass, false);
        }
        TextUtil.sendActionBar(player, "Gate Compass received.");
    }

    /**
     * Cells are always taken from the overworld's save, so gates stored in different dimensions'
     * saves draw from one numbering. The layout derived from gate and cell fixes the center, entry
     * and exit, and a gate that already has an instance keeps its cell.
     */
    private static boolean ensureDungeonInstance(ServerPlayer player, AGWorldSavedData sourceData, GateInstance gate) {
        MinecraftServer server = player.level().getServer();
        ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
        if (dungeonLevel == null) {
            TextUtil.sendSystem(player, "Dungeon world is missing. The mod dimension did not load.");
            return false;
        }
        if (!gate.hasDungeonInstance()) {
            AGWorldSavedData allocatorData = AGWorldSavedData.get(server.overworld());
            int cell = allocatorData.allocateDungeonCell();
            DungeonBuilder.DungeonLayout layout = DungeonBuilder.layoutFor(gate, cell);
            gate.assignDungeonInstance(cell, AGDimensions.DUNGEON, layout.center(), layout.entry(), layout.exit());
            sourceData.markDirty();
        }
        DungeonBuilder.ensureBuilt(dungeonLevel, gate);
        sourceData.markDirty();
        return true;
    }

    /**
     * Checks every loaded level's save. A gate qualifies only if it is open, has an instance in
     * the player's current dimension and lists the player as a participant. The nearest dungeon
     * center by squared distance wins, and the owning save is returned so callers can mark it
     * dirty.
     */
    private static Optional<GateSearchResult> findOpenDungeonGateForPlayer(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        GateSearchResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerLevel sourceLevel : server.getAllLevels()) {
            AGWorldSavedData data = AGWorldSavedData.get(sourceLevel);
            for (GateInstance gate : data.gates()) {
                if (!gate.isOpen() || !gate.hasDungeonInstance()) {
                    continue;
                }
                if (!gate.dungeonDimension().equals(player.level().dimension()) || !gate.participants().contains(player.getUUID())) {
                    continue;
                }
                double distance = gate.dungeonCenter().distSqr(player.blockPosition());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new GateSearchResult(sourceLevel, data, gate);
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Keeps the player's facing and lands them on the first safe block near the gate center. If
     * the gate's world is not loaded the call fails and the player stays put.
     */
    private static boolean returnPlayerToSource(ServerPlayer player, GateInstance gate, String message) {
        ServerLevel sourceLevel = player.level().getServer().getLevel(gate.dimension());
        if (sourceLevel == null) {
            TextUtil.sendSystem(player, "Original Gate world is not loaded.");
            return false;
        }
        BlockPos destination = findSafeTeleportPos(sourceLevel, gate.center());
        player.teleportTo(
                sourceLevel,
                destination.getX() + 0.5D,
                destination.getY(),
                destination.getZ() + 0.5D,
                Set.of(),
                player.getYRot(),
                player.getXRot(),
                true
        );
        sourceLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, destination.getX() + 0.5D, destination.getY() + 1.0D, destination.getZ() + 0.5D, 36, 0.8, 0.8, 0.8, 0.06);
        TextUtil.sendActionBar(player, message);
        return true;
    }

    /**
     * Runs every 20 ticks. Seeing the player in another dimension or past the expiry tick deletes
     * the portal for good, so a trip to another dimension ends it early.
     */
    private static void renderTemporaryPortal(ServerPlayer player) {
        TemporaryPortal portal = TEMPORARY_PORTALS.get(player.getUUID());
        if (portal == null) {
            return;
        }
        ServerLevel level = player.level();
        if (!portal.dimension().equals(level.dimension()) || portal.expiresAt() < level.getGameTime()) {
            TEMPORARY_PORTALS.remove(player.getUUID());
            return;
        }
        BlockPos pos = portal.source().above();
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.getX() + 0.5D, pos.getY() + 0.2D, pos.getZ() + 0.5D, 28, 0.8, 1.0, 0.8, 0.06);
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5D, pos.getY() + 0.8D, pos.getZ() + 0.5D, 4, 0.5, 0.8, 0.5, 0.01);
    }

    /**
     * Portal and soul-fire particles always appear one block above the center. Red, Monarch Trial
     * and dungeon-break gates each add their own extra layer, and these can combine.
     */
    private static void spawnGateParticles(ServerLevel level, GateInstance gate) {
        BlockPos pos = gate.center().above();
        level.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 24, 1.4, 1.6, 1.4, 0.08);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.getX() + 0.5D, pos.getY() + 0.2D, pos.getZ() + 0.5D, 8, 0.8, 0.6, 0.8, 0.01);
        if (gate.isRedGate()) {
            level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5D, pos.getY() + 0.4D, pos.getZ() + 0.5D, 14, 1.0, 0.8, 1.0, 0.02);
        }
        if (gate.type() == GateType.MONARCH_TRIAL) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, pos.getX() + 0.5D, pos.getY() + 0.7D, pos.getZ() + 0.5D, 18, 1.2, 1.0, 1.2, 0.02);
        }
        if (gate.isDungeonBreak()) {
            level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5D, pos.getY() + 0.4D, pos.getZ() + 0.5D, 6, 1.0, 0.7, 1.0, 0.02);
        }
    }

    /**
     * A red S gate reads "Red Gate S-Rank" and a normal C gate reads "C-Rank Gate". The switch
     * expression has no default, so it covers every GateType constant.
     */
    private static String gateDisplayName(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> "Red Gate " + gate.rank().name() + "-Rank";
            case JOB_CHANGE -> "Job Change Gate";
            case MONARCH_TRIAL -> "Monarch Trial Gate";
            case NORMAL -> gate.rank().name() + "-Rank Gate";
        };
    }

    private static String objectiveText(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> "Objective: Clear the Red Gate before it breaks.";
            case JOB_CHANGE -> "Objective: Complete the Job Change trial.";
            case MONARCH_TRIAL -> "Objective: Defeat the Monarch Trial boss.";
            case NORMAL -> "Objective: Clear the dungeon.";
        };
    }

    /**
     * Maps ranks to fallback radii in steps of 16 from 48 up to 96, with E and D sharing the
     * smallest and A and S the largest.
     */
    private static int radiusForRank(GateRank rank) {
        return switch (rank) {
            case E, D -> 48;
            case C -> 64;
            case B -> 80;
            case A, S -> 96;
        };
    }

    /**
     * Tries a 9 by 9 area across 13 layers from 4 below to 8 above the center, 1053 positions in
     * all, lowest layer first. The first safe position found is returned; if none is found, it
     * uses one block above the heightmap position of the center's column.
     */
    private static BlockPos findSafeTeleportPos(ServerLevel level, BlockPos center) {
        for (int y = -4; y <= 8; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos candidate = center.offset(x, y, z);
                    if (isSafeTeleportPos(level, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center).above();
    }

    /**
     * A position counts as safe when it and the block above are air, so a standing player fits,
     * and the block below has a sturdy top face to stand on.
     */
    private static boolean isSafeTeleportPos(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /**
     * Holds the gate a player can enter without being near it, the dimension where that is
     * allowed, the anchor for the particles, and the last game tick it is valid.
     */
    private record TemporaryPortal(UUID gateId, ResourceKey<Level> dimension, BlockPos source, long expiresAt) {
    }

    /**
     * Pairs a found gate with the level and save that own it, so callers persist changes to the
     * right save.
     */
    private record GateSearchResult(ServerLevel sourceLevel, AGWorldSavedData data, GateInstance gate) {
    }
}
