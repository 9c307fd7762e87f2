/*
 * Drives per-player progression on the server. A hostile kill can awaken the player or advance
 * bloodlust, daily quests and rank, and a broken block counts toward mining quests. The player
 * tick runs once-per-second upkeep (cooldowns, passive stat effects, daily quest ticking and
 * travel distance), a dungeon exit check on every tick, and a dawn awakening check every 200
 * ticks. In the dungeon dimension, non-creative players cannot break, place or right-click blocks.
 * State between events lives in two static HashMaps keyed by player UUID: the last sampled
 * position for travel and the current bloodlust kill window.
 */
package com.renrevik.awakeninggates.events;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.quest.DailyQuestManager;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.HunterManager;
import com.renrevik.awakeninggates.util.RankManager;
import com.renrevik.awakeninggates.util.TextUtil;
import com.renrevik.awakeninggates.world.AGDimensions;
import com.renrevik.awakeninggates.world.GateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID)
public final class PlayerEvents {
    /**
     * Last sampled block position per player, replaced once a second by tickTravelAndDaily;
     * nothing in this class removes its entries.
     */
    private static final Map<UUID, TrackedPosition> LAST_TRAVEL_POSITION = new HashMap<>();
    /**
     * The current bloodlust window (start tick and kill count) per player; removed when bloodlust
     * triggers.
     */
    private static final Map<UUID, KillWindow> BLOODLUST_KILLS = new HashMap<>();

    private PlayerEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        HunterCapability.getOptional(player).ifPresent(cap -> {
            HunterProfile profile = cap.getProfile();
            profile.ensurePlayer(player.getUUID());
            // When the config allows it, the kill that awakens a player counts for nothing else:
            // no bloodlust, quest or rank progress is recorded for it.
            if (!profile.awakened() && AGServerConfig.awakenOnFirstHostileKill()) {
                HunterManager.awaken(player, profile);
                return;
            }
            handleBloodlust(player, profile);
            boolean progressed = DailyQuestManager.recordHostileKill(profile);
            // Claiming, the action-bar progress text and the client sync happen only when
            // recordHostileKill reports progress; the rank check runs for every kill that reaches
            // this point.
            if (progressed) {
                DailyQuestManager.tryClaimCompleted(player, profile);
                if (!profile.dailyQuest().rewardClaimed()) {
                    TextUtil.sendActionBar(player, profile.dailyQuest().progressText());
                }
                HunterCapability.sync(player);
            }
            RankManager.checkRankUp(player, profile);
        });
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockState state = event.getState();
        // Air blocks are ignored, so they are neither protected nor counted toward mining.
        if (state.isAir()) return;
        // The break is cancelled before quest counting, so breaking blocks in the dungeon never
        // advances a mining quest, except for creative players.
        if (player.level().dimension().equals(AGDimensions.DUNGEON) && !player.isCreative()) {
            event.setCanceled(true);
            TextUtil.sendActionBar(player, "Dungeon walls are protected.");
            return;
        }
        HunterCapability.getOptional(player).ifPresent(cap -> {
            boolean progressed = DailyQuestManager.recordBlockMined(cap.getProfile());
            if (progressed) {
                DailyQuestManager.tryClaimCompleted(player, cap.getProfile());
                if (!cap.getProfile().dailyQuest().rewardClaimed()) {
                    TextUtil.sendActionBar(player, cap.getProfile().dailyQuest().progressText());
                }
                HunterCapability.sync(player);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent.Post event) {
        if (event.player().level().isClientSide()) return;
        if (!(event.player() instanceof ServerPlayer player)) return;
        // Every 20 ticks is about once a second, which matches the 20 passed to tickCooldowns.
        if (player.tickCount % 20 == 0) {
            tickTravelAndDaily(player);
        }
        // Runs every tick, not only on the once-a-second pass.
        GateManager.tickDungeonExit(player);
        if (player.tickCount % 200 == 0 && AGServerConfig.awakenAfterFirstNight()) {
            ServerLevel level = player.level();
            // Example: a dayTime of 24200 gives day 1 and timeOfDay 200, so the check passes;
            // awakened players are skipped, so later dawns have no further effect.
            long dayTime = level.getDayTime();
            long day = dayTime / 24000L;
            long timeOfDay = dayTime % 24000L;
            // Awaken at the first dawn after at least one full day has passed
            if (day >= 1L && timeOfDay <= 400L) {
                HunterCapability.getOptional(player).ifPresent(cap -> {
                    cap.getProfile().ensurePlayer(player.getUUID());
                    if (!cap.getProfile().awakened()) {
                        HunterManager.awaken(player, cap.getProfile());
                    }
                });
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().dimension().equals(AGDimensions.DUNGEON) && !player.isCreative()) {
            // Cancelled so the player's item is kept; the block is put back from the snapshot too.
            event.setCanceled(true);
            event.getBlockSnapshot().restore(true, false);
            TextUtil.sendActionBar(player, "You cannot build inside an instanced dungeon.");
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().dimension().equals(AGDimensions.DUNGEON) && !player.isCreative()) {
            // Both the block's use and the held item's use are denied, so a right-click on a block
            // does nothing for non-creative players.
            event.setUseBlock(Result.DENY);
            event.setUseItem(Result.DENY);
        }
    }

    private static void tickTravelAndDaily(ServerPlayer player) {
        HunterCapability.getOptional(player).ifPresent(cap -> {
            HunterProfile profile = cap.getProfile();
            profile.tickCooldowns(20);
            applyPassiveStatEffects(player, profile);
            DailyQuestManager.tickDaily(player, profile);
            // put stores the current position and returns the previous one; on the first sample or
            // after a dimension change, the position is only recorded and no travel is counted.
            TrackedPosition previous = LAST_TRAVEL_POSITION.put(player.getUUID(), TrackedPosition.of(player));
            if (previous == null || !previous.sameDimension(player)) {
                return;
            }
            // Cap per-second distance so teleports don't count as travel
            int distance = Math.min(32, previous.horizontalDistanceTo(player));
            // Example: moving from (0,0) to (30,40) within one second measures 50 blocks, which
            // counts as 32.
            boolean progressed = DailyQuestManager.recordTravel(profile, distance);
            if (progressed) {
                DailyQuestManager.tryClaimCompleted(player, profile);
                HunterCapability.sync(player);
            }
        });
    }

    private static void handleBloodlust(ServerPlayer player, HunterProfile profile) {
        if (!profile.skills().isUnlocked(SkillType.BLOODLUST)) return;
        long now = player.level().getGameTime();
        KillWindow window = BLOODLUST_KILLS.get(player.getUUID());
        // More than 200 game ticks (about 10 seconds) after a window started, a new window begins
        // and this kill counts as its first.
        if (window == null || now - window.startedAt() > 200L) {
            window = new KillWindow(now, 0);
        }
        window = new KillWindow(window.startedAt(), window.kills() + 1);
        // The fifth kill within a window gives Strength for 120 ticks, at amplifier 1 if the
        // strength stat is at least 15 and 0 otherwise. The window is then cleared, so counting
        // starts again from zero.
        if (window.kills() >= 5) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 120,
                    profile.stats().strength() >= 15 ? 1 : 0));
            TextUtil.sendSystem(player, "Bloodlust activated.");
            BLOODLUST_KILLS.remove(player.getUUID());
            return;
        }
        BLOODLUST_KILLS.put(player.getUUID(), window);
    }

