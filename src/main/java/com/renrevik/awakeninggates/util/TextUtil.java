/*
 * Builds and sends the mod's [SYSTEM]-prefixed messages, an aqua prefix followed by white text, to
 * chat or the action bar, and sends a title plus subtitle as raw packets.
 */
package com.renrevik.awakeninggates.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

public final class TextUtil {
    private TextUtil() {
    }

    public static MutableComponent system(String message) {
        return Component.literal("[SYSTEM] ")
                .withStyle(ChatFormatting.AQUA)
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE));
    }

    public static void sendSystem(ServerPlayer player, String message) {
        player.sendSystemMessage(system(message));
    }

    public static void sendActionBar(ServerPlayer player, String message) {
        // Passing true shows the message above the hotbar instead of in chat.
        player.displayClientMessage(system(message), true);
    }

    public static void sendSystemTitle(ServerPlayer player, String title, String subtitle) {
        // Timings are in ticks at 20 per second: 10 fade-in, 70 on screen and 20 fade-out, which
        // is 0.5 s, 3.5 s and 1 s.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal(title).withStyle(ChatFormatting.AQUA)
        ));
        // The subtitle carries no [SYSTEM] prefix; callers pass that text as the title instead.
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal(subtitle).withStyle(ChatFormatting.WHITE)
        ));
    }
}
