/*
 * Runs the daily quest cycle for each awakened hunter. `tickDaily` tracks the world day and
 * assigns a fresh quest when the day changes. If the old quest was started but not finished, it
 * first starts a penalty. The `record*` methods add progress only to a quest that is running.
 * `tryClaimCompleted` pays out a finished quest's rewards once and then checks for a rank-up.
 * Every change is made on the shared `HunterProfile` and its `DailyQuestData`, and each
 * player-visible change is followed by a capability sync.
 */
package com.renrevik.awakeninggates.quest;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.data.DailyQuestData;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.util.RankManager;
import com.renrevik.awakeninggates.util.TextUtil;

import net.minecraft.server.level.ServerPlayer;

public final class DailyQuestManager {
    private DailyQuestManager() {
    }

    /**
     * Returns an empty quest when daily quests are switched off in server config, otherwise the
     * standard daily training quest.
     */
    public static DailyQuestData generateDailyQuest(HunterProfile profile) {
        if (!AGServerConfig.dailyQuestEnabled()) {
            return DailyQuestData.empty();
        }
        return DailyQuestData.dailyTraining();
    }

    public static boolean recordHostileKill(HunterProfile profile) {
        // Progress counts only while the hunter is awakened and the quest is started and not yet
        // completed; the boolean tells the caller whether anything was recorded.
        if (!profile.awakened() || !profile.dailyQuest().started() || profile.dailyQuest().completed()) {
            return false;
        }
        profile.dailyQuest().recordHostileKill();
        return true;
    }

    public static boolean recordBlockMined(HunterProfile profile) {
        if (!profile.awakened() || !profile.dailyQuest().started() || profile.dailyQuest().completed()) {
            return false;
        }
        profile.dailyQuest().recordBlockMined();
        return true;
    }

    public static boolean recordTravel(HunterProfile profile, int blocks) {
        if (!profile.awakened() || !profile.dailyQuest().started() || profile.dailyQuest().completed()) {
            return false;
        }
        profile.dailyQuest().recordTravel(blocks);
        return true;
    }

    public static void tickDaily(ServerPlayer player, HunterProfile profile) {
        if (!profile.awakened() || !AGServerConfig.dailyQuestEnabled()) {
            return;
        }

        // A Minecraft day is 24000 ticks, so a day time of 50000 gives day 2.
        long day = player.level().getDayTime() / 24000L;
        // A negative stored day means no day has been recorded yet: the day is set without any
        // penalty, and a quest is created only if none is running.
        if (profile.lastDailyQuestDay() < 0L) {
            profile.setLastDailyQuestDay(day);
            if (!profile.dailyQuest().started()) {
                profile.setDailyQuest(generateDailyQuest(profile));
                TextUtil.sendSystem(player, "Daily Quest unlocked.");
                TextUtil.sendSystem(player, profile.dailyQuest().progressText());
            }
            HunterCapability.sync(player);
            return;
        }

        // Nothing happens when the day count is equal to or lower than the stored day.
        if (profile.lastDailyQuestDay() < day) {
            if (profile.dailyQuest().started()
                    && !profile.dailyQuest().completed()
                    && AGServerConfig.penaltyQuestEnabled()) {
                // The penalty check must come before the quest is replaced, because the new quest
                // drops the old started and completed state.
                PenaltyQuestManager.startPenalty(player, profile);
            }
            profile.setDailyQuest(generateDailyQuest(profile));
            profile.setLastDailyQuestDay(day);
            TextUtil.sendSystem(player, "New Daily Quest assigned.");
            TextUtil.sendSystem(player, profile.dailyQuest().progressText());
            HunterCapability.sync(player);
        }
    }

    public static boolean tryClaimCompleted(ServerPlayer player, HunterProfile profile) {
        DailyQuestData quest = profile.dailyQuest();
        // The `rewardClaimed` flag stops a finished quest from paying out twice.
        if (!profile.awakened() || !quest.completed() || quest.rewardClaimed()) {
            return false;
        }

        // XP is scaled by the config multiplier and rounded, so 100 XP at a multiplier of 1.5
        // gives 150.
        int xp = (int) Math.round(quest.rewardXp() * AGServerConfig.xpMultiplier());
        profile.addSystemXp(xp);
        profile.addStatPoints(quest.rewardStatPoints());
        profile.addSystemCoins(quest.rewardSystemCoins());
        quest.markRewardClaimed();

        TextUtil.sendSystem(player, "Daily Quest complete.");
        TextUtil.sendSystem(player, "+" + xp + " System XP");
        TextUtil.sendSystem(player, "+" + quest.rewardStatPoints() + " Stat Point");
        TextUtil.sendSystem(player, "+" + quest.rewardSystemCoins() + " System Coins");
        // The rank check comes after the XP is added so that it sees the new total.
        RankManager.checkRankUp(player, profile);
        HunterCapability.sync(player);
        return true;
    }
}
