/*
 * Carries a shadow index from client to server, where it goes with the sender's profile to
 * ShadowManager.summonShadow.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.shadow.ShadowManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request to summon the shadow at the given index. */
public record SummonShadowPacket(int index) {

    /**
     * Written as a fixed four-byte int. This packet does no range check, so negative or large
     * values reach summonShadow exactly as sent.
     */
    public static void encode(SummonShadowPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.index);
    }

    public static SummonShadowPacket decode(FriendlyByteBuf buf) {
        return new SummonShadowPacket(buf.readInt());
    }

    /**
     * Runs on the server thread; nothing happens without a sending player or a hunter capability.
     */
    public static void handle(SummonShadowPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            HunterCapability.getOptional(player).ifPresent(cap ->
                    ShadowManager.summonShadow(player, cap.getProfile(), packet.index));
        });
        context.setPacketHandled(true);
    }
}
