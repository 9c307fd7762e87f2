/*
 * Drives a console game through Harness to test gates and dungeons from end to end. Each test
 * feeds it scripted lines, either slash commands or console actions such as "tick N", "walk dx
 * dz", "attack N", "spawn", "mine", "place" and "restart". It then checks the lines the player was
 * shown, the player's inventory and dimension, and the world's saved gate data. Each test builds
 * its own Harness, so it gets a new temporary world folder and, optionally, its own server config
 * lines. Shown lines carry a channel prefix such as "[chat]", "[actionbar]" or "[subtitle]", and
 * most assertions match whole lines, so any change in message wording fails them.
 */
package com.renrevik.awakeninggates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import com.renrevik.awakeninggates.data.GateInstance;
import com.renrevik.awakeninggates.world.AGDimensions;
import com.renrevik.awakeninggates.world.AGWorldSavedData;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

class GatesAndDungeonsTest {
    /**
     * Lists every non-empty slot in slot order as ItemStack text such as "1x Gate Compass". Empty
     * slots are dropped, so equality checks compare only the items held, but the comparison still
     * depends on slot order.
     */
    private static List<String> inventory(Harness harness) {
        return IntStream.range(0, harness.game.player.getInventory().getContainerSize()).mapToObj(harness.game.player.getInventory()::getItem)
                .filter(stack -> !stack.isEmpty()).map(ItemStack::toString).toList();
    }

    private static String dimension(Harness harness) {
        // Reads the dimension id fresh on each call, for example "minecraft:overworld" or
        // "awakeninggates:dungeon", because entering or leaving a gate moves the player to another
        // level.
        return harness.game.player.level().dimension().location().toString();
    }

    @Test
    void redGateIsLiftedToARankAndGivesACompassPointingAtIt() {
        Harness harness = new Harness();
        // A Red Gate asked for at C is opened at A-Rank, as the actionbar line shows. "spawn Q"
        // and "red Q" are invalid ranks, and each must produce its own refusal line in place of a
        // gate or an exception. The monument structure supplies the "Ocean Monument" name in the
        // gate's title.
        List<String> shown = harness.run("/ag awaken", "structure minecraft:monument", "/ag gate red C", "/ag gate status", "/ag gate spawn Q", "/ag gate red Q");
        assertTrue(shown.contains("[subtitle] Red Gate detected nearby."));
        assertTrue(shown.contains("[actionbar] [SYSTEM] A-Rank Ocean Monument. Objective: Clear the Red Gate before it breaks."));
        assertTrue(shown.contains("[chat] [SYSTEM] Nearest Gate: Red Gate A-Rank at 0, -60, 0"));
        assertTrue(shown.contains("[chat] [SYSTEM] Time limit: 05:00"));
        assertTrue(shown.contains("[chat] [SYSTEM] Unknown Gate rank. Use E, D, C, B, A, or S."));
        assertTrue(shown.contains("[chat] [SYSTEM] Unknown Red Gate rank. Use A or S."));
        // The Gate Compass must land in the first slot.
        ItemStack compass = harness.game.player.getInventory().getItem(0);
        assertEquals("1x Gate Compass", compass.toString());
        // The compass's lodestone target must be present and equal the overworld position that
        // status reports, 0, -60, 0.
        assertEquals(GlobalPos.of(Level.OVERWORLD, new BlockPos(0, -60, 0)), compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow());
        harness.stop();
    }

    @Test
    void automaticGateOpensNearAStructureOnlyForAnAwakenedPlayer() {
        // A spawn chance of 1.0 makes a scan open a gate whenever one is allowed, and the 100-tick
        // interval lets a single "tick 100" reach a scan.
        Harness harness = new Harness("[gates]", "gateSpawnChance = 1.0", "gateScanIntervalTicks = 100");
        // Before awakening, a scan next to a mineshaft must show no "Gate detected" line at all.
        assertFalse(harness.run("structure minecraft:mineshaft", "tick 100").stream().anyMatch(line -> line.contains("Gate detected")));
        // After awakening, the next scan opens an E-Rank gate at the mineshaft and hands over a
        // compass, which is the only item the player then holds.
        List<String> shown = harness.run("/ag awaken", "tick 100", "/ag gate status");
        assertTrue(shown.contains("[actionbar] [SYSTEM] E-Rank Mineshaft. Objective: Clear the dungeon."));
        assertTrue(shown.contains("[chat] [SYSTEM] Structure: Mineshaft"));
        assertEquals(List.of("1x Gate Compass"), inventory(harness));
        harness.stop();
    }

    @Test
    void standingInsideAGateActivatesItAndAnnouncesItOnce() {
        Harness harness = new Harness();
        // A freshly spawned gate starts as DISCOVERED.
        assertTrue(harness.run("/ag awaken", "/ag gate spawn E", "/ag gate status").contains("[chat] [SYSTEM] State: DISCOVERED"));
        // Sixty ticks spent standing in the gate turn it ACTIVE. The subtitle must appear exactly
        // once over those ticks, so the announcement is not repeated on later ticks.
        List<String> shown = harness.run("tick 60", "/ag gate status");
        assertTrue(shown.contains("[chat] [SYSTEM] State: ACTIVE"));
        assertEquals(1, shown.stream().filter(line -> line.equals("[subtitle] Gate detected nearby.")).count());
        harness.stop();
    }

