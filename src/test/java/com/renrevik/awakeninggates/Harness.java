package com.renrevik.awakeninggates;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.example.ConsoleGame;

import net.minecraft.client.Minecraft;

/** Starts the stand-in game as the console does, in a temporary folder, and records what the player is shown. */
final class Harness {
    final Path world;
    final List<String> shown = new ArrayList<>();
    final ConsoleGame game;

    /** serverConfig lines (e.g. "[shadows]", "maxShadowsBase = 3") go into the world's server config file first. */
    Harness(String... serverConfig) {
        try {
            world = Files.createTempDirectory("ag-world");
            if (serverConfig.length > 0) {
                Files.createDirectories(world.resolve("serverconfig"));
                Files.write(world.resolve("serverconfig/awakeninggates-server.toml"), List.of(serverConfig));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Minecraft.getInstance().setScreen(null);
        game = new ConsoleGame(world.getParent().resolve("ag-game"), world, 4, shown::add);
    }

    /** Runs the lines and returns what they showed. */
    List<String> run(String... lines) {
        int from = shown.size();
        for (String line : lines) {
            game.handle(line);
        }
        return List.copyOf(shown.subList(from, shown.size()));
    }

    HunterProfile profile() {
        return HunterCapability.getOptional(game.player).map(data -> data.getProfile()).orElseThrow(IllegalStateException::new);
    }

    void stop() {
        game.handle("quit");
    }
}
