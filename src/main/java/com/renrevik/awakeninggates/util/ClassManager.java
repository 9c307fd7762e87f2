/*
 * Validates and applies a player's one-time class choice on the server, then reports the result.
 * trySelectClass runs its checks in a fixed order and stops at the first failure with one chat
 * message, so the player sees a single reason. On success it announces the class, lets RankManager
 * re-evaluate the rank, and syncs the capability to the client. displayName supplies the labels
 * used in those messages.
 */
package com.renrevik.awakeninggates.util;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterProfile;

import net.minecraft.server.level.ServerPlayer;

public final class ClassManager {
    private ClassManager() {
    }

    public static boolean trySelectClass(ServerPlayer player, HunterProfile profile, HunterClass selectedClass) {
        if (!profile.awakened()) {
            TextUtil.sendSystem(player, "You have not awakened yet.");
            return false;
        }
        if (!profile.jobChangeCompleted()) {
            TextUtil.sendSystem(player, "Complete the Job Change Quest first.");
            return false;
        }
        if (!profile.canSelectClass()) {
            TextUtil.sendSystem(player, "Your class has already been chosen.");
            return false;
        }
        // NONE and SHADOW_MONARCH are rejected here even if the profile itself would accept them.
        if (selectedClass == HunterClass.NONE || selectedClass == HunterClass.SHADOW_MONARCH) {
            TextUtil.sendSystem(player, "That class cannot be selected now.");
            return false;
        }
        if (!profile.selectClass(selectedClass)) {
            TextUtil.sendSystem(player, "Class selection failed.");
            return false;
        }
        TextUtil.sendSystemTitle(player, "[SYSTEM]", "Class selected: " + displayName(selectedClass) + ".");
        TextUtil.sendSystem(player, "Class selected: " + displayName(selectedClass) + ".");
        // Runs after the class is stored because the C-to-B rank step requires a class other than
        // NONE; the sync below still runs when no rank change happens.
        RankManager.checkRankUp(player, profile);
        HunterCapability.sync(player);
        return true;
    }

    public static String displayName(HunterClass hunterClass) {
        return switch (hunterClass) {
            case NONE -> "None";
            case ASSASSIN -> "Assassin";
            case MAGE -> "Mage";
            case TANK -> "Tank";
            case RANGER -> "Ranger";
            case BERSERKER -> "Berserker";
            case NECROMANCER -> "Necromancer";
            case SHADOW_MONARCH -> "Shadow Monarch";
        };
    }
}
