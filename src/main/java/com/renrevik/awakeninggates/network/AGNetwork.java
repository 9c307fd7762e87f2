/*
 * Builds the mod's one Forge SimpleChannel, registers every packet type on it, and offers two send
 * helpers, one for server-to-client and one for client-to-server traffic. register gives each
 * packet an id from the packetId counter, so ids follow call order: SyncHunterDataPacket gets 0,
 * ActivateSkillPacket gets 1, and so on up to GateActionPacket at 7. Both sides must run register
 * before any packet is sent. They must also register the same types in the same order, or an id
 * will decode as the wrong class.
 */
package com.renrevik.awakeninggates.network;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.network.packets.ActivateSkillPacket;
import com.renrevik.awakeninggates.network.packets.GateActionPacket;
import com.renrevik.awakeninggates.network.packets.LearnSkillPacket;
import com.renrevik.awakeninggates.network.packets.RequestSystemDataPacket;
import com.renrevik.awakeninggates.network.packets.SelectClassPacket;
import com.renrevik.awakeninggates.network.packets.SpendStatPointPacket;
import com.renrevik.awakeninggates.network.packets.SummonShadowPacket;
import com.renrevik.awakeninggates.network.packets.SyncHunterDataPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/** Single registration point for every network packet in the mod. */
public final class AGNetwork {

    private AGNetwork() {}

    /**
     * Both sides must report exactly this value or the channel refuses the connection; raise it
     * whenever packet ids, order or wire formats change.
     */
    private static final int PROTOCOL_VERSION = 3;
    /**
     * Counter behind nextId; it is never reset, so a second register call would hand out ids from
     * 8 onward.
     */
    private static int packetId = 0;

    /**
     * The channel is named after the mod id with path "main". Because both version tests are
     * exact, a client and server built with different PROTOCOL_VERSION values cannot talk over it.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "main"))
            .networkProtocolVersion(PROTOCOL_VERSION)
            .clientAcceptedVersions(Channel.VersionTest.exact(PROTOCOL_VERSION))
            .serverAcceptedVersions(Channel.VersionTest.exact(PROTOCOL_VERSION))
            .simpleChannel();

    /**
     * Must run once during mod setup. The order of the blocks below fixes each packet's id, so
     * append new packets at the end to keep existing ids stable.
     */
    public static void register() {
        // This is the only PLAY_TO_CLIENT packet; the others are PLAY_TO_SERVER, so their handlers
        // read the sending player from the context.
        CHANNEL.messageBuilder(SyncHunterDataPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncHunterDataPacket::encode)
                .decoder(SyncHunterDataPacket::decode)
                .consumerMainThread(SyncHunterDataPacket::handle)
                .add();
        CHANNEL.messageBuilder(ActivateSkillPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ActivateSkillPacket::encode)
                .decoder(ActivateSkillPacket::decode)
                .consumerMainThread(ActivateSkillPacket::handle)
                .add();
        CHANNEL.messageBuilder(RequestSystemDataPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestSystemDataPacket::encode)
                .decoder(RequestSystemDataPacket::decode)
                .consumerMainThread(RequestSystemDataPacket::handle)
                .add();
        CHANNEL.messageBuilder(SelectClassPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(SelectClassPacket::encode)
                .decoder(SelectClassPacket::decode)
                .consumerMainThread(SelectClassPacket::handle)
                .add();
        CHANNEL.messageBuilder(SummonShadowPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(SummonShadowPacket::encode)
                .decoder(SummonShadowPacket::decode)
                .consumerMainThread(SummonShadowPacket::handle)
                .add();
        CHANNEL.messageBuilder(SpendStatPointPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(SpendStatPointPacket::encode)
                .decoder(SpendStatPointPacket::decode)
                .consumerMainThread(SpendStatPointPacket::handle)
                .add();
        CHANNEL.messageBuilder(LearnSkillPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(LearnSkillPacket::encode)
                .decoder(LearnSkillPacket::decode)
                .consumerMainThread(LearnSkillPacket::handle)
                .add();
        CHANNEL.messageBuilder(GateActionPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(GateActionPacket::encode)
                .decoder(GateActionPacket::decode)
                .consumerMainThread(GateActionPacket::handle)
                .add();
    }

    /**
     * packet must be an instance of a class registered above with PLAY_TO_CLIENT direction;
     * PacketDistributor.PLAYER delivers it to this one player's connection.
     */
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        CHANNEL.send(packet, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Called on the client to send a PLAY_TO_SERVER packet to the connected server.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.send(packet, PacketDistributor.SERVER.noArg());
    }

    /**
     * Post-increment returns the current value before bumping it, so the first call yields 0.
     */
    private static int nextId() {
        return packetId++;
    }
}
