/*
 * Drives the client through key presses, button clicks and screen dumps, and compares the printed
 * screen or HUD lines with exact expectations; other checks read the server-side profile through
 * the Harness directly. Many clicks and keys only send a request, so their effect appears after a
 * following tick. The restart, death and dimension tests take a snapshot of /ag profile or blank
 * the client copy with an empty sync, then check that the same output returns. One test calls
 * ProgressionUiRules on a bare HunterProfile with no server.
 */
package com.renrevik.awakeninggates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.ProgressionUiRules;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

/** The client screens, keys and HUD, and what survives restart, death and dimension change. */
class ClientAndPersistenceTest {
    /**
     * The dump with no screen open is a header and four HUD texts, with the cooldowns last, so
     * subList(0, 4) drops only that line.
     */
    private static final List<String> HUD = List.of("[HUD]", "  E-Rank Hunter", "  Lv 4 XP 100/280", "  Crystals 0 Coins 0", "  Z Ready X Ready C Ready");

    /**
     * Awakened with 500 XP, which shows as level 4 with 100 of 280.
     */
    private static Harness awakened() {
        Harness harness = new Harness();
        harness.run("/ag awaken", "/ag xp add 500");
        return harness;
    }

    @Test
    void keyROpensTheSystemWindowWithRankLevelAndDailyQuest() {
        Harness harness = awakened();
        List<String> shown = harness.run("key R", "screen");
        // The first line is the screen header, so R opened the System Window.
        assertEquals("[screen] System Window", shown.get(0));
        assertTrue(shown.containsAll(List.of("  E-Rank", "  4 (100/280)", "  Daily Training: kills 0/...", "  button Progress")), shown.toString());
        harness.stop();
    }

    @Test
    void statPlusIsInactiveBeforeAwakeningAndRaisesStrengthAfterATick() {
        Harness harness = new Harness();
        // Before awakening, the stat + button is listed as inactive.
        assertTrue(harness.run("key R", "click Progress", "screen").contains("  button + (inactive)"));
        harness.run("/ag awaken", "/ag xp add 500", "key R", "click Progress");
        assertFalse(harness.run("screen").contains("  button + (inactive)"));
        // The click only prints the press; strength stays 1 until the next tick applies the
        // request, which leaves 2 points.
        assertEquals(List.of("Pressed +."), harness.run("click +"));
        assertEquals(1, harness.profile().stats().strength());
        assertTrue(harness.run("tick").contains("[actionbar] [SYSTEM] +1 Strength"));
        assertEquals(2, harness.profile().stats().strength());
        assertEquals(2, harness.profile().statPoints());
        harness.stop();
    }

    @Test
    void learningMutilateAtLevelFiveTurnsItsLearnIntoUse() {
        Harness harness = new Harness();
        harness.run("/ag awaken", "/ag xp add 1000", "key R", "click Progress");
        // Index into the button lines: five buttons come before the skill buttons, which follow
        // SkillType order.
        int mutilate = 5 + SkillType.MUTILATE.ordinal();
        assertEquals("  button Learn", buttons(harness.run("screen")).get(mutilate));
        // The trailing 2 picks the second Learn button, the one expected in Mutilate's place.
        assertTrue(harness.run("click Learn 2", "tick").contains("[chat] [SYSTEM] Mutilate unlocked."));
        List<String> buttons = buttons(harness.run("screen"));
        assertEquals("  button Use", buttons.get(mutilate));
        // Stealth's Learn button stays inactive.
        assertEquals("  button Learn (inactive)", buttons.get(5 + SkillType.STEALTH.ordinal()));
        harness.stop();
    }

    private static List<String> buttons(List<String> screen) {
        return screen.stream().filter(line -> line.startsWith("  button ")).toList();
    }

