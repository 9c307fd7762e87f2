/*
 * Checks awakening, Daily Training progress, the penalty quest and combat bonuses by sending
 * console lines through a Harness and matching the exact lines ConsoleGame prints, prefixes
 * included. Each test builds its own Harness and stops it at the end; a Harness built with a
 * config section and a setting line turns one feature off, and such tests compare that run with
 * the default one. kill repeats a spawn-and-attack pair, while count and hasEffect look for exact
 * lines and for status Effect lines.
 */
package com.renrevik.awakeninggates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AwakeningQuestCombatTest {
    /**
     * Exact lines with the prefix show adds: subtitle for the awakening title, chat for the quest
     * and penalty messages.
     */
    private static final String AWAKENED = "[subtitle] You have awakened as an E-Rank Hunter.";
    private static final String FRESH_QUEST = "[chat] [SYSTEM] Daily Training: kills 0/10, mine 0/32, travel 0/500";
    private static final String PENALTY = "[chat] [SYSTEM] Penalty Quest started: Survive the System's warning.";

    /**
     * Counts exact matches, so a message can be required exactly once or exactly twice.
     */
    private static long count(List<String> shown, String line) {
        return shown.stream().filter(line::equals).count();
    }

    /**
     * status prints each active effect on a line starting with "Effect ", so a prefix match on the
     * name is enough.
     */
    private static boolean hasEffect(List<String> shown, String name) {
        return shown.stream().anyMatch(line -> line.startsWith("Effect " + name));
    }

    /** Kills a freshly spawned zombie n times and returns what was shown. */
    private static List<String> kill(Harness harness, int n) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // attack 1000 hits the nearest living mob, here the zombie just spawned 2 blocks away,
            // and kills it.
            shown.addAll(harness.run("spawn zombie", "attack 1000"));
        }
        return shown;
    }

    @Test
    void firstHostileKillAwakensButCountsForNothingElseUnlessSwitchedOff() {
        Harness harness = new Harness();
        // A cow kill does not awaken, but the first zombie kill does, and the fresh quest still
        // reads 0 kills, so the awakening kill itself is not counted.
        assertFalse(harness.run("spawn cow", "attack 1000").contains(AWAKENED));
        assertTrue(kill(harness, 1).contains(AWAKENED));
        assertTrue(harness.run("/ag profile").contains(FRESH_QUEST));
        harness.stop();

        Harness off = new Harness("[awakening]", "awakenOnFirstHostileKill = false");
        // With the setting off the zombie still dies from 20 health, but the profile stays
        // unawakened.
        assertTrue(off.run("spawn zombie", "attack 1000").contains("Hit Zombie: 20.0 -> 0.0 (killed)"));
        assertFalse(off.profile().awakened());
        off.stop();
    }

    @Test
    void dawnAfterTheFirstNightAwakensUnlessSwitchedOff() {
        Harness harness = new Harness();
        // 23900 ticks stay short of a full day; 600 more, 24500 in all, pass it and awaken.
        assertFalse(harness.run("tick 23900").contains(AWAKENED));
        assertTrue(harness.run("tick 600").contains(AWAKENED));
        harness.stop();

        Harness off = new Harness("[awakening]", "awakenAfterFirstNight = false");
        off.run("tick 24500");
        assertFalse(off.profile().awakened());
        off.stop();
    }

    @Test
    void killsMiningAndWalkingRaiseTheQuestWithTravelCappedPerSecond() {
        Harness harness = new Harness();
        // The first tick stores the position before the quest starts, so only the walks below count.
        harness.run("tick 20", "/ag awaken");
        kill(harness, 1);
        // The actionbar after mining still shows travel 0, and the later profile counts 62 of the
        // 130 blocks walked, because the 100-block walk is capped.
        List<String> shown = harness.run("mine 0 -61 3", "walk 30 0", "tick 20", "walk 100 0", "tick 20", "/ag profile");
        assertTrue(shown.contains("[actionbar] [SYSTEM] Daily Training: kills 1/10, mine 1/32, travel 0/500"));
        assertTrue(shown.contains("[chat] [SYSTEM] Daily Training: kills 1/10, mine 1/32, travel 62/500"), shown.toString());
        harness.stop();
    }

    @Test
    void aQuestCompletedByPlayPaysOnceAndStopsCounting() {
        Harness harness = new Harness("[gates]", "enableGates = false");
        harness.run("tick 20", "/ag awaken");
        // Kills stop counting at 10, so both the 10th and the 11th kill show the 10/10 line.
        List<String> shown = new ArrayList<>(kill(harness, 11));
        assertEquals(2, count(shown, "[actionbar] [SYSTEM] Daily Training: kills 10/10, mine 0/32, travel 0/500"));
        // 32 different blocks along x fill the mining goal.
        for (int x = 0; x < 32; x++) {
            shown.addAll(harness.run("mine " + x + " -61 3"));
        }
        // 16 walks of 32 blocks, each followed by a second of ticks, make 512 blocks, enough for
        // 500.
        for (int i = 0; i < 16; i++) {
            shown.addAll(harness.run("walk 32 0", "tick 20"));
        }
        List<String> afterwards = kill(harness, 1);
        // Once every goal is met, a further kill shows no progress line.
        assertFalse(afterwards.stream().anyMatch(line -> line.startsWith("[actionbar]")), afterwards.toString());
        shown.addAll(harness.run("/ag profile", "/ag quest complete"));
        // Completion through play happens once; the later quest complete finds nothing to claim.
        assertEquals(1, count(shown, "[chat] [SYSTEM] Daily Quest complete."));
        assertTrue(shown.contains("[chat] [SYSTEM] +20 System XP"));
        assertTrue(shown.contains("[chat] [SYSTEM] Stat Points: 1, Skill Points: 0"));
        assertTrue(shown.contains("[chat] [SYSTEM] Daily Training: kills 10/10, mine 32/32, travel 500/500"));
        assertTrue(shown.contains("[chat] [SYSTEM] No claimable Daily Quest reward."));
        harness.stop();
    }

    @Test
    void newDayAssignsAQuestAndPenalizesOnlyAnUnfinishedOne() {
        Harness harness = new Harness();
        harness.run("/ag awaken", "tick 20");
        // 24000 ticks later a new day assigns a fresh quest and, because the old one was
        // unfinished, starts the penalty with Weakness and Slowness.
        List<String> shown = harness.run("tick 24000", "status");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] New Daily Quest assigned.", FRESH_QUEST, PENALTY)));
        assertTrue(hasEffect(shown, "Weakness") && hasEffect(shown, "Slowness"), shown.toString());
        // A completed quest rolls over without the penalty.
        shown = harness.run("/ag quest complete", "tick 24000");
        assertTrue(shown.contains("[chat] [SYSTEM] New Daily Quest assigned."));
        assertFalse(shown.contains(PENALTY));
        harness.stop();

        Harness off = new Harness("[quests]", "penaltyQuestEnabled = false");
        shown = off.run("/ag awaken", "tick 24020", "status");
        assertTrue(shown.contains("[chat] [SYSTEM] New Daily Quest assigned."));
        assertFalse(shown.contains(PENALTY) || hasEffect(shown, "Weakness"));
        off.stop();
    }

    @Test
    void questCommandsReplaceAndCompleteTheQuestForOperatorsOnly() {
        Harness harness = new Harness();
        harness.run("/ag awaken");
        kill(harness, 1);
        List<String> shown = harness.run("/ag quest new", "/ag quest complete", "/ag quest complete");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] New Daily Quest assigned.", FRESH_QUEST,
                "[chat] [SYSTEM] +1 Stat Point", "[chat] [SYSTEM] +3 System Coins", "[chat] [SYSTEM] No claimable Daily Quest reward.")));
        assertEquals(1, count(shown, "[chat] [SYSTEM] Daily Quest complete."));
        // Dropping the player's permission to 0 on the running server makes the operator command
        // fail with a red line, printed as [error].
        harness.game.server.setPermissionLevel(harness.game.player.getUUID(), 0);
        assertTrue(harness.run("/ag quest new").get(0).startsWith("[error]"));
        harness.stop();
    }

    @Test
    void disabledDailyQuestsNeverStartCountOrRollOver() {
        Harness harness = new Harness("[quests]", "dailyQuestEnabled = false");
        harness.run("/ag awaken");
        List<String> shown = new ArrayList<>(kill(harness, 1));
        // The day passes without a new quest; the single "assigned" line comes from /ag quest new,
        // and nothing is active or claimable afterwards.
        shown.addAll(harness.run("mine 0 -61 3", "tick 24020", "/ag quest new", "/ag quest complete"));
        assertFalse(shown.stream().anyMatch(line -> line.startsWith("[actionbar]")));
        assertEquals(1, count(shown, "[chat] [SYSTEM] New Daily Quest assigned."));
        assertTrue(shown.contains("[chat] [SYSTEM] No active Daily Quest."));
        assertTrue(shown.contains("[chat] [SYSTEM] No claimable Daily Quest reward."));
        harness.stop();
    }

    @Test
    void bloodlustNeedsFiveKillsWithinOneFixedWindow() {
        Harness harness = new Harness("[gates]", "enableGates = false");
        harness.run("/ag awaken");
        // The kill window lives in server memory keyed by player, so first close any window left over.
        int closing = 0;
        // At most five kills, stopping as soon as one activates Bloodlust, which closes any old
        // window.
        while (closing++ < 5 && !kill(harness, 1).contains("[chat] [SYSTEM] Bloodlust activated.")) {
            // one more kill
        }
        List<String> shown = new ArrayList<>(kill(harness, 4));
        // 4 kills, then 201 ticks, then 4 more: the first kill after the pause opens a new window
        // at 1, so the count reaches only 4 and nothing activates.
        shown.addAll(harness.run("tick 201"));
        shown.addAll(kill(harness, 4));
        assertFalse(shown.contains("[chat] [SYSTEM] Bloodlust activated."), "a late kill starts a new window at 1");
        // One more kill makes 5 in the new window, and status then lists Strength.
        shown = kill(harness, 1);
        shown.addAll(harness.run("status"));
        assertTrue(shown.contains("[chat] [SYSTEM] Bloodlust activated."));
        assertTrue(hasEffect(shown, "Strength"), shown.toString());
        harness.stop();
    }

    @Test
    void agilityGivesSpeedAndStrengthAddsDamageAgainstHostilesOnly() {
        Harness harness = new Harness();
        // The XP pays for two Strength and three Agility, which is not yet enough for Speed; a
        // fourth Agility is.
        harness.run("/ag awaken", "/ag xp add 5000", "/ag stat add strength", "/ag stat add strength");
        harness.run("/ag stat add agility", "/ag stat add agility", "/ag stat add agility");
        assertFalse(hasEffect(harness.run("tick 20", "status"), "Speed"));
        assertTrue(hasEffect(harness.run("/ag stat add agility", "tick 20", "status"), "Speed"));
        // 5 damage takes 5.2 off the zombie but exactly 5 off the cow, so the Strength bonus
        // applies to hostiles only; attack 1000 removes the zombie first so that the cow becomes
        // the nearest target.
        assertTrue(harness.run("spawn zombie", "attack 5").contains("Hit Zombie: 20.0 -> 14.8"));
        harness.run("attack 1000");
        assertTrue(harness.run("spawn cow", "attack 5").contains("Hit Cow: 10.0 -> 5.0"));
        harness.stop();
    }
}
