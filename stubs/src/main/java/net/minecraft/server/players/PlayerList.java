// Stand-in for the game's PlayerList: joining, leaving and respawning players, with their data saved
// in <world>/playerdata/<uuid>.dat.
package net.minecraft.server.players;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataDir;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path playerDataDir) {
        this.server = server;
        this.playerDataDir = playerDataDir;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    /** Loads the player's saved data (or puts them at the spawn), adds them and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        player.connection = new ServerGamePacketListenerImpl(connection, player);
        // In this stub data is read here and written by save straight to this file, with none of
        // the LoadFromFile and SaveToFile events Forge posts around player data.
        CompoundTag data = NbtIo.readCompressed(playerDataDir.resolve(player.getUUID() + ".dat"));
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(data.getStringOr("Dimension", "minecraft:overworld"))));
        if (level == null) {
            level = server.overworld();
        }
        player.setLevel(level);
        if (data.contains("Pos")) {
            BlockPos pos = BlockPos.of(data.getLongOr("Pos", 0L));
            player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            player.setGameMode(GameType.valueOf(data.getStringOr("GameMode", "SURVIVAL")));
            player.getInventory().load(data.getListOrEmpty("Inventory"));
            player.deserializeCaps(data.getCompoundOrEmpty("ForgeCaps"));
            data.getCompoundOrEmpty("ForgeData").getAllKeys().forEach(key -> player.getPersistentData().put(key, data.getCompoundOrEmpty("ForgeData").get(key)));
        } else {
            moveToSpawn(player);
        }
        players.add(player);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void moveToSpawn(ServerPlayer player) {
        ServerLevel overworld = server.overworld();
        player.setLevel(overworld);
        // In this stub the spawn is the top of the column at x 0, z 0, unlike the game, which uses
        // the level's stored spawn point.
        BlockPos spawn = overworld.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
    }

    /** Saves the player, posts PlayerLoggedOutEvent and takes them out of the world. */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) {
            return;
        }
        save(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.level().removeEntity(player);
        player.invalidateCaps();
    }

    /** After death: a new player at the spawn, PlayerEvent.Clone with the original, then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer original) {
        original.level().removeEntity(original);
        original.invalidateCaps();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), original.getGameProfile(), original.clientInformation());
        player.connection = new ServerGamePacketListenerImpl(original.connection.getConnection(), player);
        player.setGameMode(original.gameMode());
        // In this stub bed and anchor respawn points are ignored and every respawn goes to the
        // overworld spawn, unlike the game.
        moveToSpawn(player);
        players.set(players.indexOf(original), player);
        player.level().addPlayer(player);
        // In this stub wasDeath is always true, unlike the game, which passes false when a player
        // returns from the End.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, original, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private void save(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        data.putString("Dimension", player.level().dimension().location().toString());
        data.putLong("Pos", player.blockPosition().asLong());
        data.putString("GameMode", player.gameMode().name());
        data.put("Inventory", player.getInventory().save());
        data.put("ForgeCaps", player.serializeCaps());
        data.put("ForgeData", player.getPersistentData().copy());
        NbtIo.writeCompressed(data, playerDataDir.resolve(player.getUUID() + ".dat"));
    }
}