    @Test
    void jobTrialStartsTheJobChangeAndClassButtonsWaitForItAndAChoiceClosesTheScreenAndSetsTheClass() {
        Harness harness = new Harness();
        // Opening Class before awakening shows a notice instead of choices.
        assertTrue(harness.run("key R", "click Class", "screen").contains("  Awaken first."));
        harness.run("/ag awaken", "key R", "click Class");
        assertTrue(harness.run("screen").containsAll(List.of("  Requires Job Change Quest.", "  button Assassin (inactive)")));
        // Clicking an inactive button still prints a line, marked inactive.
        assertEquals(List.of("Button Assassin is inactive."), harness.run("click Assassin"));
        // Rank C and a large XP grant qualify the player for the Job Trial, whose start messages
        // come on the next tick.
        harness.run("/ag rank set C", "/ag xp add 100000", "key R");
        assertTrue(harness.run("click Job Trial", "tick").containsAll(List.of("Pressed Job Trial.", "[chat] [SYSTEM] Job Change Quest started.",
                "[actionbar] [SYSTEM] C-Rank Job Change Gate. Objective: Complete the Job Change trial.")));
        harness.run("/ag job complete", "key R", "click Class");
        assertTrue(harness.run("screen").containsAll(List.of("  Job Change complete.", "  button Assassin")));
        // Choosing a class closes the screen, so the dump falls back to the HUD.
        assertTrue(harness.run("click Assassin", "tick", "screen").contains("[HUD]"));
        assertEquals(HunterClass.ASSASSIN, harness.profile().hunterClass());
        // Once chosen, the class is shown and the other class buttons stay inactive.
        assertTrue(harness.run("key R", "click Class", "screen").containsAll(List.of("  Class already selected.", "  Assassin", "  button Mage (inactive)")));
        harness.stop();
    }

    @Test
    void keyBListsTheShadowsAndSummonCallsOne() {
        Harness harness = awakened();
        harness.run("/ag shadow add soldier");
        // Key B opens the Shadow Army list, one numbered line per shadow.
        assertTrue(harness.run("key B", "screen").containsAll(List.of("[screen] Shadow Army", "  1. Shadow Soldier", "  button Summon")));
        assertTrue(harness.run("click Summon", "tick").contains("[chat] [SYSTEM] Shadow summoned: Shadow Soldier."));
        harness.stop();
    }

    @Test
    void enterExitFromTheSystemWindowEntersAndLeavesTheGate() {
        Harness harness = awakened();
        // After an E gate spawns, the System Window's Enter/Exit button moves the player into the
        // dungeon dimension on the tick; pressing it again brings the player back.
        harness.run("/ag gate spawn E", "key R", "click Enter/Exit", "tick");
        assertEquals("awakeninggates:dungeon", harness.game.player.level().dimension().location().toString());
        assertTrue(harness.run("key R", "click Enter/Exit", "tick").contains("[actionbar] [SYSTEM] Returned through the dungeon Exit Gate."));
        assertEquals("minecraft:overworld", harness.game.player.level().dimension().location().toString());
        harness.stop();
    }

