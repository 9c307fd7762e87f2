/*
 * Runs gate dungeons on the server: once a second it enrols nearby players as participants, fills
 * a started gate with tagged mobs and spawns a boss once no tracked mobs remain. A gate that
 * outlives its time limit turns into a Dungeon Break that sends waves of mobs toward its
 * participants. Killing the boss completes the gate, pays rewards and sends participants back.
 * Entities are tied to their gate only through persistent-data tags, which handleLivingDeath reads
 * back to find the gate again across all levels. The in-memory boss-bar map, keyed by gate id, is
 * the only state held here; everything else is written to the gate and its saved data, which is
 * marked dirty after each change.
 */
package com.renrevik.awakeninggates.world;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.data.GateInstance;
import com.renrevik.awakeninggates.data.GateRank;
import com.renrevik.awakeninggates.data.GateState;
import com.renrevik.awakeninggates.data.GateType;
import com.renrevik.awakeninggates.shadow.ShadowManager;
import com.renrevik.awakeninggates.util.NbtCompat;
import com.renrevik.awakeninggates.util.RankManager;
import com.renrevik.awakeninggates.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Holds only static members, and the private constructor blocks instances; state lives in gate
 * saved data, entity tags and BOSS_BARS.
 */
@SuppressWarnings({"removal", "deprecation"})
public final class DungeonManager {
    // Persistent-data flag set on every mob and boss spawned here; isDungeonEntity reads nothing
    // else.
    public static final String DUNGEON_MOB_TAG = "awakeninggates_dungeon_mob";
    // Key for the owning gate's UUID; handleLivingDeath ignores any death whose entity lacks it.
    public static final String GATE_ID_TAG = "awakeninggates_gate_id";
    // True only on the boss, so a boss death completes the gate even when its UUID is not the one
    // stored in gate.bossUuid().
    public static final String BOSS_TAG = "awakeninggates_boss";
    // Stores the profile's enum constant name, while ENEMY_NAME_TAG stores its display name, which
    // applyDungeonMarker prefers over the generic names.
    public static final String ENEMY_KIND_TAG = "awakeninggates_enemy_kind";
    public static final String ENEMY_NAME_TAG = "awakeninggates_enemy_name";

    // Boss bars exist only in memory, one per gate id; updateBossBar creates them lazily and
    // removeBossBar drops them when the gate closes, changes dimension or loses its boss.
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new HashMap<>();

    private DungeonManager() {
    }

    // The modulo check lets only ticks 0, 20, 40 and so on through, so every timer, wave and
    // cleanup below advances once per second.
    public static void serverTick(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0) {
            return;
        }