    @Test
    void worldAndPlayerGateLimitsRefuseNewGates() {
        Harness world = new Harness("[gates]", "maxActiveGatesPerWorld = 1");
        // With a world limit of 1, the first spawn succeeds and the second is refused with the
        // world-limit message.
        assertTrue(world.run("/ag gate spawn E", "/ag gate spawn E").contains("[chat] [SYSTEM] Cannot spawn Gate. The world active Gate limit was reached."));
        world.stop();
        Harness player = new Harness("[gates]", "maxActiveGatesPerPlayer = 1");
        // With a per-player limit of 1, the Red Gate request is refused, and the saved data still
        // counts one open gate, so a refused request leaves nothing behind.
        assertTrue(player.run("/ag gate spawn E", "/ag gate red A").contains("[chat] [SYSTEM] Cannot start Red Gate. Your active Gate limit was reached."));
        assertEquals(1, AGWorldSavedData.get(player.game.server.overworld()).openGateCount());
        player.stop();
    }

    @Test
    void dungeonRunFromEntryToBossClearPaysRewardsAndReturnsThePlayer() {
        Harness harness = new Harness();
        // Entering the gate moves the player into the mod's dungeon dimension.
        harness.run("/ag awaken", "/ag gate spawn E", "/ag gate enter");
        assertEquals("awakeninggates:dungeon", dimension(harness));
        List<String> shown = harness.run("tick 40", "/ag gate status");
        // After 40 ticks the E-Rank dungeon announces its target of 4 mobs with an eight-minute
        // limit.
        assertTrue(shown.contains("[actionbar] [SYSTEM] Clear 4 dungeon mobs. Time limit: 08:00."));
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("[chat] [SYSTEM] Nearest dungeon mob: ")));
        // Four 1000-damage attacks kill the four dungeon mobs, and the last kill announces where
        // the boss is.
        assertTrue(harness.run("attack 1000", "attack 1000", "attack 1000", "attack 1000").stream().anyMatch(line -> line.startsWith("[actionbar] [SYSTEM] Boss at ")));
        ServerLevel dungeon = harness.game.server.getLevel(AGDimensions.DUNGEON);
        // Dungeon mob kills leave no dropped items and give no vanilla experience.
        assertTrue(dungeon.droppedItems().isEmpty());
        assertEquals(0, harness.game.player.totalExperience);

        // The ticks around the boss kill let the clear be processed and the player be sent back.
        shown = harness.run("tick 20", "attack 1000", "tick 20");
        assertTrue(shown.contains("[subtitle] Gate cleared."));
        assertTrue(shown.contains("[actionbar] [SYSTEM] +120 XP, +1 crystals, +3 coins."));
        // Rewards arrive as items in this order, and the Gate Compass is no longer among them.
        assertEquals(List.of("1x Dungeon Crystal", "1x E-Rank Gate Loot", "1x E-Rank Hunter Weapon", "8x E-Rank Gate Rune", "3x E-Rank Gate Artifact"), inventory(harness));
        assertEquals("minecraft:overworld", dimension(harness));
        // The clear is also recorded in the hunter profile.
        assertEquals(1, harness.profile().gatesCleared());
        harness.stop();
    }

    @Test
    void redGateDungeonHoldsMoreMobsAndItsGateSurvivesAnNbtRoundTrip() {
        Harness harness = new Harness();
        assertTrue(harness.run("/ag gate red A", "/ag gate enter", "tick 40").contains("[actionbar] [SYSTEM] Clear 13 dungeon mobs. Time limit: 05:00."));
        GateInstance gate = AGWorldSavedData.get(harness.game.server.overworld()).gates().iterator().next();
        assertEquals(13, gate.dungeonMobIds().size());
        assertEquals(gate.toNbt(), GateInstance.fromNbt(gate.toNbt()).toNbt());
        harness.stop();
    }

    @Test
    void theDungeonIsLeftByCommandByTheExitGateAndByVoidRescue() {
        Harness harness = new Harness();
        // Four ways out are tried in turn: the exit command, walking into the Exit Gate, void
        // rescue and a forced clear. After each one the player is back in the overworld and
        // re-enters.
        harness.run("/ag awaken", "/ag gate spawn E", "/ag gate enter", "tick 5");
        assertTrue(harness.run("/ag gate exit").contains("[actionbar] [SYSTEM] Returned through the dungeon Exit Gate."));
        assertEquals("minecraft:overworld", dimension(harness));
        // In the overworld the exit command is refused, because it only applies inside a dungeon
        // instance.
        assertTrue(harness.run("/ag gate exit").contains("[chat] [SYSTEM] You are not inside a dungeon instance."));

        harness.run("/ag gate enter", "tick 5");
        // Walking three blocks toward negative z from the entry spot reaches the dungeon's Exit
        // Gate.
        assertTrue(harness.run("walk 0 -3", "tick 10").contains("[actionbar] [SYSTEM] Returned through the dungeon Exit Gate."));
        assertEquals("minecraft:overworld", dimension(harness));

        harness.run("/ag gate enter", "tick 5");
        // Walking out past the room's wall drops the player into the void.
        assertTrue(harness.run("walk 30 0", "tick 130").contains("[actionbar] [SYSTEM] Void rescue: returned to the Gate."));
        assertEquals("minecraft:overworld", dimension(harness));

        harness.run("/ag gate enter", "tick 5");
        // A forced clear inside the dungeon also returns the player to the original Gate.
        assertTrue(harness.run("/ag gate clear").contains("[actionbar] [SYSTEM] Gate cleared. Returned to the original Gate."));
        assertEquals("minecraft:overworld", dimension(harness));
        harness.stop();
    }

    @Test
    void insideTheDungeonBlocksCannotBeChangedOrUsedAndNaturalSpawnsAreRefused() {
        Harness harness = new Harness();
        // No awakening is needed to spawn and enter a gate.
        harness.run("/ag gate spawn E", "/ag gate enter");
        // Two stones are put straight into the inventory so that the place attempt has a block to
        // use.
        harness.game.player.getInventory().add(new ItemStack(Items.STONE, 2));
        List<String> shown = harness.run("mine 256 95 244", "place 256 97 243", "use 256 95 244", "spawn zombie");
        // The inventory is unchanged afterwards: mining dropped nothing and the refused placement
        // used no stone.
        assertEquals(List.of("1x Gate Compass", "2x Stone"), inventory(harness));
        assertTrue(shown.contains("[actionbar] [SYSTEM] Dungeon walls are protected."));
        assertTrue(shown.contains("[actionbar] [SYSTEM] You cannot build inside an instanced dungeon."));
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("The block stays: ")));
        // The placement target stays air, and both the block use and the natural zombie spawn are
        // refused.
        assertTrue(shown.containsAll(List.of("Block at 256, 97, 243: minecraft:air.", "Use refused.", "Spawn of zombie refused.")));
        harness.stop();
    }

    @Test
    void dungeonBreakSendsThreeWavesOfThreeNearThePlayerAndResumesAfterARestart() {
        Harness harness = new Harness();
        // A C-Rank gate is used for the Dungeon Break.
        harness.run("/ag awaken", "/ag gate spawn C");
        // The player walks 40 blocks away before the first wave, so the check can tell that waves
        // follow the player and not the gate. The second break command must be refused.
        List<String> shown = harness.run("/ag gate break", "walk 40 0", "tick 40", "/ag gate break", "/ag gate status");
        assertTrue(shown.contains("[actionbar] [SYSTEM] Time expired. Gate Compass removed. Monsters are emerging nearby."));
        assertTrue(shown.contains("[actionbar] [SYSTEM] Dungeon Break wave 1 emerged nearby."));
        assertTrue(shown.contains("[chat] [SYSTEM] This Gate is already in Dungeon Break."));
        assertTrue(shown.contains("[chat] [SYSTEM] Dungeon mobs remaining: 10"));
        // A break removes the Gate Compass, which leaves the inventory empty.
        assertTrue(inventory(harness).isEmpty());
        ServerLevel overworld = harness.game.server.overworld();
        // Only mobs within 8 blocks of the player are counted: exactly the three from wave 1.
        long nearPlayer = overworld.getEntitiesOfClass(Mob.class, harness.game.player.getBoundingBox().inflate(8), mob -> true).size();
        assertEquals(3, nearPlayer);

        // After a restart the gate must still be BROKEN. The 1200 and 600 tick runs bring wave 3,
        // but they must not replay wave 1 or go past wave 3, so the wave counter survives the
        // reload.
        shown = harness.run("restart", "/ag gate status", "tick 1200", "tick 600");
        assertTrue(shown.contains("[chat] [SYSTEM] State: BROKEN / Dungeon Break"));
        assertTrue(shown.contains("[actionbar] [SYSTEM] Dungeon Break wave 3 emerged nearby."));
        assertFalse(shown.contains("[actionbar] [SYSTEM] Dungeon Break wave 1 emerged nearby."));
        assertFalse(shown.contains("[actionbar] [SYSTEM] Dungeon Break wave 4 emerged nearby."));
        harness.stop();
    }

    @Test
    void theModsSelfTestHaltsTheServerWhenItPasses() {
        // The property is set before the Harness is built so that it is already present when the
        // mod loads.
        System.setProperty("awakeninggates.selfTest", "true");
        try {
            Harness harness = new Harness();
            // Ticks the server by hand and stops at 2000 ticks, so a self-test that never halts
            // ends the loop and fails the assertion below.
            while (harness.game.server.isRunning() && harness.game.server.getTickCount() < 2000) {
                harness.game.server.tickServer();
            }
            assertFalse(harness.game.server.isRunning());
        } finally {
            // Cleared in finally so that later tests in the same JVM do not start the self-test.
            System.clearProperty("awakeninggates.selfTest");
        }
    }
}
