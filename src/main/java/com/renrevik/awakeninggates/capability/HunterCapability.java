/*
 * Single access point for a player's hunter data and for pushing it to the client. getOptional
 * prefers the Forge capability. Only when it is missing and the JVM system property
 * awakeninggates.selfTest is true does it fall back to a UUID-keyed map filled by
 * ensureSelfTestData and emptied by clearSelfTestData. sync builds its packet from whichever
 * source getOptional returns, so self-test players are synced the same way.
 */
package com.renrevik.awakeninggates.capability;

import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.SyncHunterDataPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.LazyOptional;

public final class HunterCapability {
    public static final Capability<IHunterData> HUNTER_DATA = CapabilityManager.get(new CapabilityToken<>() {
    });
    private static final String SELF_TEST_PROPERTY = "awakeninggates.selfTest";
    /**
     * A concurrent map so it can be touched from more than one thread; entries stay until
     * clearSelfTestData removes them.
     */
    private static final Map<UUID, IHunterData> SELF_TEST_DATA = new ConcurrentHashMap<>();

    private HunterCapability() {
    }

    public static LazyOptional<IHunterData> getOptional(Player player) {
        LazyOptional<IHunterData> capability = player.getCapability(HUNTER_DATA);
        // Boolean.getBoolean reads a system property and is true only when its value is true,
        // ignoring case.
        if (!capability.isPresent() && Boolean.getBoolean(SELF_TEST_PROPERTY)) {
            IHunterData selfTestData = SELF_TEST_DATA.get(player.getUUID());
            // A player with no map entry gets an empty optional, the same as having no capability.
            return selfTestData == null ? LazyOptional.empty() : LazyOptional.of(() -> selfTestData);
        }
        return capability;
    }

    public static void sync(ServerPlayer player) {
        // Sends nothing when the player has no data.
        getOptional(player).ifPresent(data -> AGNetwork.sendToPlayer(new SyncHunterDataPacket(data.getProfile()), player));
    }

    public static void ensureSelfTestData(ServerPlayer player) {
        if (!Boolean.getBoolean(SELF_TEST_PROPERTY)) {
            return;
        }
        // computeIfAbsent keeps an existing entry, so a second call does not reset the data.
        SELF_TEST_DATA.computeIfAbsent(player.getUUID(), ignored -> new HunterData());
    }

    public static void clearSelfTestData(UUID playerId) {
        // Removes regardless of the property, so cleanup still works after it is switched off.
        SELF_TEST_DATA.remove(playerId);
    }
}
