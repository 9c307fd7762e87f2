/*
 * Checks loading and the /ag command dispatcher. It covers reading and rewriting the server config
 * file, the number and ids of registered packets, the number of client key mappings, the profile
 * and awaken commands, and the refusal of operator commands without permission.
 */
package com.renrevik.awakeninggates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.GateActionPacket;
import com.renrevik.awakeninggates.network.packets.SyncHunterDataPacket;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class LoadAndCommandsTest {
    @Test
    void loadReadsConfigFilesAndRegistersPacketsAndClientKeys() throws Exception {
        // maxShadowsBase 3 is in range and shows up as the shadow cap, while gateSpawnChance 5.0
        // is not kept.
        Harness harness = new Harness("[shadows]", "maxShadowsBase = 3", "[gates]", "gateSpawnChance = 5.0");
        assertTrue(harness.run("/ag awaken", "/ag profile").contains("[chat] [SYSTEM] Shadows: 0/3"));
        String written = Files.readString(harness.world.resolve("serverconfig/awakeninggates-server.toml"));
        // After loading, the file on disk holds 0.08 where 5.0 was written.
        assertTrue(written.contains("gateSpawnChance = 0.08"), written);
        harness.stop();

        // The packet and key counts are static registrations made during loading, so they are
        // checked after stop.
        assertEquals(8, AGNetwork.CHANNEL.messages().size());
        assertEquals(0, AGNetwork.CHANNEL.messages().get(SyncHunterDataPacket.class).id());
        assertEquals(7, AGNetwork.CHANNEL.messages().get(GateActionPacket.class).id());
        assertEquals(10, Minecraft.getInstance().keyMappings.size());
    }

    @Test
    void profileAndAwakenThroughTheDispatcher() {
        Harness harness = new Harness();
        // "/ag xp add 0" and the unknown "/ag nothing" should be the two lines that come back as
        // "[error]". The second awaken yields a chat refusal, not an error.
        List<String> shown = harness.run("/ag profile", "/ag awaken", "/ag awaken", "/ag xp add 250", "/ag profile", "/ag xp add 0", "/ag nothing");
        assertTrue(shown.contains("[chat] [SYSTEM] Awakened: false"));
        assertTrue(shown.contains("[subtitle] You have awakened as an E-Rank Hunter."));
        assertTrue(shown.contains("[chat] [SYSTEM] You are already awakened."));
        // 250 XP brings the hunter to Level 3, with 30 of the 180 XP needed for the next level.
        assertTrue(shown.contains("[chat] [SYSTEM] Level: 3 (30/180 XP)"));
        assertEquals(2, shown.stream().filter(line -> line.startsWith("[error]")).count());
        harness.stop();
    }

    @Test
    void operatorCommandsAreRefusedWithoutPermission() {
        Harness harness = new Harness();
        // Dropping the player to permission level 0 makes "/ag awaken" fail before it runs, so the
        // profile stays unawakened.
        harness.game.server.setPermissionLevel(harness.game.player.getUUID(), 0);
        assertTrue(harness.run("/ag awaken").get(0).startsWith("[error]"));
        assertFalse(harness.profile().awakened());
        harness.stop();
    }
}
