// Stand-in for the game's ServerLevel: a level of the server; ticks its entities, posts the player tick
// event, runs natural spawn attempts, holds its saved data and structure starts, and saves its changed
// blocks and mobs.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, @Nullable Integer groundTop, Path folder) {
        super(dimension, type, groundTop);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    /** Loads the changed blocks and the mobs from <folder>/region.dat. */
    public void load() {
        // In this stub all changed blocks and mobs share one compressed region.dat, unlike the
        // game, which keeps chunks in region files.
        CompoundTag tag = NbtIo.readCompressed(folder.resolve("region.dat"));
        for (Tag block : tag.getListOrEmpty("Blocks")) {
            CompoundTag entry = (CompoundTag) block;
            blocks.put(BlockPos.of(entry.getLongOr("Pos", 0L)), Block.BY_ID.get(ResourceLocation.parse(entry.getStringOr("Id", "air"))).defaultBlockState());
        }
        for (Tag entity : tag.getListOrEmpty("Mobs")) {
            Mob mob = Mob.load(this, (CompoundTag) entity);
            if (mob != null) {
                addFreshEntity(mob);
            }
        }
    }

    /** Saves the changed blocks, the mobs and the saved data. */
    public void save() {
        CompoundTag tag = new CompoundTag();
        ListTag blockList = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos.asLong());
            entry.putString("Id", state.getBlock().id().toString());
            blockList.add(entry);
        });
        tag.put("Blocks", blockList);
        ListTag mobs = new ListTag();
        entities.values().stream().filter(Mob.class::isInstance).forEach(entity -> mobs.add(((Mob) entity).save()));
        tag.put("Mobs", mobs);
        NbtIo.writeCompressed(tag, folder.resolve("region.dat"));
        dataStorage.saveAndJoin();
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
        // In this stub no EntityJoinLevelEvent is posted for players, unlike addFreshEntity here
        // and unlike Forge, which posts it for players too.
        entities.put(player.getUUID(), player);
    }

    /** A natural spawn of the kind at the position, through the three spawn checks; the mob or null. */
    @Nullable
    public Mob spawnNaturally(EntityType<? extends Mob> type, BlockPos pos) {
        // This method exists only in the stub; in the game, natural spawning is run by
        // NaturalSpawner, not by a ServerLevel method.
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
        // In this stub day time always advances, with no check of the daylight game rule the game
        // applies.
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
