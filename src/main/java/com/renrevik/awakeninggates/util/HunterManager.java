/*
 * Turns an unawakened profile into an awakened hunter, assigns its first daily quest, notifies the
 * player, and syncs the capability.
 */
package com.renrevik.awakeninggates.util;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.quest.DailyQuestManager;

import net.minecraft.server.level.ServerPlayer;

public final class HunterManager {
    private HunterManager() {
    }

    public static boolean awaken(ServerPlayer player, HunterProfile profile) {
        // Returns false silently for an already awakened profile, so repeat calls send no
        // messages.
        if (profile.awakened()) {
            return false;
        }

        profile.awaken(player.getUUID());
        // Runs after awaken so the quest is generated from the already awakened profile.
        profile.setDailyQuest(DailyQuestManager.generateDailyQuest(profile));
        TextUtil.sendSystemTitle(player, "[SYSTEM]", "You have awakened as an E-Rank Hunter.");
        TextUtil.sendSystem(player, "You have awakened as an E-Rank Hunter.");
        TextUtil.sendSystem(player, "Daily Quest unlocked.");
        TextUtil.sendSystem(player, "Open the System Window with the assigned key.");
        HunterCapability.sync(player);
        return true;
    }
}
