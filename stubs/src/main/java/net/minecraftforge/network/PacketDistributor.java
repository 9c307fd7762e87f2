// Stand-in for the loader's PacketDistributor: to one player, or to the server.
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(T target) {
        return new PacketTarget((ServerPlayer) target);
    }

    public PacketTarget noArg() {
        return new PacketTarget(null);
    }

    /** A player to send to, or null for the server. */
    public record PacketTarget(@Nullable ServerPlayer player) {
    }
}