        // Can be null when the dungeon dimension is not loaded, in which case instanced gates are
        // driven in their source level instead.
        ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
        for (ServerLevel sourceLevel : server.getAllLevels()) {
            AGWorldSavedData data = AGWorldSavedData.get(sourceLevel);
            for (GateInstance gate : data.gates()) {
                // Gates are stored in their source level's data; closed ones, and ones whose
                // recorded dimension is not this level, lose any boss bar and are skipped.
                if (!gate.isOpen() || !gate.dimension().equals(sourceLevel.dimension())) {
                    removeBossBar(gate);
                    continue;
                }
                // Only these three states are driven; gates in any other state get no update and
                // keep whatever boss bar they have.
                if (gate.state() == GateState.ACTIVE || gate.state() == GateState.BOSS_UNLOCKED || gate.state() == GateState.BROKEN) {
                    ServerLevel activeLevel = gate.hasDungeonInstance() && dungeonLevel != null ? dungeonLevel : sourceLevel;
                    updateDungeon(activeLevel, data, gate);
                }
            }
        }
    }

    // Returns true only when a break was triggered. It searches the player's dimension within
    // eight times the detection radius, for example 128 blocks for a radius of 16, and inside the
    // dungeon dimension falls back to an instanced gate the player takes part in.
    public static boolean forceDungeonBreak(ServerPlayer player) {
        if (!AGServerConfig.enableDungeonBreaks()) {
            TextUtil.sendSystem(player, "Dungeon Breaks are disabled in server config.");
            return false;
        }
        ServerLevel level = player.level();
        AGWorldSavedData data = AGWorldSavedData.get(level);
        Optional<GateInstance> nearest = data.nearestOpenGate(level.dimension(), player.blockPosition(), AGServerConfig.gateDetectionRadius() * 8);
        GateRecord record = null;
        if (nearest.isPresent()) {
            record = new GateRecord(data, nearest.get());
        } else if (level.dimension().equals(AGDimensions.DUNGEON)) {
            record = findOpenGateForPlayer(player).orElse(null);
        }
        if (record == null) {
            TextUtil.sendSystem(player, "No open Gate found for Dungeon Break.");
            return false;
        }
        // Passing forced=true makes an already-broken gate tell nearby players instead of failing
        // silently; the level is the player's own, which may be the dungeon level.
        triggerDungeonBreak(level, record.data(), record.gate(), true);
        return true;
    }

    public static void handleLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag entityData = event.getEntity().getPersistentData();
        // Deaths of entities without a gate id return here, so ordinary mobs cost one tag lookup.
        if (!NbtCompat.hasUuid(entityData, GATE_ID_TAG)) {
            return;
        }

        UUID gateId = NbtCompat.uuidOrThrow(entityData, GATE_ID_TAG);
        // Every level's data is searched because a mob can die in the dungeon dimension while its
        // gate is stored in the source level; if no level yields the gate, the death is ignored.
        GateRecord record = findOpenGateById(level.getServer(), gateId).orElse(null);
        if (record == null) {
            return;
        }
        AGWorldSavedData data = record.data();
        GateInstance gate = record.gate();
        Entity killer = event.getSource().getEntity();
        // Only a player as the source's causing entity counts as killer; otherwise killerPlayer is
        // null, and the gate still completes but no extraction is offered and no extra reward
        // target is added.
        ServerPlayer killerPlayer = killer instanceof ServerPlayer serverPlayer ? serverPlayer : null;

        // The tag check and the UUID check each identify the boss on their own, so either one is
        // enough to end the gate.
        if (NbtCompat.bool(entityData, BOSS_TAG) || event.getEntity().getUUID().equals(gate.bossUuid())) {
            // Shadow extraction is offered for every gate type except Job Change and Monarch
            // Trial, at the gate's rank.
            if (killerPlayer != null && gate.type() != GateType.JOB_CHANGE && gate.type() != GateType.MONARCH_TRIAL) {
                ShadowManager.offerExtraction(killerPlayer, event.getEntity(), gate.rank());
            }
            completeGate(level, data, gate, killerPlayer);
            return;
        }

        // Only a mob the gate was tracking updates the gate; once mobsRemaining reaches zero and
        // no boss exists yet, the boss spawns right away instead of waiting for the next cleanup
        // pass.
        if (gate.removeDungeonMob(event.getEntity().getUUID())) {
            data.markDirty();
            if (gate.mobsRemaining() <= 0 && !gate.bossSpawned()) {
                spawnBoss(level, data, gate);
            }
        }
    }

    // True only for entities carrying the flag written by tagDungeonEntity, bosses included.
    public static boolean isDungeonEntity(LivingEntity entity) {
        return NbtCompat.bool(entity.getPersistentData(), DUNGEON_MOB_TAG);
    }

    // Lists the display names of the profiles flagged essential, in enum declaration order, which
    // is the first eight constants.
    public static List<String> essentialEnemyRosterNames() {
        return Arrays.stream(DungeonEnemyProfile.values())
                .filter(profile -> profile.essential)
                .map(profile -> profile.displayName)
                .toList();
    }

    // Any player inside the gate radius becomes a participant just by being there. The first
    // update after activation only spawns the dungeon and returns, so breaks, cleanup, markers and
    // the boss bar begin one second later.
    private static void updateDungeon(ServerLevel level, AGWorldSavedData data, GateInstance gate) {
        Set<ServerPlayer> nearbyPlayers = nearbyPlayers(level, gate);
        for (ServerPlayer player : nearbyPlayers) {
            gate.addParticipant(player.getUUID());
            TextUtil.sendActionBar(player, actionBarText(level, gate));
        }

        if (!gate.dungeonStarted()) {
            startDungeon(level, data, gate);
            return;
        }

        // A break triggered here sets NextBreakWave to the current time, so the updateDungeonBreak
        // call just after it spawns wave one in this same pass.
        maybeStartDungeonBreak(level, data, gate);
        updateDungeonBreak(level, data, gate);
        cleanupMissingMobs(level, data, gate);
        updateTrackedMobMarkers(level, gate);
        updateBossBar(level, gate, nearbyPlayers);
    }

    // dungeonStarted is set before spawning so this runs once per gate. For example, a C-rank Red
    // Gate spawns 7 + 3 = 10 mobs.
    private static void startDungeon(ServerLevel level, AGWorldSavedData data, GateInstance gate) {
        int count = mobCount(gate);
        gate.setDungeonStarted(true);
        // The counter is reset before the loop and read after it, so the message reports the count
        // as it stands once spawning is done, not the planned count.
        gate.setMobsRemaining(0);
        for (int i = 0; i < count; i++) {
            spawnDungeonMob(level, gate, i);
        }
        data.markDirty();
        level.playSound(null, activeCenter(level, gate), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 0.7F, 1.1F);
        for (ServerPlayer player : nearbyPlayers(level, gate)) {
            TextUtil.sendActionBar(player, "Clear " + gate.mobsRemaining() + " dungeon mobs. Time limit: " + formatTicks(gateTimeLimitTicks(gate)) + ".");
        }
    }

    private static void spawnDungeonMob(ServerLevel level, GateInstance gate, int index) {
        spawnDungeonMob(level, gate, index, activeCenter(level, gate), compactSpawnRadius(gate));
    }

    // Spawns one mob for the profile picked by index. If create returns null, nothing is tracked,
    // so the gate never waits on that mob.
    private static void spawnDungeonMob(ServerLevel level, GateInstance gate, int index, BlockPos center, int radius) {
        DungeonEnemyProfile profile = enemyProfile(gate, index);
        Mob mob = profile.entityType.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (mob == null) {
            return;
        }
        BlockPos spawnPos = findSafeSpawnPos(level, center, radius);
        // Adding 0.5 centres the mob on the block, and the yaw is random in 0 to 360 degrees.
        mob.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        // Tags are written before addFreshEntity so the death handler can resolve the gate even if
        // the mob dies at once.
        tagDungeonEntity(mob, gate, false, profile);
        applyDungeonMarker(mob, gate, false);
        mob.setPersistenceRequired();
        // Glowing lasts 36000 ticks (30 minutes) and Speed 12000 ticks (10 minutes); Speed
        // amplifier 1 applies to ranks whose ordinal is at least B's.
        mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20 * 30 * 60, 0, true, false, true));
        mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, gate.rank().ordinal() >= GateRank.B.ordinal() ? 1 : 0));
        // Scaling runs before the profile, so the profile's effects and gear come on top of the
        // scaled attributes.
        scaleDungeonMob(mob, gate);
        applyEnemyProfile(mob, profile, gate, false);
        level.addFreshEntity(mob);
        gate.addDungeonMob(mob.getUUID());

        level.sendParticles(ParticleTypes.SOUL, spawnPos.getX() + 0.5, spawnPos.getY() + 1.0, spawnPos.getZ() + 0.5, 12, 0.4, 0.5, 0.4, 0.02);
    }

    // Drops tracked ids whose entity is not loaded in this level, is not living, or is dead, such
    // as mobs removed without a death event. Ids are collected first so the loop never removes
    // from the collection it is walking.
    private static void cleanupMissingMobs(ServerLevel level, AGWorldSavedData data, GateInstance gate) {
        Set<UUID> missing = new HashSet<>();
        for (UUID mobId : gate.dungeonMobIds()) {
            Entity entity = level.getEntity(mobId);
            if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.isAlive()) {
                missing.add(mobId);
            }
        }
        if (!missing.isEmpty()) {
            for (UUID mobId : missing) {
                gate.removeDungeonMob(mobId);
            }
            data.markDirty();
        }
        // This check is the fallback that spawns the boss when mobs vanish without dying, since
        // handleLivingDeath never sees those.
        if (gate.dungeonStarted() && gate.mobsRemaining() <= 0 && !gate.bossSpawned()) {
            spawnBoss(level, data, gate);
        }
    }

    // If create returns null, no boss UUID is set and the boss stays unspawned, so the next
    // cleanup pass tries again. The spawn radius is never below 8 blocks.
    private static void spawnBoss(ServerLevel level, AGWorldSavedData data, GateInstance gate) {
        DungeonEnemyProfile profile = bossProfile(gate);
        Mob boss = profile.entityType.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (boss == null) {
            return;
        }

        BlockPos center = activeCenter(level, gate);
        BlockPos spawnPos = findSafeSpawnPos(level, center, Math.max(8, compactSpawnRadius(gate)));
        boss.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        tagDungeonEntity(boss, gate, true, profile);
        applyDungeonMarker(boss, gate, true);
        boss.setPersistenceRequired();
        scaleBoss(boss, gate);
        applyEnemyProfile(boss, profile, gate, true);
        boss.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20 * 30 * 60, 0, true, false, true));
        level.addFreshEntity(boss);

        // The profile's name is kept in extra data so currentBossName and later boss bars show it
        // instead of the generic boss name.
        gate.setBossUuid(boss.getUUID());
        gate.extraData().putString("BossName", profile.displayName);
        data.markDirty();
        level.playSound(null, center, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.7F, 1.2F);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, spawnPos.getX() + 0.5, spawnPos.getY() + 1.0, spawnPos.getZ() + 0.5, 50, 1.2, 1.0, 1.2, 0.04);
        for (ServerPlayer player : nearbyPlayers(level, gate)) {
            TextUtil.sendActionBar(player, "Boss at " + spawnPos.toShortString() + ". Defeat it to close the Gate.");
        }
    }

    // Shows the boss bar only to players inside the gate radius, and removes the bar whenever
    // there is no living boss.
    private static void updateBossBar(ServerLevel level, GateInstance gate, Set<ServerPlayer> nearbyPlayers) {
        if (gate.bossUuid() == null) {
            removeBossBar(gate);
            return;
        }
        Entity entity = level.getEntity(gate.bossUuid());
        if (!(entity instanceof LivingEntity boss) || !boss.isAlive()) {
            removeBossBar(gate);
            return;
        }
        level.sendParticles(ParticleTypes.END_ROD, boss.getX(), boss.getY() + 2.0, boss.getZ(), 5, 0.35, 0.8, 0.35, 0.02);
        if (entity instanceof Mob bossMob) {
            applyDungeonMarker(bossMob, gate, true);
        }
        // The name and colour are fixed when the bar is first made: purple for a Monarch Trial,
        // red otherwise; later renames of the boss do not reach the bar.
        ServerBossEvent bossBar = BOSS_BARS.computeIfAbsent(gate.id(), id -> {
            String name = boss.getCustomName() == null ? currentBossName(gate) : boss.getCustomName().getString();
            ServerBossEvent event = new ServerBossEvent(
                    Component.literal(name),
                    gate.type() == GateType.MONARCH_TRIAL ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.PROGRESS
            );
            event.setDarkenScreen(false);
            event.setPlayBossMusic(false);
            event.setCreateWorldFog(false);
            return event;
        });
        // Health divided by max health gives the progress fraction, clamped so it never goes below
        // zero.
        bossBar.setProgress(Math.max(0.0F, boss.getHealth() / boss.getMaxHealth()));
        // A snapshot is iterated because removePlayer changes the bar's player set.
        for (ServerPlayer existing : Set.copyOf(bossBar.getPlayers())) {
            if (!nearbyPlayers.contains(existing)) {
                bossBar.removePlayer(existing);
            }
        }
        for (ServerPlayer player : nearbyPlayers) {
            bossBar.addPlayer(player);
        }
    }

    // Returns at once for a gate that is no longer open, so a second boss death cannot pay twice.
    // Leftover mobs and the boss are discarded before the gate is marked complete.
    private static void completeGate(ServerLevel level, AGWorldSavedData data, GateInstance gate, ServerPlayer killer) {
        if (!gate.isOpen()) {
            return;
        }
        discardTrackedMobs(level, gate);
        GateManager.clearGateTracking(level, gate);
        gate.complete();
        data.markDirty();
        removeBossBar(gate);

        // Targets are the participants plus the killer, deduplicated by the set; players offline
        // or in another dimension than this level are skipped.
        Set<UUID> rewardTargets = new HashSet<>(gate.participants());
        if (killer != null) {
            rewardTargets.add(killer.getUUID());
        }
        if (gate.type() == GateType.JOB_CHANGE) {
            completeJobChangeGate(level, gate, rewardTargets);
            return;
        }
        if (gate.type() == GateType.MONARCH_TRIAL) {
            completeMonarchTrialGate(level, gate, rewardTargets);
            return;
        }

        // Rewards are computed once for all targets; for a C-rank Red Gate without a break and a
        // config multiplier of 1, that is 900 XP, 8 crystals and 16 coins.
        int xp = rewardXp(gate);
        int crystals = rewardCrystals(gate);
        int coins = rewardCoins(gate);
        for (UUID playerId : rewardTargets) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null || !player.level().dimension().equals(level.dimension())) {
                continue;
            }
            HunterCapability.getOptional(player).ifPresent(capability -> {
                capability.getProfile().clearActiveGate(gate.id());
                capability.getProfile().addSystemXp(xp);
                capability.getProfile().addDungeonCrystals(crystals);
                capability.getProfile().addSystemCoins(coins);
                capability.getProfile().recordGateClear(gate.isRedGate());
                capability.getProfile().recordBossKill();
                giveCrystalItem(player, crystals);
                giveLootReward(player, gate);
                TextUtil.sendSystemTitle(player, "[SYSTEM]", gate.isRedGate() ? "Red Gate cleared." : "Gate cleared.");
                TextUtil.sendActionBar(player, "+" + xp + " XP, +" + crystals + " crystals, +" + coins + " coins.");
                RankManager.checkRankUp(player, capability.getProfile());
                HunterCapability.sync(player);
            });
        }

        // Runs after all rewards, so each player is paid in the dungeon dimension before being
        // moved back.
        GateManager.returnParticipantsToSource(level.getServer(), gate, "Gate cleared. Returned to the original Gate.");
    }

    // Item and amount depend on rank; a Red Gate gives the larger amount, for example 3 diamonds
    // instead of 1 at C rank.
    private static void giveLootReward(ServerPlayer player, GateInstance gate) {
        ItemStack reward = switch (gate.rank()) {
            case E -> new ItemStack(Items.EXPERIENCE_BOTTLE, gate.isRedGate() ? 3 : 1);
            case D -> new ItemStack(Items.IRON_INGOT, gate.isRedGate() ? 8 : 4);
            case C -> new ItemStack(Items.DIAMOND, gate.isRedGate() ? 3 : 1);
            case B -> new ItemStack(Items.BLAZE_ROD, gate.isRedGate() ? 6 : 3);
            case A -> new ItemStack(Items.ECHO_SHARD, gate.isRedGate() ? 4 : 2);
            case S -> new ItemStack(Items.NETHERITE_SCRAP, gate.isRedGate() ? 2 : 1);
        };
        reward.set(DataComponents.CUSTOM_NAME, Component.literal(gate.rank().name() + "-Rank Gate Loot").withStyle(gate.isRedGate() ? ChatFormatting.RED : ChatFormatting.GOLD));
        // Names are read before adding, since addItem empties the stacks it takes.
        String rewardName = reward.getHoverName().getString();
        // Whatever addItem could not place is dropped at the player instead of being lost.
        if (!player.addItem(reward)) {
            player.drop(reward, false);
        }
        List<ItemStack> specialRewards = specialGateRewards(gate);
        String specialNames = rewardNames(specialRewards);
        for (ItemStack special : specialRewards) {
            if (!player.addItem(special)) {
                player.drop(special, false);
            }
        }
        TextUtil.sendSystem(player, "Gate rewards: " + rewardName + ", " + specialNames + ".");
    }

    // Clears the active gate for every target, but pays the fixed 5000 XP, 24 crystals and 50
    // coins only when completeMonarchTrial returns true.
    private static void completeMonarchTrialGate(ServerLevel level, GateInstance gate, Set<UUID> rewardTargets) {
        for (UUID playerId : rewardTargets) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null || !player.level().dimension().equals(level.dimension())) {
                continue;
            }
            HunterCapability.getOptional(player).ifPresent(capability -> {
                capability.getProfile().clearActiveGate(gate.id());
                if (capability.getProfile().completeMonarchTrial()) {
                    capability.getProfile().recordGateClear(false);
                    capability.getProfile().recordBossKill();
                    capability.getProfile().addSystemXp(5000);
                    capability.getProfile().addDungeonCrystals(24);
                    capability.getProfile().addSystemCoins(50);
                    giveCrystalItem(player, 24);
                    for (ItemStack stack : specialGateRewards(gate)) {
                        if (!player.addItem(stack)) {
                            player.drop(stack, false);
                        }
                    }
                    TextUtil.sendSystemTitle(player, "[SYSTEM]", "Shadow Monarch path awakened.");
                    TextUtil.sendActionBar(player, "Monarch Trial complete. +5000 XP, +24 crystals, +50 coins.");
                    RankManager.checkRankUp(player, capability.getProfile());
                    HunterCapability.sync(player);
                }
            });
        }
        GateManager.returnParticipantsToSource(level.getServer(), gate, "Monarch Trial cleared. Returned to the original Gate.");
    }

    // Rewards go only to players who have not finished the job change yet; others just have the
    // active gate cleared.
    private static void completeJobChangeGate(ServerLevel level, GateInstance gate, Set<UUID> rewardTargets) {
        for (UUID playerId : rewardTargets) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null || !player.level().dimension().equals(level.dimension())) {
                continue;
            }
            HunterCapability.getOptional(player).ifPresent(capability -> {
                capability.getProfile().clearActiveGate(gate.id());
                if (!capability.getProfile().jobChangeCompleted()) {
                    capability.getProfile().completeJobChange();
                    capability.getProfile().addSystemXp(500);
                    for (ItemStack stack : specialGateRewards(gate)) {
                        if (!player.addItem(stack)) {
                            player.drop(stack, false);
                        }
                    }
                    TextUtil.sendSystemTitle(player, "[SYSTEM]", "Job Change Quest complete.");
                    TextUtil.sendActionBar(player, "+500 XP. Choose your class in the System Window.");
                    HunterCapability.sync(player);
                }
            });
        }
        GateManager.returnParticipantsToSource(level.getServer(), gate, "Job Change trial cleared. Returned to the original Gate.");
    }

    // Crystals are paid out as renamed amethyst shards, at least one even when the amount is zero
    // or negative.
    private static void giveCrystalItem(ServerPlayer player, int amount) {
        ItemStack stack = new ItemStack(Items.AMETHYST_SHARD, Math.max(1, amount));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Dungeon Crystal").withStyle(ChatFormatting.AQUA));
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    private static void tagDungeonEntity(Mob mob, GateInstance gate, boolean boss, DungeonEnemyProfile profile) {
        CompoundTag tag = mob.getPersistentData();
        tag.putBoolean(DUNGEON_MOB_TAG, true);
        NbtCompat.putUuid(tag, GATE_ID_TAG, gate.id());
        tag.putBoolean(BOSS_TAG, boss);
        tag.putString(ENEMY_KIND_TAG, profile.name());
        tag.putString(ENEMY_NAME_TAG, profile.displayName);
    }

    // Names and glowing are reapplied every second, so any other change to a tracked mob's custom
    // name is overwritten.
    private static void updateTrackedMobMarkers(ServerLevel level, GateInstance gate) {
        for (UUID mobId : gate.dungeonMobIds()) {
            Entity entity = level.getEntity(mobId);
            if (entity instanceof Mob mob && mob.isAlive()) {
                applyDungeonMarker(mob, gate, false);
                level.sendParticles(ParticleTypes.END_ROD, mob.getX(), mob.getY() + 1.7, mob.getZ(), 2, 0.25, 0.45, 0.25, 0.01);
            }
        }
    }

    // Uses the name stored by tagDungeonEntity and falls back to the generic rank/type name only
    // when that tag is empty.
    private static void applyDungeonMarker(Mob mob, GateInstance gate, boolean boss) {
        ChatFormatting color = boss ? bossColor(gate) : mobColor(gate);
        String name = NbtCompat.string(mob.getPersistentData(), ENEMY_NAME_TAG);
        if (name.isEmpty()) {
            name = boss ? bossName(gate) : mobName(gate);
        }
        mob.setCustomName(Component.literal(name).withStyle(color, ChatFormatting.BOLD));
        mob.setCustomNameVisible(true);
        mob.setGlowingTag(true);
    }

    // These switch expressions must cover every GateType constant, so adding a type requires a
    // case here to compile.
    private static ChatFormatting mobColor(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> ChatFormatting.RED;
            case MONARCH_TRIAL -> ChatFormatting.LIGHT_PURPLE;
            case JOB_CHANGE -> ChatFormatting.GOLD;
            case NORMAL -> ChatFormatting.AQUA;
        };
    }

    private static ChatFormatting bossColor(GateInstance gate) {
        return gate.type() == GateType.MONARCH_TRIAL ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.RED;
    }

    // Breaks only when they are enabled and the gate is not already broken. Elapsed time is
    // clamped at zero; a normal E-rank gate breaks after 9600 ticks.
    private static void maybeStartDungeonBreak(ServerLevel level, AGWorldSavedData data, GateInstance gate) {
        if (!AGServerConfig.enableDungeonBreaks() || gate.isDungeonBreak()) {
            return;
        }
        long activeFor = Math.max(0L, level.getGameTime() - gate.activatedAt());
        if (activeFor >= gateTimeLimitTicks(gate)) {
            triggerDungeonBreak(level, data, gate, false);
        }
    }

    // After the break, a wave comes every 600 ticks (30 seconds), up to 3 waves, or 4 for Red
    // Gates. The wave counter and next-wave time live in the gate's extra data, so they survive
    // restarts.
    private static void updateDungeonBreak(ServerLevel level, AGWorldSavedData data, GateInstance gate) {
        if (!gate.isDungeonBreak()) {
            return;
        }
        CompoundTag extra = gate.extraData();
        int wave = NbtCompat.integer(extra, "BreakWave");
        int maxWaves = gate.isRedGate() ? 4 : 3;
        long nextWave = NbtCompat.longValue(extra, "NextBreakWave");
        if (wave >= maxWaves || level.getGameTime() < nextWave) {
            return;
        }

        // Two mobs, plus half the rank ordinal, plus one for Red Gates, capped at six; ordinal 3
        // on a Red Gate gives 2 + 1 + 1 = 4.
        int count = Math.min(6, 2 + gate.rank().ordinal() / 2 + (gate.isRedGate() ? 1 : 0));
        List<ServerPlayer> targets = new ArrayList<>(participantPlayers(level, gate));
        for (int i = 0; i < count; i++) {
            // Mobs are dealt round-robin to participants and spawn within 8 blocks of them; with
            // no participants they use the gate centre and its normal radius.
            if (targets.isEmpty()) {
                // Offsetting the index by wave times 10 shifts which profiles each wave draws; in
                // wave 1 on a Red Gate, indices 12 and 16 give golems.
                spawnDungeonMob(level, gate, i + wave * 10, activeCenter(level, gate), compactSpawnRadius(gate));
            } else {
                ServerPlayer target = targets.get(i % targets.size());
                spawnDungeonMob(level, gate, i + wave * 10, target.blockPosition(), 8);
            }
        }
        extra.putInt("BreakWave", wave + 1);
        extra.putLong("NextBreakWave", level.getGameTime() + 20L * 30L);
        data.markDirty();
        for (ServerPlayer player : participantPlayers(level, gate)) {
            TextUtil.sendActionBar(player, "Dungeon Break wave " + (wave + 1) + " emerged nearby.");
        }
    }

    // The check at the top stops a second trigger from resetting waves. clearGateTracking runs
    // after the gate is marked broken, as the player message about the compass reflects.
    private static void triggerDungeonBreak(ServerLevel level, AGWorldSavedData data, GateInstance gate, boolean forced) {
        if (gate.isDungeonBreak()) {
            if (forced) {
                for (ServerPlayer player : nearbyPlayers(level, gate)) {
                    TextUtil.sendSystem(player, "This Gate is already in Dungeon Break.");
                }
            }
            return;
        }

        gate.markDungeonBreak();
        gate.extraData().putInt("BreakWave", 0);
        gate.extraData().putLong("NextBreakWave", level.getGameTime());
        data.markDirty();
        GateManager.clearGateTracking(level, gate);
        BlockPos center = activeCenter(level, gate);
        level.playSound(null, center, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.9F, 0.7F);
        level.sendParticles(ParticleTypes.LAVA, center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5, 24, 1.8, 1.0, 1.8, 0.04);

        for (ServerPlayer player : participantPlayers(level, gate)) {
            TextUtil.sendActionBar(player, "Time expired. Gate Compass removed. Monsters are emerging nearby.");
        }
    }

    // Removes only loaded, living entities; tracked ids are left in place, so completeGate depends
    // on gate.complete() to close the gate afterward.
    private static void discardTrackedMobs(ServerLevel level, GateInstance gate) {
        for (UUID mobId : gate.dungeonMobIds()) {
            Entity entity = level.getEntity(mobId);
            if (entity != null && entity.isAlive()) {
                entity.discard();
            }
        }
        if (gate.bossUuid() != null) {
            Entity boss = level.getEntity(gate.bossUuid());
            if (boss != null && boss.isAlive()) {
                boss.discard();
            }
        }
    }

    // Compares squared block distance from the active centre with the squared gate radius, so a
    // radius of 20 admits players within 400 squared blocks in all three axes.
    private static Set<ServerPlayer> nearbyPlayers(ServerLevel level, GateInstance gate) {
        Set<ServerPlayer> players = new HashSet<>();
        int radiusSquared = gate.radius() * gate.radius();
        BlockPos center = activeCenter(level, gate);
        for (ServerPlayer player : level.players()) {
            if (center.distSqr(player.blockPosition()) <= radiusSquared) {
                players.add(player);
            }
        }
        return players;
    }

    // Keeps online, non-spectator participants in this level's dimension. When none qualify, it
    // falls back to players in range so broadcasts still reach someone.
    private static Set<ServerPlayer> participantPlayers(ServerLevel level, GateInstance gate) {
        Set<ServerPlayer> players = new HashSet<>();
        for (UUID playerId : gate.participants()) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player != null && player.level().dimension().equals(level.dimension()) && !player.isSpectator()) {
                players.add(player);
            }
        }
        if (players.isEmpty()) {
            players.addAll(nearbyPlayers(level, gate));
        }
        return players;
    }

    // Each try picks x and z in the range from centre minus radius to centre plus radius minus
    // one, for example -10 to 9 for radius 10. It scans 8 blocks above and below the centre height
    // before trying the heightmap surface.
    private static BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center, int radius) {
        for (int tries = 0; tries < 24; tries++) {
            int x = center.getX() + level.random.nextInt(Math.max(2, radius * 2)) - radius;
            int z = center.getZ() + level.random.nextInt(Math.max(2, radius * 2)) - radius;
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, center.getY(), z));
            for (int yOffset = -8; yOffset <= 8; yOffset++) {
                // Candidates are kept at least two blocks above the world floor, so pos.below()
                // stays inside the world.
                BlockPos candidate = new BlockPos(x, Math.max(level.getMinY() + 2, center.getY() + yOffset), z);
                if (isSafeSpawnPos(level, candidate)) {
                    return candidate;
                }
            }
            if (isSafeSpawnPos(level, surface)) {
                return surface;
            }
        }
        // After 24 failed tries, the block above the centre is returned without any safety check.
        return center.above();
    }

    // Safe means air at feet and head and a sturdy upward face on the block below.
    private static boolean isSafeSpawnPos(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    // The rank base, plus 4 for Red Gates and Monarch Trials, is capped at half the gate radius
    // but never below 8; an A-rank Red Gate of radius 30 gives min(22, 15) = 15.
    private static int compactSpawnRadius(GateInstance gate) {
        int base = switch (gate.rank()) {
            case E, D -> 10;
            case C, B -> 14;
            case A, S -> 18;
        };
        if (gate.isRedGate() || gate.type() == GateType.MONARCH_TRIAL) {
            base += 4;
        }
        return Math.min(base, Math.max(8, gate.radius() / 2));
    }

    // Monarch Trials cycle four elite profiles. Red Gates replace every fourth index with a golem,
    // and other indices read the rank table, where floorMod keeps negative indices in range.
    private static DungeonEnemyProfile enemyProfile(GateInstance gate, int index) {
        if (gate.type() == GateType.MONARCH_TRIAL) {
            return switch (index % 4) {
                case 0 -> DungeonEnemyProfile.BLOODRED_KNIGHT;
                case 1 -> DungeonEnemyProfile.HIGH_ORC_SHAMAN;
                case 2 -> DungeonEnemyProfile.IRON_BODY_KNIGHT;
                default -> DungeonEnemyProfile.MANA_CRYSTAL_WISP;
            };
        }
        if (gate.isRedGate() && index % 4 == 0) {
            return DungeonEnemyProfile.STONE_GOLEM;
        }
        DungeonEnemyProfile[] table = switch (gate.rank()) {
            case E -> new DungeonEnemyProfile[] {
                    DungeonEnemyProfile.GOBLIN_SCOUT,
                    DungeonEnemyProfile.GOBLIN_ARCHER,
                    DungeonEnemyProfile.STEEL_FANGED_LYCAN,
                    DungeonEnemyProfile.DUNGEON_BAT_SWARM
            };
            case D -> new DungeonEnemyProfile[] {
                    DungeonEnemyProfile.GOBLIN_ARCHER,
                    DungeonEnemyProfile.STEEL_FANGED_LYCAN,
                    DungeonEnemyProfile.VENOM_FANGED_KASAKA,
                    DungeonEnemyProfile.DUNGEON_BAT_SWARM
            };
            case C -> new DungeonEnemyProfile[] {
                    DungeonEnemyProfile.HOBGOBLIN_BRUISER,
                    DungeonEnemyProfile.VENOM_FANGED_KASAKA,
                    DungeonEnemyProfile.IRON_BODY_KNIGHT,
                    DungeonEnemyProfile.DUNGEON_BAT_SWARM
            };
            case B -> new DungeonEnemyProfile[] {
                    DungeonEnemyProfile.IRON_BODY_KNIGHT,
                    DungeonEnemyProfile.MANA_CRYSTAL_WISP,
                    DungeonEnemyProfile.STONE_GOLEM,
                    DungeonEnemyProfile.HIGH_ORC_SHAMAN
            };
            case A, S -> new DungeonEnemyProfile[] {
                    DungeonEnemyProfile.BLOODRED_KNIGHT,
                    DungeonEnemyProfile.HIGH_ORC_SHAMAN,
                    DungeonEnemyProfile.STONE_GOLEM,
                    DungeonEnemyProfile.MANA_CRYSTAL_WISP
            };
        };
        return table[Math.floorMod(index, table.length)];
    }

    // Monarch Trials always get Igris, whatever the rank; other gates pick the boss by rank alone.
    private static DungeonEnemyProfile bossProfile(GateInstance gate) {
        if (gate.type() == GateType.MONARCH_TRIAL) {
            return DungeonEnemyProfile.BLOODRED_IGRIS;
        }
        return switch (gate.rank()) {
            case E -> DungeonEnemyProfile.GOBLIN_CHIEF;
            case D -> DungeonEnemyProfile.BLUE_VENOM_KASAKA;
            case C -> DungeonEnemyProfile.IRON_BODY_CAPTAIN;
            case B -> DungeonEnemyProfile.STONE_GOLEM;
            case A -> DungeonEnemyProfile.HIGH_ORC_SHAMAN;
            case S -> DungeonEnemyProfile.BLOODRED_IGRIS;
        };
    }

    // Profile effects last 12000 ticks and are ambient with hidden particles but a visible icon.
    // Bosses get amplifier 1 on the scaled effects of the knight and captain profiles.
    private static void applyEnemyProfile(Mob mob, DungeonEnemyProfile profile, GateInstance gate, boolean boss) {
        switch (profile) {
            case GOBLIN_SCOUT -> {
                mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, 0, true, false, true));
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
            }
            case GOBLIN_ARCHER -> mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            case VENOM_FANGED_KASAKA, BLUE_VENOM_KASAKA ->
                    mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, 0, true, false, true));
            case STEEL_FANGED_LYCAN -> {
                mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 10 * 60, 0, true, false, true));
            }
            case HOBGOBLIN_BRUISER -> {
                mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 10 * 60, 0, true, false, true));
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            }
            case IRON_BODY_KNIGHT, IRON_BODY_CAPTAIN -> {
                mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 10 * 60, boss ? 1 : 0, true, false, true));
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            }
            case HIGH_ORC_SHAMAN ->
                    mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 10 * 60, 0, true, false, true));
            case STONE_GOLEM -> {
                mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 10 * 60, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 10 * 60, 0, true, false, true));
            }
            case MANA_CRYSTAL_WISP ->
                    mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20 * 10 * 60, 0, true, false, true));
            case DUNGEON_BAT_SWARM ->
                    mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, 1, true, false, true));
            case BLOODRED_KNIGHT, BLOODRED_IGRIS -> {
                mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, boss ? 1 : 0, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 10 * 60, boss ? 1 : 0, true, false, true));
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
            }
            case GOBLIN_CHIEF -> {
                mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 10 * 60, 0, true, false, true));
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            }
        }
        // Drop chance is zeroed in every slot, so dungeon gear never becomes loot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.setDropChance(slot, 0.0F);
        }
        // From ranks whose ordinal is at least C's, any mob still bare-handed gets an iron sword,
        // also with no drop chance.
        if (gate.rank().ordinal() >= GateRank.C.ordinal() && mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) {
            mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    // Monarch Trials add 4 mobs and Red Gates add 3; both bonuses never stack, because the Monarch
    // branch returns first.
    private static int mobCount(GateInstance gate) {
        int base = switch (gate.rank()) {
            case E -> 4;
            case D -> 5;
            case C -> 7;
            case B -> 8;
            case A -> 10;
            case S -> 12;
        };
        if (gate.type() == GateType.MONARCH_TRIAL) {
            return base + 4;
        }
        return gate.isRedGate() ? base + 3 : base;
    }

    // Current health is set to the new max so the mob spawns at full health; a zombie's 20 in a
    // broken Red Gate becomes 20 × 1.65 = 33.
    private static void scaleDungeonMob(Mob mob, GateInstance gate) {
        double multiplier = difficultyMultiplier(gate);
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null) {
            double health = mob.getAttribute(Attributes.MAX_HEALTH).getBaseValue() * multiplier;
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
            mob.setHealth((float) health);
        }
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            mob.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(mob.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue() * multiplier);
        }
        if (gate.isRedGate() || gate.type() == GateType.MONARCH_TRIAL) {
            mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 10 * 60, gate.type() == GateType.MONARCH_TRIAL ? 1 : 0));
        }
    }

    // Monarch Trial bosses get 520 health, ignoring rank and multiplier. Others take the rank
    // table times the multiplier, so a B-rank Red Gate boss has 160 × 1.45 = 232.
    private static void scaleBoss(Mob boss, GateInstance gate) {
        double health = switch (gate.rank()) {
            case E -> 45.0;
            case D -> 70.0;
            case C -> 110.0;
            case B -> 160.0;
            case A -> 230.0;
            case S -> 320.0;
        } * difficultyMultiplier(gate);
        if (gate.type() == GateType.MONARCH_TRIAL) {
            health = 520.0;
        }
        if (boss.getAttribute(Attributes.MAX_HEALTH) != null) {
            boss.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
            boss.setHealth((float) health);
        }
        if (boss.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            // Attack rises by 1.5 for each rank ordinal: ordinal 3 in a Red Gate gives (4 + 4.5) ×
            // 1.45 = 12.325.
            boss.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue((4.0 + gate.rank().ordinal() * 1.5) * difficultyMultiplier(gate));
        }
        boss.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 10 * 60, gate.rank().ordinal() >= GateRank.A.ordinal() || gate.type() == GateType.MONARCH_TRIAL ? 1 : 0));
        if (gate.isRedGate() || gate.type() == GateType.MONARCH_TRIAL) {
            boss.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 10 * 60, 1));
        }
    }

    // Only XP uses the server's reward multiplier; crystals and coins use the gate multiplier
    // alone and never go below 1.
    private static int rewardXp(GateInstance gate) {
        int base = switch (gate.rank()) {
            case E -> 120;
            case D -> 220;
            case C -> 450;
            case B -> 800;
            case A -> 1400;
            case S -> 2600;
        };
        return (int) Math.round(base * rewardMultiplier(gate) * AGServerConfig.dungeonRewardMultiplier());
    }

    private static int rewardCrystals(GateInstance gate) {
        int base = switch (gate.rank()) {
            case E -> 1;
            case D -> 2;
            case C -> 4;
            case B -> 6;
            case A -> 8;
            case S -> 12;
        };
        return Math.max(1, (int) Math.round(base * rewardMultiplier(gate)));
    }

    private static int rewardCoins(GateInstance gate) {
        int base = switch (gate.rank()) {
            case E -> 3;
            case D -> 5;
            case C -> 8;
            case B -> 12;
            case A -> 18;
            case S -> 25;
        };
        return Math.max(1, (int) Math.round(base * rewardMultiplier(gate)));
    }

    // Bonuses add up: a Red Gate in Dungeon Break is 1.0 + 0.45 + 0.20 = 1.65.
    private static double difficultyMultiplier(GateInstance gate) {
        double multiplier = 1.0;
        if (gate.isRedGate()) {
            multiplier += 0.45;
        }
        if (gate.isDungeonBreak()) {
            multiplier += 0.20;
        }
        if (gate.type() == GateType.MONARCH_TRIAL) {
            multiplier += 0.80;
        }
        return multiplier;
    }

    // A Red Gate doubles rewards and a break adds 0.25, giving 2.25 when both apply.
    private static double rewardMultiplier(GateInstance gate) {
        double multiplier = gate.isRedGate() ? 2.0 : 1.0;
        if (gate.isDungeonBreak()) {
            multiplier += 0.25;
        }
        return multiplier;
    }

    // Once the boss is unlocked, the boss name takes priority over the break text.
    private static String actionBarText(ServerLevel level, GateInstance gate) {
        String time = gate.isDungeonBreak() ? "expired" : formatTicks(gateTimeRemainingTicks(level, gate));
        if (gate.state() == GateState.BOSS_UNLOCKED) {
            return currentBossName(gate) + ": defeat it | time " + time;
        }
        if (gate.isDungeonBreak()) {
            return "Dungeon Break: mobs " + gate.mobsRemaining() + " | monsters nearby";
        }
        return "Gate active: mobs " + gate.mobsRemaining() + " | time " + time;
    }

    // Shows the same timer as the action bar, for callers outside this class.
    public static String gateTimerText(ServerLevel level, GateInstance gate) {
        return gate.isDungeonBreak() ? "expired" : formatTicks(gateTimeRemainingTicks(level, gate));
    }

    // Limits are in ticks at 20 per second: Red 5 minutes (6000), Monarch 10, Job Change 6, and
    // Normal gates from 8 down to 6 minutes by rank.
    private static long gateTimeLimitTicks(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> 20L * 60L * 5L;
            case MONARCH_TRIAL -> 20L * 60L * 10L;
            case JOB_CHANGE -> 20L * 60L * 6L;
            case NORMAL -> switch (gate.rank()) {
                case E, D -> 20L * 60L * 8L;
                case C, B -> 20L * 60L * 7L;
                case A, S -> 20L * 60L * 6L;
            };
        };
    }

    private static long gateTimeRemainingTicks(ServerLevel level, GateInstance gate) {
        long activeFor = Math.max(0L, level.getGameTime() - gate.activatedAt());
        return Math.max(0L, gateTimeLimitTicks(gate) - activeFor);
    }

    // Whole seconds are shown as mm:ss; 9600 ticks gives "08:00", and minutes may grow past two
    // digits.
    private static String formatTicks(long ticks) {
        long seconds = Math.max(0L, ticks / 20L);
        long minutes = seconds / 60L;
        long remainder = seconds % 60L;
        return String.format("%02d:%02d", minutes, remainder);
    }

    // The dungeon centre is used only when this level is the gate's dungeon dimension; otherwise
    // the overworld-side centre applies.
    private static BlockPos activeCenter(ServerLevel level, GateInstance gate) {
        if (gate.hasDungeonInstance() && level.dimension().equals(gate.dungeonDimension())) {
            return gate.dungeonCenter();
        }
        return gate.center();
    }

    // Returns the first level whose data holds an open gate with this id.
    private static Optional<GateRecord> findOpenGateById(MinecraftServer server, UUID gateId) {
        for (ServerLevel sourceLevel : server.getAllLevels()) {
            AGWorldSavedData data = AGWorldSavedData.get(sourceLevel);
            Optional<GateInstance> gate = data.openGateById(gateId);
            if (gate.isPresent()) {
                return Optional.of(new GateRecord(data, gate.get()));
            }
        }
        return Optional.empty();
    }

    // Matches only open, instanced gates whose dungeon dimension is the player's and which list
    // the player as a participant.
    private static Optional<GateRecord> findOpenGateForPlayer(ServerPlayer player) {
        for (ServerLevel sourceLevel : player.level().getServer().getAllLevels()) {
            AGWorldSavedData data = AGWorldSavedData.get(sourceLevel);
            for (GateInstance gate : data.gates()) {
                if (gate.isOpen()
                        && gate.hasDungeonInstance()
                        && gate.dungeonDimension().equals(player.level().dimension())
                        && gate.participants().contains(player.getUUID())) {
                    return Optional.of(new GateRecord(data, gate));
                }
            }
        }
        return Optional.empty();
    }

    // Builds new stacks on each call, so loops that give them to several players never share one
    // stack.
    private static List<ItemStack> specialGateRewards(GateInstance gate) {
        List<ItemStack> rewards = new ArrayList<>();
        rewards.add(gateWeaponReward(gate));
        rewards.add(gateRuneReward(gate));
        rewards.add(gateArtifactReward(gate));
        return rewards;
    }

    private static ItemStack gateWeaponReward(GateInstance gate) {
        ItemStack weapon = switch (gate.rank()) {
            case E -> new ItemStack(Items.IRON_SWORD);
            case D -> new ItemStack(Items.IRON_AXE);
            case C -> new ItemStack(Items.DIAMOND_SWORD);
            case B -> new ItemStack(Items.DIAMOND_AXE);
            case A -> new ItemStack(Items.NETHERITE_SWORD);
            case S -> new ItemStack(gate.type() == GateType.MONARCH_TRIAL ? Items.MACE : Items.NETHERITE_AXE);
        };
        // Weapons glint from ranks whose ordinal is at least C's, and artifacts from B's up; runes
        // always glint.
        return namedReward(weapon, gate.rank().name() + "-Rank Hunter Weapon", weaponLore(gate), gate.rank().ordinal() >= GateRank.C.ordinal());
    }

    private static ItemStack gateRuneReward(GateInstance gate) {
        ItemStack rune = switch (gate.rank()) {
            case E -> new ItemStack(Items.LAPIS_LAZULI, 8);
            case D -> new ItemStack(Items.LAPIS_LAZULI, 14);
            case C -> new ItemStack(Items.AMETHYST_SHARD, 4);
            case B -> new ItemStack(Items.BLAZE_ROD, 3);
            case A -> new ItemStack(Items.ECHO_SHARD, 2);
            case S -> new ItemStack(Items.BREEZE_ROD, gate.isRedGate() ? 4 : 2);
        };
        return namedReward(rune, gate.rank().name() + "-Rank Gate Rune", List.of("A System rune scaled to this Gate.", "Use it for enchanting, trading, or trophy storage."), true);
    }

    private static ItemStack gateArtifactReward(GateInstance gate) {
        ItemStack artifact = switch (gate.rank()) {
            case E -> new ItemStack(Items.EXPERIENCE_BOTTLE, gate.isRedGate() ? 6 : 3);
            case D -> new ItemStack(Items.TRIAL_KEY);
            case C -> new ItemStack(Items.OMINOUS_BOTTLE);
            case B -> new ItemStack(Items.WIND_CHARGE, gate.isRedGate() ? 12 : 6);
            case A -> new ItemStack(Items.HEART_OF_THE_SEA);
            case S -> new ItemStack(gate.isRedGate() || gate.type() == GateType.MONARCH_TRIAL ? Items.NETHER_STAR : Items.TOTEM_OF_UNDYING);
        };
        return namedReward(artifact, gate.rank().name() + "-Rank Gate Artifact", artifactLore(gate), gate.rank().ordinal() >= GateRank.B.ordinal());
    }

    // Changes the given stack in place and returns it, setting a gold name, rarity, glint and grey
    // lore lines.
    private static ItemStack namedReward(ItemStack stack, String name, List<String> lore, boolean glint) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(ChatFormatting.GOLD));
        stack.set(DataComponents.RARITY, rewardRarity(name));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, glint);
        stack.set(DataComponents.LORE, new ItemLore(lore.stream().map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY)).toList()));
        return stack;
    }

    // Rarity is read from the name's rank prefix, so it depends on names built as "<rank>-Rank
    // ...".
    private static Rarity rewardRarity(String name) {
        if (name.startsWith("S-Rank") || name.startsWith("A-Rank")) {
            return Rarity.EPIC;
        }
        if (name.startsWith("B-Rank") || name.startsWith("C-Rank")) {
            return Rarity.RARE;
        }
        return Rarity.UNCOMMON;
    }

    private static List<String> weaponLore(GateInstance gate) {
        return List.of(
                "Recovered from a " + gate.rank().name() + "-Rank Gate.",
                gate.isRedGate() ? "Red Gate weapon bonus tier." : "Hunter-grade combat reward."
        );
    }

    private static List<String> artifactLore(GateInstance gate) {
        return List.of(
                "Artifact reward from " + gate.rank().name() + "-Rank clear.",
                gate.type() == GateType.MONARCH_TRIAL ? "Monarch Trial relic." : "Power scales with the Gate rank."
        );
    }

    // Joins entries as "count x name" with commas, for example "1x C-Rank Hunter Weapon, 4x C-Rank
    // Gate Rune"; an empty list gives "special loot".
    private static String rewardNames(List<ItemStack> rewards) {
        return rewards.stream()
                .map(stack -> stack.getCount() + "x " + stack.getHoverName().getString())
                .reduce((left, right) -> left + ", " + right)
                .orElse("special loot");
    }

    // Covers every GateType, so a new type needs a case here.
    private static String dungeonStartText(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> "Red Gate dungeon started.";
            case MONARCH_TRIAL -> "Monarch Trial started.";
            case JOB_CHANGE -> "Job Change trial started.";
            case NORMAL -> "Dungeon started.";
        };
    }

    // Generic names used only when a mob's enemy-name tag is empty.
    private static String mobName(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> gate.rank().name() + "-Rank Red Gate Mob";
            case MONARCH_TRIAL -> "Monarch Trial Shadow";
            case JOB_CHANGE -> "Job Change Trial Mob";
            case NORMAL -> gate.rank().name() + "-Rank Dungeon Mob";
        };
    }

    private static String bossName(GateInstance gate) {
        return switch (gate.type()) {
            case RED -> gate.rank().name() + "-Rank Red Gate Boss";
            case MONARCH_TRIAL -> "Monarch Trial Boss";
            case JOB_CHANGE -> "Job Change Trial Boss";
            case NORMAL -> gate.rank().name() + "-Rank Dungeon Boss";
        };
    }

    // Uses the boss name stored by spawnBoss, falling back to the generic boss name when none is
    // stored.
    private static String currentBossName(GateInstance gate) {
        String name = NbtCompat.string(gate.extraData(), "BossName");
        return name.isEmpty() ? bossName(gate) : name;
    }

    // Clearing the players hides the bar on their clients before its entry is dropped from the
    // map.
    private static void removeBossBar(GateInstance gate) {
        ServerBossEvent event = BOSS_BARS.remove(gate.id());
        if (event != null) {
            event.removeAllPlayers();
        }
    }

    // Pairs a gate with the saved data that holds it, so callers mark the right store dirty.
    private record GateRecord(AGWorldSavedData data, GateInstance gate) {
    }

    // Each profile spawns as the given vanilla entity type and shows its display name; the
    // essential flag only feeds essentialEnemyRosterNames.
    private enum DungeonEnemyProfile {
        GOBLIN_SCOUT("Goblin Scout", EntityType.ZOMBIE, true),
        GOBLIN_ARCHER("Goblin Archer", EntityType.SKELETON, true),
        STEEL_FANGED_LYCAN("Steel-Fanged Lycan", EntityType.ZOGLIN, true),
        DUNGEON_BAT_SWARM("Dungeon Bat Swarm", EntityType.PHANTOM, true),
        VENOM_FANGED_KASAKA("Venom-Fanged Kasaka", EntityType.CAVE_SPIDER, true),
        HOBGOBLIN_BRUISER("Hobgoblin Bruiser", EntityType.HUSK, true),
        IRON_BODY_KNIGHT("Iron Body Knight", EntityType.VINDICATOR, true),
        HIGH_ORC_SHAMAN("High Orc Shaman", EntityType.EVOKER, true),
        STONE_GOLEM("Stone Golem", EntityType.RAVAGER, false),
        MANA_CRYSTAL_WISP("Mana Crystal Wisp", EntityType.BLAZE, false),
        BLOODRED_KNIGHT("Bloodred Knight", EntityType.WITHER_SKELETON, false),
        GOBLIN_CHIEF("Goblin Chief", EntityType.HUSK, false),
        BLUE_VENOM_KASAKA("Blue Venom-Fanged Kasaka", EntityType.CAVE_SPIDER, false),
        IRON_BODY_CAPTAIN("Iron Body Captain", EntityType.VINDICATOR, false),
        BLOODRED_IGRIS("Bloodred Igris", EntityType.WITHER_SKELETON, false);

        private final String displayName;
        private final EntityType<? extends Mob> entityType;
        private final boolean essential;

        DungeonEnemyProfile(String displayName, EntityType<? extends Mob> entityType, boolean essential) {
            this.displayName = displayName;
            this.entityType = entityType;
            this.essential = essential;
        }
    }
}
