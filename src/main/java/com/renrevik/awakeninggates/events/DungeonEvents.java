/*
 * Keeps the dungeon dimension limited to mobs the mod places there. Natural spawn placement is
 * denied outright, the position check is denied and spawn finalization is cancelled for any reason
 * except MOB_SUMMONED, and any mob that still joins is discarded unless it is a dungeon or shadow
 * entity. In every dimension, it also clears item drops and sets experience to zero for dungeon
 * and shadow entities. Death handling is passed on to DungeonManager.
 */
package com.renrevik.awakeninggates.events;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.shadow.ShadowManager;
import com.renrevik.awakeninggates.world.AGDimensions;
import com.renrevik.awakeninggates.world.DungeonManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID)
public final class DungeonEvents {
    private DungeonEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // All death logic lives in DungeonManager; this class only forwards the event.
        DungeonManager.handleLivingDeath(event);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // This check does not look at the dimension, so a shadow killed anywhere drops nothing.
        if (DungeonManager.isDungeonEntity(event.getEntity()) || ShadowManager.isShadowEntity(event.getEntity())) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (DungeonManager.isDungeonEntity(event.getEntity()) || ShadowManager.isShadowEntity(event.getEntity())) {
            event.setDroppedExperience(0);
        }
    }

    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // Unlike the two checks below, this denies every placement check in the dungeon with no
        // MOB_SUMMONED exception.
        if (event.getLevel() instanceof ServerLevel level && level.dimension().equals(AGDimensions.DUNGEON)) {
            event.setResult(Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onSpawnPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (event.getLevel() instanceof ServerLevel level && level.dimension().equals(AGDimensions.DUNGEON)
                && event.getSpawnReason() != EntitySpawnReason.MOB_SUMMONED) {
            event.setResult(Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getLevel() instanceof ServerLevel level && level.dimension().equals(AGDimensions.DUNGEON)
                && event.getSpawnReason() != EntitySpawnReason.MOB_SUMMONED) {
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client levels and other dimensions are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.dimension().equals(AGDimensions.DUNGEON)) {
            return;
        }
        // Only dungeon-spawned mobs and shadows may exist in the dungeon dimension
        if (event.getEntity() instanceof Mob mob && !DungeonManager.isDungeonEntity(mob) && !ShadowManager.isShadowEntity(mob)) {
            // This catches mobs that enter the dungeon level without passing through the spawn
            // checks above.
            mob.discard();
        }
    }
}