    private static void applyPassiveStatEffects(ServerPlayer player, HunterProfile profile) {
        if (!profile.awakened()) return;
        int agility = profile.stats().agility();
        if (agility >= 5) {
            int amplifier = agility >= 20 ? 1 : 0;
            // The effects last 45 ticks and are reapplied every 20, so they never lapse; they are
            // ambient, show no particles and show their icon. Agility 5 to 19 gives Speed
            // amplifier 0, and agility 20 or more gives amplifier 1.
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 45, amplifier, true, false, true));
        }
        int vitality = profile.stats().vitality();
        if (vitality >= 15) {
            // Vitality of at least 15 adds Resistance at amplifier 0 on the same refresh cycle.
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 45, 0, true, false, true));
        }
    }

    /**
     * The dimension is stored as its location string so that sameDimension can compare it with the
     * player's current level.
     */
    private record TrackedPosition(String dimension, int x, int z) {
        static TrackedPosition of(ServerPlayer player) {
            return new TrackedPosition(player.level().dimension().location().toString(), player.getBlockX(), player.getBlockZ());
        }

        boolean sameDimension(ServerPlayer player) {
            return dimension.equals(player.level().dimension().location().toString());
        }

        int horizontalDistanceTo(ServerPlayer player) {
            // Straight-line distance over block x and z, rounded down; for example, dx 3 and dz 4
            // gives 5.
            return (int) Math.floor(Math.sqrt(Math.pow(player.getBlockX() - x, 2.0) + Math.pow(player.getBlockZ() - z, 2.0)));
        }
    }

    private record KillWindow(long startedAt, int kills) {
    }
}
