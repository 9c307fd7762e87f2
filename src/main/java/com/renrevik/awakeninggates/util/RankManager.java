/*
 * Promotes a hunter at most one rank per checkRankUp call when the profile meets the requirements
 * for the step above its current rank. nextEligibleRank encodes the ladder E, D, C, B, A, S,
 * NATIONAL_LEVEL. checkRankUp stores the new rank, announces it with extra milestone messages at C
 * and A, and syncs only when the rank changed.
 */
package com.renrevik.awakeninggates.util;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.HunterRank;

import net.minecraft.server.level.ServerPlayer;

public final class RankManager {
    private RankManager() {
    }

    public static void checkRankUp(ServerPlayer player, HunterProfile profile) {
        if (!profile.awakened()) {
            return;
        }

        HunterRank next = nextEligibleRank(profile);
        if (next == profile.rank()) {
            return;
        }

        profile.setRank(next);
        TextUtil.sendSystemTitle(player, "[SYSTEM]", "Hunter Rank increased to " + next.displayName() + ".");
        TextUtil.sendSystem(player, "Hunter Rank increased to " + next.displayName() + ".");
        if (next == HunterRank.C) {
            TextUtil.sendSystem(player, "Job Change Quest available.");
            TextUtil.sendSystem(player, "Choose your path, Hunter.");
        }
        if (next == HunterRank.A) {
            TextUtil.sendSystem(player, "Shadow Extraction unlocked.");
        }
        HunterCapability.sync(player);
    }

    private static HunterRank nextEligibleRank(HunterProfile profile) {
        // Each branch tests only the current rank, so a profile that qualifies for several steps
        // climbs one per call: an E-rank at level 20 with 3 gates and 1 boss becomes D now and C
        // on the next call.
        HunterRank current = profile.rank();
        if (current == HunterRank.E && profile.level() >= 5 && profile.gatesCleared() >= 1) {
            return HunterRank.D;
        }
        if (current == HunterRank.D && profile.level() >= 15 && profile.gatesCleared() >= 3 && profile.bossesKilled() >= 1) {
            return HunterRank.C;
        }
        if (current == HunterRank.C && profile.level() >= 25 && profile.jobChangeCompleted() && profile.hunterClass() != HunterClass.NONE) {
            return HunterRank.B;
        }
        if (current == HunterRank.B && profile.level() >= 40 && profile.gatesCleared() >= 4) {
            return HunterRank.A;
        }
        if (current == HunterRank.A && profile.level() >= 60 && profile.redGatesCleared() >= 1) {
            return HunterRank.S;
        }
        if (current == HunterRank.S && profile.monarchTrialCompleted()) {
            return HunterRank.NATIONAL_LEVEL;
        }
        return current;
    }
}
