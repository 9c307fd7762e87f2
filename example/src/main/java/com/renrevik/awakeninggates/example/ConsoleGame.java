/*
 * Runs the mod in a console session. The constructor loads mods, key mappings and overlays once
 * per JVM, then startServer builds a server on the world folder and places one player whose
 * connection hands each clientbound packet to show, which prints chat, title and subtitle packets
 * as prefixed lines through out. handle takes one typed line per call, passes it to a helper that
 * acts on the server-side player and reports through out, and turns any RuntimeException into an
 * "[error]" line. restart and die replace the server and player fields, so callers must read them
 * again after those lines.
 */
package com.renrevik.awakeninggates.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoader;

/**
 * Plays the launcher's and the player's part: loads the mod into the stand-in game as a client with an
 * integrated server, joins as "Hunter" and turns typed lines into the player's actions, printing what
 * the player is shown.
 */
public final class ConsoleGame {
    /**
     * The UUID is name-based on a fixed string, so every run and every restart gets the same id,
     * and the permission level and saved player data stay tied to it.
     */
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Hunter".getBytes(StandardCharsets.UTF_8)), "Hunter");
    /**
     * Static, so it is shared by all instances in the JVM: a second ConsoleGame, as the tests
     * create, skips loading mods and registering keys and overlays again.
     */
    private static boolean modsLoaded;

    private final Path worldDir;
    private final int permission;
    private final Consumer<String> out;
    /**
     * One client object serves every instance; startServer swaps its player each time.
     */
    private final Minecraft client = Minecraft.getInstance();
    /**
     * Public and reassigned, by restart for both fields and by die for the player, so readers
     * should fetch them fresh rather than keep old references.
     */
    public MinecraftServer server;
    public ServerPlayer player;

    public ConsoleGame(Path gameDir, Path worldDir, int permission, Consumer<String> out) {
        this.worldDir = worldDir;
        this.permission = permission;
        this.out = out;
        if (!modsLoaded) {
            ModLoader.load(gameDir, Dist.CLIENT);
            client.registerKeyMappings();
            client.registerOverlays();
            modsLoaded = true;
        }
        startServer();
    }

