package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request for a fresh copy of the sender's profile, sent when a screen opens. */
public record RequestSystemDataPacket() {

    public static void encode(RequestSystemDataPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestSystemDataPacket decode(FriendlyByteBuf buf) {
        return new RequestSystemDataPacket();
    }

    /**
     * The reply is a SyncHunterDataPacket to the sender, sent on the main thread. A request without
     * a sender is dropped.
     */
    public static void handle(RequestSystemDataPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            HunterCapability.sync(player);
        });
        context.setPacketHandled(true);
    }
}
