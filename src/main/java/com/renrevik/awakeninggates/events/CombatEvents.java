/*
 * Adjusts damage during LivingHurtEvent in two ways. Hits from shadow entities on players or on
 * non-Enemy targets are reduced to zero and nothing else happens. Hits from awakened server
 * players on Enemy mobs get extra damage from the strength stat, plus a chance of a flat crit
 * bonus from the sense stat.
 */
package com.renrevik.awakeninggates.events;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.shadow.ShadowManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID)
public final class CombatEvents {
    private CombatEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Shadows never harm players or non-hostile targets
        if (event.getSource().getEntity() instanceof LivingEntity attacker && ShadowManager.isShadowEntity(attacker)
                && (!(event.getEntity() instanceof Enemy) || event.getEntity() instanceof ServerPlayer)) {
            // Returning here also skips the player bonus below, so a zeroed shadow hit is never
            // raised again.
            event.setAmount(0.0F);
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        HunterCapability.getOptional(player).ifPresent(cap -> {
            HunterProfile profile = cap.getProfile();
            if (!profile.awakened()) return;
            // Example: strength 6 adds (6-1)*0.1 = 0.5 damage, and sense 21 gives a crit chance of
            // 20*0.002 = 0.04. The crit chance reaches its 0.1 cap at sense 51, and a crit adds
            // 1.0 on top of the strength bonus.
            float bonus = Math.max(0, profile.stats().strength() - 1) * 0.1F;
            float critChance = Math.min(0.1F, Math.max(0, profile.stats().sense() - 1) * 0.002F);
            if (player.getRandom().nextFloat() < critChance) {
                bonus += 1.0F;
            }
            event.setAmount(event.getAmount() + bonus);
        });
    }
}
