/*
 * Carries a class choice from client to server, where perform hands it with the sender's profile
 * to ClassManager.trySelectClass.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.util.ClassManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request to choose a class. */
public record SelectClassPacket(HunterClass hunterClass) {

    /**
     * HunterClass travels as its ordinal, so reordering its constants changes what an existing
     * peer decodes.
     */
    public static void encode(SelectClassPacket packet, FriendlyByteBuf buf) {
        buf.writeEnum(packet.hunterClass);
    }

    public static SelectClassPacket decode(FriendlyByteBuf buf) {
        return new SelectClassPacket(buf.readEnum(HunterClass.class));
    }

    /**
     * Work is deferred to the server thread and skipped when there is no sending player; perform's
     * result is not used.
     */
    public static void handle(SelectClassPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            perform(player, packet.hunterClass);
        });
        context.setPacketHandled(true);
    }

    /**
     * Returns trySelectClass's result, or false if the player lacks the hunter capability, in
     * which case ClassManager is never called.
     */
    public static boolean perform(ServerPlayer player, HunterClass hunterClass) {
        return HunterCapability.getOptional(player)
                .map(cap -> ClassManager.trySelectClass(player, cap.getProfile(), hunterClass))
                .orElse(false);
    }
}
