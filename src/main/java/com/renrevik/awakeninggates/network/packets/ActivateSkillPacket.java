/*
 * Carries a skill choice from client to server, where it is handed to SkillManager.tryActivate
 * with the sender's hunter profile on the server thread.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.skill.SkillManager;
import com.renrevik.awakeninggates.skill.SkillType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request to cast a skill. */
public record ActivateSkillPacket(SkillType skill) {

    /**
     * writeEnum sends the constant's ordinal, so reordering SkillType changes what an existing
     * peer reads.
     */
    public static void encode(ActivateSkillPacket packet, FriendlyByteBuf buf) {
        buf.writeEnum(packet.skill);
    }

    public static ActivateSkillPacket decode(FriendlyByteBuf buf) {
        return new ActivateSkillPacket(buf.readEnum(SkillType.class));
    }

    /**
     * Work is queued onto the server thread. Packets with no sending player, or from a player
     * lacking the capability, are dropped silently. The handled flag is set at once, before the
     * queued work runs.
     */
    public static void handle(ActivateSkillPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            HunterCapability.getOptional(player).ifPresent(cap ->
                    SkillManager.tryActivate(player, cap.getProfile(), packet.skill));
        });
        context.setPacketHandled(true);
    }
}
