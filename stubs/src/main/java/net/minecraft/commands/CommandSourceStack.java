// Stand-in for the game's CommandSourceStack: who runs a command, with their permission level.
package net.minecraft.commands;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** An error line: to the player in red, else to the server log. */
    public void sendFailure(Component message) {
        if (player != null) {
            // Rebuilds the message from its plain text, so its own styles are lost; the game
            // appends the message itself under red.
            player.sendSystemMessage(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
        } else {
            MinecraftServer.LOGGER.error(message.getString());
        }
    }
}