    @Test
    void hudShowsCooldownsUntilTheClientConfigTurnsThemOrTheHudOff() throws Exception {
        Harness harness = awakened();
        // The harness game's own config folder, reloaded in finally so that later tests see the
        // default client settings.
        Path gameConfig = harness.world.getParent().resolve("ag-game/config");
        Path config = Files.createTempDirectory("ag-client-config");
        try {
            assertEquals(HUD, harness.run("screen"));
            Files.writeString(config.resolve("awakeninggates-client.toml"), "[client]\nshowSkillCooldowns = false\n");
            // ConfigTracker is one shared instance, so loading from the temporary folder changes
            // the running client's settings at once.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, config);
            // Cooldowns off drops only the last HUD line; HUD off leaves just the header.
            assertEquals(HUD.subList(0, 4), harness.run("screen"));
            Files.writeString(config.resolve("awakeninggates-client.toml"), "[client]\nshowHunterHud = false\n");
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, config);
            assertEquals(List.of("[HUD]"), harness.run("screen"));
        } finally {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameConfig);
            harness.stop();
        }
    }

    @Test
    void keyZDashesAndPutsDashOnCooldown() {
        Harness harness = awakened();
        BlockPos before = harness.game.player.blockPosition();
        // Z dashes on the next tick, moving the player and leaving an 8-second cooldown on the
        // HUD.
        assertTrue(harness.run("key Z", "tick").contains("[actionbar] [SYSTEM] Dash"));
        assertNotEquals(before, harness.game.player.blockPosition());
        assertTrue(harness.run("screen").contains("  Z 8s X Ready C Ready"));
        harness.stop();
    }

    @Test
    void openingTheSystemWindowRequestsDataAndTheReplyUpdatesIt() {
        Harness harness = awakened();
        // Coins added on the server are not yet on the client; opening the window sends a request,
        // and the reply after a tick shows 7.
        harness.profile().addSystemCoins(7);
        assertTrue(harness.run("key R", "screen").contains("  0 crystals / 0 coins"));
        assertTrue(harness.run("tick", "screen").contains("  0 crystals / 7 coins"));
        harness.stop();
    }

    @Test
    void progressionButtonRules() {
        // No harness is used: the rules read a bare profile, and stat points alone activate no
        // button before awakening.
        HunterProfile profile = new HunterProfile();
        profile.addStatPoints(1);
        assertFalse(ProgressionUiRules.statButtonActive(profile));
        assertFalse(ProgressionUiRules.skillButtonActive(profile, SkillType.DASH));
        profile.awaken(UUID.randomUUID());
        // After awakening with 1000 XP, Bloodlust is a passive with an inactive button, Mutilate
        // can be learned and Shadow Step cannot.
        profile.addSystemXp(1000);
        assertTrue(ProgressionUiRules.statButtonActive(profile));
        assertEquals("Passive", ProgressionUiRules.skillButtonLabel(profile, SkillType.BLOODLUST));
        assertFalse(ProgressionUiRules.skillButtonActive(profile, SkillType.BLOODLUST));
        assertTrue(ProgressionUiRules.skillButtonActive(profile, SkillType.MUTILATE));
        assertFalse(ProgressionUiRules.skillButtonActive(profile, SkillType.SHADOW_STEP));
    }

    @Test
    void restartKeepsLevelAndDailyQuest() {
        Harness harness = awakened();
        List<String> before = harness.run("/ag profile");
        // Level 4 with 100/280 confirms the awakened setup before the restart.
        assertTrue(before.contains("[chat] [SYSTEM] Level: 4 (100/280 XP)"));
        harness.run("restart");
        // The whole profile output matches after the server is rebuilt from the world folder.
        assertEquals(before, harness.run("/ag profile"));
        harness.stop();
    }

    @Test
    void deathKeepsTheProfileAndResyncsTheHud() {
        Harness harness = awakened();
        List<String> before = harness.run("/ag profile");
        // An empty sync blanks the client copy and leaves only the HUD header, so the full HUD
        // after die shows that respawn sent a new sync.
        AGClient.handleHunterSync(new CompoundTag());
        assertEquals(List.of("[HUD]"), harness.run("screen"));
        harness.run("die");
        assertEquals(before, harness.run("/ag profile"));
        assertEquals(HUD, harness.run("screen"));
        harness.stop();
    }

    @Test
    void aGateOpenedBeforeRestartIsStillReportedAndEnterable() {
        Harness harness = awakened();
        harness.run("/ag gate spawn E", "restart");
        // The gate spawn put a Gate Compass in slot 0, and both the compass and the open gate
        // outlast the restart.
        assertTrue(harness.run("status").contains("Slot 0: 1x Gate Compass"));
        assertTrue(harness.run("/ag gate status").contains("[chat] [SYSTEM] Open Gates in this dimension save: 1"));
        assertTrue(harness.run("/ag gate enter").get(0).startsWith("[actionbar] [SYSTEM] Entered E-Rank Gate."));
        assertEquals("awakeninggates:dungeon", harness.game.player.level().dimension().location().toString());

        // The built room and its mobs survive a second restart with the player inside.
        harness.run("tick 40", "restart", "tick 20");
        // Four dungeon mobs remain, the floor under the player is solid, and a nearby mob can
        // still be killed after the second restart.
        assertTrue(harness.run("/ag gate status").contains("[chat] [SYSTEM] Dungeon mobs remaining: 4"));
        BlockPos floor = harness.game.player.blockPosition().below();
        assertFalse(harness.game.player.level().getBlockState(floor).isAir());
        assertTrue(harness.run("attack 1000").stream().anyMatch(line -> line.startsWith("Hit ") && line.endsWith("(killed)")));
        harness.stop();
    }

    @Test
    void shadowArmyDisabledInTheWorldConfigAfterARestart() throws Exception {
        Harness harness = awakened();
        Path file = harness.world.resolve("serverconfig/awakeninggates-server.toml");
        // The world's server config is edited on disk; the change takes hold because restart
        // rebuilds the server over that folder.
        Files.writeString(file, Files.readString(file).replace("shadowArmyEnabled = true", "shadowArmyEnabled = false"));
        harness.run("restart");
        assertEquals(List.of("[chat] [SYSTEM] Shadow Army is disabled in server config."), harness.run("/ag shadow extract"));
        harness.stop();
    }

    @Test
    void loginAndDimensionChangeSyncTheClient() {
        Harness harness = awakened();
        // Each empty sync blanks the client, so the HUD coming back shows that the restart login
        // and the teleport to the overworld each resynced.
        AGClient.handleHunterSync(new CompoundTag());
        harness.run("restart");
        assertEquals(HUD, harness.run("screen"));
        harness.run("/ag gate spawn E", "/ag gate enter");
        AGClient.handleHunterSync(new CompoundTag());
        harness.game.player.teleportTo(harness.game.server.overworld(), 0, -60, 0, Set.of(), 0, 0, false);
        assertEquals(HUD, harness.run("screen"));
        harness.stop();
    }
}
