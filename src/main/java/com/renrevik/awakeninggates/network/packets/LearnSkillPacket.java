/*
 * Carries a skill to learn from client to server, where perform passes it with the sender's
 * profile to ProgressionManager.learnSkill.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.ProgressionManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request to learn a skill. */
public record LearnSkillPacket(SkillType skill) {

    /**
     * Written as the enum ordinal, so the order of SkillType's constants is part of the wire
     * format.
     */
    public static void encode(LearnSkillPacket packet, FriendlyByteBuf buf) {
        buf.writeEnum(packet.skill);
    }

    public static LearnSkillPacket decode(FriendlyByteBuf buf) {
        return new LearnSkillPacket(buf.readEnum(SkillType.class));
    }

    /**
     * Queues perform onto the server thread and ignores its result; a packet without a sending
     * player does nothing.
     */
    public static void handle(LearnSkillPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            perform(player, packet.skill);
        });
        context.setPacketHandled(true);
    }

    /**
     * Yields learnSkill's result, or false when the player has no hunter capability. No sync is
     * sent from here.
     */
    public static boolean perform(ServerPlayer player, SkillType skill) {
        return HunterCapability.getOptional(player)
                .map(cap -> ProgressionManager.learnSkill(player, cap.getProfile(), skill))
                .orElse(false);
    }
}