    /**
     * Defaults to world folder run/world and permission 4. Flags come in pairs, e.g. "--world
     * tmp/w --permission 0" sets both; an unknown flag is skipped together with its value, a last
     * flag with no value is ignored by the loop bound, and a non-numeric permission throws out of
     * main.
     */
    public static void main(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        int permission = 4;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--world")) {
                world = Path.of(args[i + 1]);
            } else if (args[i].equals("--permission")) {
                permission = Integer.parseInt(args[i + 1]);
            }
        }
        ConsoleGame game = new ConsoleGame(Path.of("run"), world, permission, System.out::println);
        // Set with -Dawakeninggates.selfTest=true: instead of reading input, this ticks until the
        // server stops itself or reaches tick 2000, and exits with 0 only if it stopped.
        if (Boolean.getBoolean("awakeninggates.selfTest")) {
            try {
                while (game.server.isRunning() && game.server.getTickCount() < 2000) {
                    game.server.tickServer();
                }
            } catch (IllegalStateException e) {
                // The failure text is taken from the exception's cause, not from the exception
                // itself.
                System.out.println("Self-test failed: " + e.getCause().getMessage());
                System.exit(1);
            }
            System.out.println(game.server.isRunning() ? "Self-test did not finish." : "Self-test passed: the server halted.");
            System.exit(game.server.isRunning() ? 1 : 0);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input, when readLine returns null, or when handle returns false
        // after quit; each line is trimmed before it is handled.
        for (String line = in.readLine(); line != null && game.handle(line.trim()); line = in.readLine()) {
            // Each line is one action.
        }
    }

    /**
     * Called by the constructor and by restart. The permission is recorded for the player's id
     * before the player is placed, and the connection's receiver is show, so everything the server
     * sends that player is printed; the client-side player gets the same id and name.
     */
    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.setPermissionLevel(PROFILE.getId(), permission);
        player = new ServerPlayer(server, server.overworld(), PROFILE, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.CLIENTBOUND, this::show), player, CommonListenerCookie.createInitial(PROFILE, false));
        client.player = new LocalPlayer(PROFILE.getId(), PROFILE.getName());
    }

    /** What the client shows the player, a line each. */
    private void show(Object packet) {
        // An overlay message counts as actionbar even when it is red; otherwise red styling on a
        // MutableComponent marks an error. Packets of any other type print nothing.
        if (packet instanceof ClientboundSystemChatPacket chat) {
            boolean error = chat.content() instanceof MutableComponent text && text.styles().contains(ChatFormatting.RED);
            out.accept((chat.overlay() ? "[actionbar] " : error ? "[error] " : "[chat] ") + chat.content().getString());
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            out.accept("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            out.accept("[subtitle] " + subtitle.text().getString());
        }
    }

    /** Runs one typed line; false once the player quits. */
    public boolean handle(String line) {
        // After trimming, an empty line splits to one empty word and hits the empty case. Missing
        // arguments or bad numbers throw inside the switch and end up as an "[error]" line with
        // the exception text, and the session goes on.
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                // Without a count one tick runs; attack defaults to 6 damage.
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "spawn" -> spawn(words);
                case "attack" -> attack(words.length > 1 ? Float.parseFloat(words[1]) : 6.0F);
                case "mine" -> mine(pos(words));
                case "place" -> place(pos(words));
                case "use" -> use(pos(words));
                // The two numbers are relative x and z offsets; the height is kept.
                case "walk" -> player.teleportTo(player.getX() + Double.parseDouble(words[1]), player.getY(), player.getZ() + Double.parseDouble(words[2]));
                case "structure" -> structure(ResourceLocation.parse(words[1]));
                // Only the first character is used, upper-cased, so "key r" and "key R" both press
                // R.
                case "key" -> client.pressKey(Character.toUpperCase(words[1].charAt(0)));
                case "click" -> click(words);
                case "screen" -> screen();
                case "status" -> status();
                case "die" -> die();
                case "restart" -> {
                    // A new server is built over the same world folder, so only what that folder
                    // keeps survives.
                    server.stopServer();
                    startServer();
                    out.accept("Server restarted.");
                }
                case "quit" -> {
                    server.stopServer();
                    return false;
                }
                default -> {
                    if (line.startsWith("/")) {
                        // The whole line, slash included, runs as the player's own command, so the
                        // player's permission level decides what is allowed.
                        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                    } else {
                        out.accept("[error] Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.accept("[error] " + e);
        }
        return true;
    }

    private void tick(int count) {
        // Stops early once a tick shuts the server down, so a large count on a halted server does
        // nothing.
        for (int i = 0; i < count && server.isRunning(); i++) {
            server.tickServer();
        }
    }

    private static BlockPos pos(String[] words) {
        // Reads x, y and z from the three words after the action name.
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    @SuppressWarnings("unchecked")
    private void spawn(String[] words) {
        // The looked-up type is cast to a Mob type without a check; an unknown id gives null and
        // the spawn is refused.
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) EntityType.BY_ID.get(ResourceLocation.parse(words[1]));
        // Offsets are read only when both are given: "spawn zombie 5 -1" uses (5, -1), while
        // "spawn zombie" and "spawn zombie 5" both use the default of 2 blocks along x.
        int dx = words.length > 3 ? Integer.parseInt(words[2]) : 2;
        int dz = words.length > 3 ? Integer.parseInt(words[3]) : 0;
        Mob mob = type == null ? null : player.level().spawnNaturally(type, player.blockPosition().offset(dx, 0, dz));
        out.accept(mob == null ? "Spawn of " + words[1] + " refused." : "Spawned " + mob.getName().getString() + " at " + mob.blockPosition().toShortString() + ".");
    }

    private void attack(float damage) {
        ServerLevel level = player.level();
        // Picks the living Mob nearest the player, by squared distance, within the player's box
        // widened by 32 blocks each way; entities that are not Mobs are never targeted.
        LivingEntity target = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32), Mob::isAlive).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (target == null) {
            out.accept("Nothing to attack.");
            return;
        }
        // Health is read before and after, so the line shows the damage actually taken, which can
        // differ from the requested amount, e.g. "Hit Zombie: 20.0 -> 14.8".
        float before = target.getHealth();
        target.hurtServer(level, player.damageSources().playerAttack(player), damage);
        out.accept("Hit " + target.getName().getString() + ": " + before + " -> " + target.getHealth() + (target.isAlive() ? "" : " (killed)"));
    }

    private void mine(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        // The break event is posted before the block is touched, and a cancelled event leaves it
        // in place; air is never mined even if the event passes.
        BlockEvent.BreakEvent event = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player));
        if (event.isCanceled() || state.isAir()) {
            out.accept("The block stays: " + state + ".");
        } else {
            // Flag 3 both notifies neighbours and sends the change to clients.
            player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            out.accept("Mined " + state + ".");
        }
    }

    private void place(BlockPos pos) {
        // The old state is captured first so that a cancelled place can put it back.
        BlockSnapshot snapshot = new BlockSnapshot(player.level(), pos, player.level().getBlockState(pos));
        // Stone is set before the event is posted, so listeners see the placed block; the event
        // then decides whether it stays.
        player.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, Blocks.STONE.defaultBlockState(), player)).isCanceled()) {
            snapshot.restore(true, false);
        } else if (!player.isCreative()) {
            // The stone comes from the inventory when it holds some.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                // Only the first non-empty stone stack loses one; with no stone in the inventory
                // the block is still placed.
                if (!stack.isEmpty() && stack.is(Items.STONE)) {
                    stack.setCount(stack.getCount() - 1);
                    break;
                }
            }
        }
        // Reports the state actually at the position, so a restored block shows its old state.
        out.accept("Block at " + pos.toShortString() + ": " + player.level().getBlockState(pos) + ".");
    }

    private void use(BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        // Only the event's use-block result is checked; nothing beyond posting the event is done
        // to the block.
        out.accept(event.getUseBlock() == Result.DENY ? "Use refused." : "Used " + player.level().getBlockState(pos) + ".");
    }

    private void structure(ResourceLocation id) {
        // An id missing from the structure registry is reported as an error line instead of
        // throwing.
        server.registryAccess().<Structure>lookupOrThrow(Registries.STRUCTURE).get(id).ifPresentOrElse(holder -> {
            player.level().getChunkSource().getGenerator().addStructureStart(player.blockPosition(), holder);
            out.accept("Placed " + id + " at " + player.blockPosition().toShortString() + ".");
        }, () -> out.accept("[error] Unknown structure " + id));
    }

    private void click(String[] words) {
        // A trailing number picks the nth match only when a label word comes before it: "click
        // Learn 2" presses the second Learn button, while "click 2" looks for a button labelled 2.
        // Labels may contain spaces, as in "click Job Trial".
        boolean numbered = words.length > 2 && words[words.length - 1].matches("\\d+");
        int nth = numbered ? Integer.parseInt(words[words.length - 1]) : 1;
        String label = String.join(" ", Arrays.copyOfRange(words, 1, numbered ? words.length - 1 : words.length));
        // Matching is on the exact displayed text; with no open screen there are no matches.
        List<Button> matches = client.screen == null ? List.of()
                : client.screen.buttons().stream().filter(button -> button.getMessage().getString().equals(label)).toList();
        if (matches.size() < nth) {
            out.accept("[error] No button " + label);
            return;
        }
        Button button = matches.get(nth - 1);
        // The report comes before onPress, which is called whether or not the button is active.
        out.accept(button.active ? "Pressed " + label + "." : "Button " + label + " is inactive.");
        button.onPress();
    }

    private void screen() {
        // With no screen open the frame's texts are the HUD; each text and each button is indented
        // two spaces, and inactive buttons are marked.
        out.accept(client.screen == null ? "[HUD]" : "[screen] " + client.screen.getTitle().getString());
        client.renderFrame().texts().forEach(text -> out.accept("  " + text));
        if (client.screen != null) {
            client.screen.buttons().forEach(button -> out.accept("  button " + button.getMessage().getString() + (button.active ? "" : " (inactive)")));
        }
    }

    private void status() {
        out.accept("Position " + player.blockPosition().toShortString() + " in " + player.level().dimension().location()
                + ", health " + player.getHealth() + "/" + player.getMaxHealth() + ", mode " + player.gameMode());
        player.getActiveEffects().forEach(effect -> out.accept("Effect " + effect));
        player.bossBars.forEach(bar -> out.accept("Boss bar " + bar));
        // Only non-empty slots are listed, each with its index.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                out.accept("Slot " + slot + ": " + stack);
            }
        }
    }

    private void die() {
        // Maximum damage makes sure the hit kills; respawn returns a new player object, which
        // replaces the field so that later lines act on it.
        player.hurtServer(player.level(), player.damageSources().generic(), Float.MAX_VALUE);
        player = server.getPlayerList().respawn(player);
        out.accept("You died and respawned at " + player.blockPosition().toShortString() + ".");
    }
}
