// Stand-in for the loader's mod loading: reads META-INF/mods.toml, constructs the @Mod class, registers its
// @Mod.EventBusSubscriber classes for this side, loads the common (and client) configs and runs common setup.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    private ModLoader() {
    }

    /** Loads every mod on the class path for the given side; configs live in gameDir/config. Returns the mod ids. */
    public static List<String> load(Path gameDir, Dist dist) {
        FMLEnvironment.dist = dist;
        List<String> modIds = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                Config modsToml;
                try (InputStream in = url.openStream()) {
                    modsToml = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                Path root = Path.of(url.toURI()).getParent().getParent();
                for (Config mod : modsToml.<List<Config>>get("mods")) {
                    String modId = mod.get("modId");
                    loadMod(modId, classesOf(root), dist);
                    modIds.add(modId);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Configs are read only after every mod's common setup has run, where Forge loads common
        // configs before common setup.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, gameDir.resolve("config"));
        if (dist == Dist.CLIENT) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
        }
        return modIds;
    }

    private static void loadMod(String modId, List<Class<?>> classes, Dist dist) {
        BusGroup modBus = new BusGroup();
        // Subscriber classes go on the game bus before the mod class is constructed, where Forge
        // registers them after it builds the mod instance.
        for (Class<?> type : classes) {
            if (subscribes(type, modId, dist)) {
                register(type);
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modId, modBus));
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Common setup and its enqueued work run here, once per mod and before the next mod is
        // constructed, where Forge posts setup after every mod is built and runs enqueued work
        // later on the main thread.
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.enqueuedWork().forEach(Runnable::run);
    }

    /** Whether the class is an event subscriber of the mod on this side. */
    private static boolean subscribes(Class<?> type, String modId, Dist dist) {
        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
        return subscriber != null && subscriber.modid().equals(modId)
                && (subscriber.value().length == 0 || Arrays.asList(subscriber.value()).contains(dist));
    }

    /** Adds every static @SubscribeEvent method of the class to the game bus, by its parameter's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                MinecraftForge.EVENT_BUS.bus((Class) method.getParameterTypes()[0]).addListener(event -> {
                    try {
                        method.invoke(null, event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    private static List<Class<?>> classesOf(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // Not loadable on this side; the loader skips it.
                }
            }
        }
        return classes;
    }
}
