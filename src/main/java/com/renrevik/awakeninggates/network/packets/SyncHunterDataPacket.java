/*
 * Carries a hunter profile as NBT from server to client, where the tag is handed to
 * AGClient.handleHunterSync.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.data.HunterProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Server -> client: the authoritative profile for the receiving player. */
public record SyncHunterDataPacket(CompoundTag profileTag) {

    /**
     * Serializes the profile with toNbt when the packet is built; the packet carries that tag, not
     * the profile.
     */
    public SyncHunterDataPacket(HunterProfile profile) {
        this(profile.toNbt());
    }

    public static void encode(SyncHunterDataPacket packet, FriendlyByteBuf buf) {
        buf.writeNbt(packet.profileTag);
    }

    public static SyncHunterDataPacket decode(FriendlyByteBuf buf) {
        // readNbt can return null, so it is swapped for an empty CompoundTag and the handler never
        // sees null.
        CompoundTag tag = buf.readNbt();
        return new SyncHunterDataPacket(tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SyncHunterDataPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            // The distribution check keeps the client-only AGClient call from running on a
            // dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                AGClient.handleHunterSync(packet.profileTag);
            }
        });
        context.setPacketHandled(true);
    }
}
