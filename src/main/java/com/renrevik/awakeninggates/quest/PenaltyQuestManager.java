/*
 * Punishes a missed daily quest by recording the penalty's game time on the profile and giving the
 * player short debuffs, along with two system messages.
 */
package com.renrevik.awakeninggates.quest;

import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.util.TextUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class PenaltyQuestManager {
    private PenaltyQuestManager() {
    }

    public static void startPenalty(ServerPlayer player, HunterProfile profile) {
        profile.setLastPenaltyTime(player.level().getGameTime());
        // Effect durations are in ticks: 20 * 60 is one minute of Weakness and 20 * 30 is thirty
        // seconds of Slowness, both at amplifier 0.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 60, 0));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 30, 0));
        TextUtil.sendSystem(player, "Penalty Quest started: Survive the System's warning.");
        TextUtil.sendSystem(player, "You feel weaker for a short time because yesterday's Daily Quest was not completed.");
    }
}
