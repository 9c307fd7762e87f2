// Stand-in for the game's ServerLevel: a level of the server; ticks its entities, posts the player tick
// event, runs natural spawn attempts and holds its saved data and structure starts.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, @Nullable Integer groundTop, Path dataFolder) {
        super(dimension, type, groundTop);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** Posts EntityJoinLevelEvent; the entity stays unless a listener discarded it. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        if (entity.isRemoved()) {
            return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void addPlayer(ServerPlayer player) {
        entities.put(player.getUUID(), player);
    }

    /** A natural spawn of the kind at the position, through the three spawn checks; the mob or null. */
    @Nullable
    public Mob spawnNaturally(EntityType<? extends Mob> type, BlockPos pos) {
        MobSpawnEvent.SpawnPlacementCheck placement = MinecraftForge.EVENT_BUS.post(
                new MobSpawnEvent.SpawnPlacementCheck(type, this, EntitySpawnReason.NATURAL, pos));
        Mob mob = type.create(this, EntitySpawnReason.NATURAL);
        if (placement.getResult() == Result.DENY || mob == null) {
            return null;
        }
        mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        if (MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, this, EntitySpawnReason.NATURAL)).getResult() == Result.DENY
                || MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, this, EntitySpawnReason.NATURAL)).isSpawnCancelled()) {
            return null;
        }
        return addFreshEntity(mob) ? mob : null;
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            entity.tick();
            if (entity instanceof ServerPlayer player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent.Post(player));
            }
        }
    }
}
