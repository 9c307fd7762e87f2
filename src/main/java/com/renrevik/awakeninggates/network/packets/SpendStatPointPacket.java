/*
 * Carries a stat choice from client to server, where perform passes it with the sender's profile
 * to ProgressionManager.spendStatPoint.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterStat;
import com.renrevik.awakeninggates.util.ProgressionManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request to spend one stat point. */
public record SpendStatPointPacket(HunterStat stat) {

    /**
     * Ordinal encoding ties the wire format to the order of HunterStat's constants.
     */
    public static void encode(SpendStatPointPacket packet, FriendlyByteBuf buf) {
        buf.writeEnum(packet.stat);
    }

    public static SpendStatPointPacket decode(FriendlyByteBuf buf) {
        return new SpendStatPointPacket(buf.readEnum(HunterStat.class));
    }

    /**
     * Queued onto the server thread; a missing sender ends the work early, and perform's boolean
     * is dropped.
     */
    public static void handle(SpendStatPointPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            perform(player, packet.stat);
        });
        context.setPacketHandled(true);
    }

    /**
     * Returns false when no hunter capability is attached; otherwise returns whatever
     * spendStatPoint returns.
     */
    public static boolean perform(ServerPlayer player, HunterStat stat) {
        return HunterCapability.getOptional(player)
                .map(cap -> ProgressionManager.spendStatPoint(player, cap.getProfile(), stat))
                .orElse(false);
    }
}
