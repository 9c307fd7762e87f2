// Stand-in for the loader's ConfigTracker: the registered configs, loaded per type from a folder.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void track(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return configs;
    }

    public void loadConfigs(ModConfig.Type type, Path folder) {
        configs.stream().filter(config -> config.type() == type)
                .forEach(config -> config.spec().load(folder.resolve(config.fileName())));
    }
}
