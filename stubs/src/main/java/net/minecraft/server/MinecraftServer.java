// Stand-in for the game's MinecraftServer: a flat overworld plus the dimensions of the mods' data packs,
// ticks, commands, players and saving into one world folder.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.json.JsonFormat;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    public static final Logger LOGGER = LogUtils.getLogger();
    private static final List<String> VANILLA_STRUCTURES = List.of("mineshaft", "mineshaft_mesa", "desert_pyramid",
            "jungle_pyramid", "stronghold", "monument", "mansion", "fortress", "bastion_remnant", "end_city",
            "ancient_city", "trial_chambers", "trail_ruins", "village_plains", "pillager_outpost");

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> permissions = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList;
    private int tickCount;
    private volatile boolean running = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        Registry<Structure> structures = registryAccess.add(Registries.STRUCTURE);
        VANILLA_STRUCTURES.forEach(id -> structures.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), new Structure(id)));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionType(-64, 384), -61, worldDir));
        loadDataPackDimensions();
        levels.values().forEach(ServerLevel::load);
        CompoundTag levelData = NbtIo.readCompressed(worldDir.resolve("level.dat"));
        for (ServerLevel level : levels.values()) {
            level.setGameTime(levelData.getLongOr("GameTime", 0L));
            level.setDayTime(levelData.getLongOr("DayTime", 0L));
        }
        playerList = new PlayerList(this, worldDir.resolve("playerdata"));
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** Every data/NS/dimension/NAME.json of the mods on the class path: a generator without layers is void. */
    private void loadDataPackDimensions() {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/mods.toml"))) {
                Path data = Path.of(url.toURI()).getParent().getParent().resolve("data");
                if (!Files.isDirectory(data)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(data)) {
                    for (Path namespace : files.toList()) {
                        Path dimensions = namespace.resolve("dimension");
                        if (Files.isDirectory(dimensions)) {
                            try (Stream<Path> jsons = Files.list(dimensions)) {
                                jsons.filter(file -> file.toString().endsWith(".json")).forEach(file -> addDimension(data, namespace, file));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addDimension(Path data, Path namespace, Path file) {
        String name = file.getFileName().toString().replace(".json", "");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), name);
        Config dimension = readJson(file);
        ResourceLocation typeId = ResourceLocation.parse(dimension.get("type"));
        Config type = readJson(data.resolve(typeId.getNamespace()).resolve("dimension_type").resolve(typeId.getPath() + ".json"));
        DimensionType dimensionType = new DimensionType(type.<Number>get("min_y").intValue(), type.<Number>get("height").intValue());
        List<?> layers = dimension.getOrElse("generator.settings.layers", List.of());
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        Path folder = worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        levels.put(key, new ServerLevel(this, key, dimensionType, layers.isEmpty() ? null : dimensionType.minY() + layers.size() - 1, folder));
    }

    private static Config readJson(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonFormat.minimalInstance().createParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /**
     * Reads only the map filled by setPermissionLevel, defaulting to 0, where the game consults
     * its operator list.
     */
    public int getProfilePermissions(GameProfile profile) {
        return permissions.getOrDefault(profile.getId(), 0);
    }

    public void setPermissionLevel(UUID player, int level) {
        permissions.put(player, level);
    }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The argument is ignored and only the flag is cleared, whereas the game waits for the server
     * thread to finish when asked to.
     */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    /** One tick: queued tasks, then every level with its entities, then ServerTickEvent.Post. */
    public void tickServer() {
        // No ServerTickEvent.Pre is posted before the tick, unlike the game under Forge, which
        // posts both Pre and Post.
        tickCount++;
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(this));
    }

    /** Saves the players, every level (blocks, mobs, saved data) and the world times. */
    public void saveAll() {
        playerList.saveAll();
        levels.values().forEach(ServerLevel::save);
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("GameTime", overworld().getGameTime());
        levelData.putLong("DayTime", overworld().getDayTime());
        NbtIo.writeCompressed(levelData, worldDir.resolve("level.dat"));
    }

    /** Saves the world, lets every player leave and stops. */
    public void stopServer() {
        running = false;
        saveAll();
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
