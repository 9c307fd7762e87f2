// Stand-in for the loader's MobSpawnEvent: the three checks of a spawn attempt.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.Result;

public abstract class MobSpawnEvent {
    private final Level level;
    private final EntitySpawnReason spawnReason;
    private Result result = Result.DEFAULT;

    protected MobSpawnEvent(Level level, EntitySpawnReason spawnReason) {
        this.level = level;
        this.spawnReason = spawnReason;
    }

    public Level getLevel() {
        return level;
    }

    public EntitySpawnReason getSpawnReason() {
        return spawnReason;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /** May the kind spawn at this position at all. */
    public static class SpawnPlacementCheck extends MobSpawnEvent {
        private final EntityType<?> entityType;
        private final BlockPos pos;

        public SpawnPlacementCheck(EntityType<?> entityType, Level level, EntitySpawnReason spawnReason, BlockPos pos) {
            super(level, spawnReason);
            this.entityType = entityType;
            this.pos = pos;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public BlockPos getPos() {
            return pos;
        }
    }

    /** May this mob spawn where it stands. */
    public static class PositionCheck extends MobSpawnEvent {
        /**
         * Forge's PositionCheck also gives the spawner, if any, which this stub omits.
         */
        private final Mob mob;

        public PositionCheck(Mob mob, Level level, EntitySpawnReason spawnReason) {
            super(level, spawnReason);
            this.mob = mob;
        }

        public Mob getEntity() {
            return mob;
        }
    }

    /** Last chance to cancel the spawn before the mob joins the level. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        /**
         * Forge's FinalizeSpawn also carries the difficulty and spawn data, which this stub omits.
         */
        private final Mob mob;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, Level level, EntitySpawnReason spawnReason) {
            super(level, spawnReason);
            this.mob = mob;
        }

        public Mob getEntity() {
            return mob;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }

        public void setSpawnCancelled(boolean spawnCancelled) {
            this.spawnCancelled = spawnCancelled;
        }
    }
}
