/*
 * Tests skills, the shadow army, XP and rank progression, the Job Change and Monarch quests, and
 * skill learning through network packets. All of it runs through the console Harness. clearDungeon
 * plays through a dungeon by attacking and, whenever nothing is in reach, by walking to the
 * coordinates that gate status reports. shadows and firstNonShadowMob look up entities around the
 * player so tests can steer shadows and their targets directly.
 */
package com.renrevik.awakeninggates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterRank;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.LearnSkillPacket;
import com.renrevik.awakeninggates.shadow.ShadowManager;
import com.renrevik.awakeninggates.skill.SkillType;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.Mob;

class SkillsShadowsProgressionTest {
    /**
     * Captures x and z from either a "Nearest dungeon mob: <name> at x, y, z" line or a "Boss
     * location: x, y, z" line. The y value is skipped because walking only moves horizontally.
     */
    private static final Pattern NEAREST_MOB = Pattern.compile("(?:Nearest dungeon mob: .* at|Boss location:) (-?\\d+), -?\\d+, (-?\\d+)");

    /** Attacks with 1000 damage, walking to the nearest dungeon mob whenever none is in reach, until sent back. */
    private static List<String> clearDungeon(Harness h) {
        List<String> shown = new ArrayList<>();
        // At most 100 attacks are made, and the loop stops once a shown line contains "Returned to
        // the original Gate". A dungeon that never clears still ends, and the caller's contains
        // check then fails.
        for (int i = 0; i < 100 && shown.stream().noneMatch(line -> line.contains("Returned to the original Gate")); i++) {
            List<String> hit = h.run("attack 1000");
            shown.addAll(hit);
            if (hit.contains("Nothing to attack.")) {
                // The status lines are joined into one string so that a single find covers them
                // all.
                Matcher m = NEAREST_MOB.matcher(String.join("\n", h.run("/ag gate status")));
                // Fails at once if status names neither a dungeon mob nor the boss, and shows
                // everything gathered so far.
                assertTrue(m.find(), "no dungeon mob left to walk to: " + shown);
                // The walk offsets come from subtracting the player's double coordinate from the
                // target's int coordinate, so they can be fractional. For example, a target x of
                // 260 and a player x of 256.5 give "walk 3.5 ...".
                h.run("walk " + (Integer.parseInt(m.group(1)) - h.game.player.getX()) + " " + (Integer.parseInt(m.group(2)) - h.game.player.getZ()));
            }
        }
        return shown;
    }

    private static List<Mob> shadows(Harness h) {
        // Looks for shadow mobs within 64 blocks of the player.
        return h.game.player.level().getEntitiesOfClass(Mob.class, h.game.player.getBoundingBox().inflate(64), ShadowManager::isShadowEntity);
    }

    private static Mob firstNonShadowMob(Harness h) {
        // Looks for the first non-shadow mob within 8 blocks. An empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return h.game.player.level().getEntitiesOfClass(Mob.class, h.game.player.getBoundingBox().inflate(8), mob -> !ShadowManager.isShadowEntity(mob)).get(0);
    }

    @Test
    void skillsDashSenseMutilateBloodlustAndCooldowns() {
        Harness h = new Harness();
        // A fresh awakening leaves Mutilate locked but Dash usable, and the dash must move the
        // player off z = 0.
        List<String> shown = h.run("/ag awaken", "/ag skill use mutilate", "/ag skill use dash");
        assertTrue(shown.contains("[chat] [SYSTEM] Mutilate is locked."));
        assertNotEquals(0, h.game.player.blockPosition().getZ(), "dash moved the player");
        // The second dash falls in Dash's cooldown. Hunter Sense counts both spawned zombies, and
        // Mutilate, once unlocked, hits only one of them.
        shown = h.run("/ag skill use dash", "spawn zombie 2 0", "spawn zombie 3 3", "/ag skill use hunter_sense",
                "/ag skill unlock mutilate", "/ag skill use mutilate", "/ag skill use bloodlust", "/ag skill status");
        assertTrue(shown.contains("[chat] [SYSTEM] Dash cooldown: 8.0s."), shown.toString());
        assertTrue(shown.contains("[chat] [SYSTEM] Hunter Sense detected 2 hostile mobs."));
        assertTrue(shown.contains("[actionbar] [SYSTEM] Mutilate hit 1 target"));
        assertTrue(shown.contains("[chat] [SYSTEM] Bloodlust is a passive skill."));
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Dash: unlocked, cooldown 8s", "[chat] [SYSTEM] Mutilate: unlocked, cooldown 15s", "[chat] [SYSTEM] Bloodlust: unlocked")));
        // After 160 ticks Dash's 8-second (160-tick) cooldown is over, so status lists it without
        // a cooldown. Mutilate has 300 − 160 = 140 ticks left, shown as 7s. The player then walks
        // away, so the next Mutilate finds no hostile mob.
        shown = h.run("tick 160", "/ag skill status", "walk 20 20", "tick 140", "/ag skill use mutilate");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Dash: unlocked", "[chat] [SYSTEM] Mutilate: unlocked, cooldown 7s")), shown.toString());
        assertTrue(shown.contains("[chat] [SYSTEM] Mutilate failed. No hostile mobs nearby."));
        h.stop();
    }

    @Test
    void shadowArmyAddSummonHarmlessToPlayersAndPassiveMobsThenExpires() {
        Harness h = new Harness();
        // Index 9 is refused because the army holds only one shadow, and index 1 summons it.
        List<String> shown = h.run("/ag awaken", "/ag shadow add knight", "/ag shadow status", "/ag shadow summon 9", "/ag shadow summon 1");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Debug shadow added: Shadow Knight.", "[chat] [SYSTEM] Shadow Army: 1/1",
                "[chat] [SYSTEM] 1. Shadow Knight Lv 1 Power 2 90s", "[chat] [SYSTEM] Unknown shadow index.", "[chat] [SYSTEM] Shadow summoned: Shadow Knight.")));
        Mob shadow = shadows(h).get(0);
        assertEquals("Shadow Knight", shadow.getName().getString());
        // The shadow is moved onto the player so that the zombie spawned next to the player is
        // within its reach.
        shadow.setPos(h.game.player.getX(), h.game.player.getY(), h.game.player.getZ());
        h.run("spawn zombie 3 4");
        Mob zombie = firstNonShadowMob(h);
        h.run("tick 200", "spawn wolf 3 0");
        // Within 200 ticks the shadow must find the zombie on its own and kill it.
        assertTrue(!zombie.isAlive(), "the shadow found and killed the zombie, health " + zombie.getHealth());
        Mob wolf = firstNonShadowMob(h);
        // The shadow is pointed by hand at a passive wolf and then at its owner: the wolf must
        // keep 8.0 health, and the player must keep 20.0 and stop being its target.
        shadow.setTarget(wolf);
        h.run("tick 60");
        shadow.setTarget(h.game.player);
        h.run("tick 60");
        assertTrue(shadow.getTarget() != h.game.player, "the shadow drops its owner as a target");
        assertEquals(8.0F, wolf.getHealth());
        assertEquals(20.0F, h.game.player.getHealth());
        // The tick lines add up to 200 + 60 + 60 + 1470 = 1790 ticks, just under the 90 seconds
        // (1800 ticks) shown for the shadow, so it is still there. Forty more ticks give 1830, and
        // it must be gone.
        h.run("tick 1470");
        assertEquals(1, shadows(h).size());
        h.run("tick 40");
        assertTrue(shadows(h).isEmpty(), "the shadow is gone after its 90 seconds");
        h.stop();
    }

    @Test
    void bossKillAsARankOffersOneExtraction() {
        Harness h = new Harness();
        // At A-Rank, killing the boss of an E-Rank gate must offer a Shadow Extraction.
        h.run("/ag awaken", "/ag rank set A", "/ag gate spawn E", "/ag gate enter", "tick 20");
        assertTrue(clearDungeon(h).contains("[chat] [SYSTEM] Shadow Extraction available. Press V or use /ag shadow extract."));
        // Extraction may succeed or fail, so the test accepts both results. The second attempt
        // shows that only one extraction was offered: after a success the one-slot army is full,
        // and after a failure nothing remains to extract.
        List<String> shown = h.run("/ag shadow extract", "/ag shadow extract");
        boolean extracted = shown.get(0).startsWith("[chat] [SYSTEM] Shadow extracted: ");
        assertTrue(extracted || shown.get(0).equals("[chat] [SYSTEM] Shadow Extraction failed."), shown.toString());
        assertEquals(extracted ? 1 : 0, h.profile().shadows().size());
        assertEquals("[chat] [SYSTEM] " + (extracted ? "Shadow Army is full." : "No shadow can be extracted right now."), shown.get(shown.size() - 1));
        h.stop();
    }

    @Test
    void disabledShadowArmyRefusesSummonAndExtraction() {
        Harness h = new Harness("[shadows]", "shadowArmyEnabled = false");
        List<String> shown = h.run("/ag awaken", "/ag shadow add soldier", "/ag shadow summon 1", "/ag shadow extract");
        // Exactly two lines carry the disabled message, and no shadow entity appears nearby.
        assertEquals(2, shown.stream().filter("[chat] [SYSTEM] Shadow Army is disabled in server config."::equals).count(), shown.toString());
        assertTrue(shadows(h).isEmpty());
        h.stop();
    }

    @Test
    void progressionXpStatsRanksAndOneStepRankUps() {
        Harness h = new Harness();
        // Three gate clears, a boss kill and 20000 XP are recorded, along with one valid and one
        // unknown stat.
        List<String> shown = h.run("/ag awaken", "/ag gate clear", "/ag gate clear", "/ag gate clear", "/ag boss kill", "/ag xp add 20000",
                "/ag stat add strength", "/ag stat add bogus", "/ag profile");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Gate clear recorded.", "[chat] [SYSTEM] Boss kill recorded.", "[chat] [SYSTEM] +20000 System XP",
                "[subtitle] Hunter Rank increased to D-Rank.", "[chat] [SYSTEM] +1 STRENGTH", "[chat] [SYSTEM] Unknown stat. Use strength, agility, vitality, intelligence, or sense.",
                "[chat] [SYSTEM] Level: 15 (2220/4020 XP)", "[chat] [SYSTEM] Stat Points: 13, Skill Points: 3", "[chat] [SYSTEM] Stats: STR 2, AGI 1, VIT 1, INT 1, SEN 1")), shown.toString());
        // Enough is earned for C-Rank, but each check raises the rank only one step, so this run
        // reaches only D-Rank.
        assertEquals(1, shown.stream().filter(line -> line.startsWith("[chat] [SYSTEM] Hunter Rank increased")).count(), "one step per check although C is earned");
        shown = h.run("/ag xp add 1");
        // One more XP gain runs the check again: the rank rises to C-Rank and the Job Change Quest
        // opens.
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Hunter Rank increased to C-Rank.", "[chat] [SYSTEM] Job Change Quest available.")), shown.toString());
        // "national" is accepted for National Level, "Z" is refused, and redclear records a Red
        // Gate clear.
        shown = h.run("/ag rank set national", "/ag rank set Z", "/ag gate redclear");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Hunter Rank set to National Level.", "[chat] [SYSTEM] Unknown rank. Use E, D, C, B, A, S, or NATIONAL_LEVEL.", "[chat] [SYSTEM] Red Gate clear recorded.")));
        assertEquals(HunterRank.NATIONAL_LEVEL, h.profile().rank());
        // The redclear also counts as a gate clear: 3 + 1 = 4 gates cleared and 1 Red Gate
        // cleared.
        assertEquals(List.of(4, 1), List.of(h.profile().gatesCleared(), h.profile().redGatesCleared()));
        h.stop();
    }

    @Test
    void jobChangeGateThenAssassinClassAndBRank() {
        Harness h = new Harness();
        // Job start is refused twice, first below C-Rank and then at C-Rank below level 25.
        // Choosing a class is refused until the quest is done. After 100000 XP the quest starts,
        // and its gate is entered.
        List<String> shown = h.run("/ag awaken", "/ag job start", "/ag rank set C", "/ag job start", "/ag class choose assassin", "/ag xp add 100000", "/ag job start", "/ag gate enter", "tick 20");
        assertEquals(2, shown.stream().filter("[chat] [SYSTEM] Job Change Quest requires C-Rank, level 25, and no completed Job Change."::equals).count(), shown.toString());
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Complete the Job Change Quest first.", "[chat] [SYSTEM] Job Change Quest started.")));
        // Clearing the quest dungeon completes the Job Change Quest.
        assertTrue(clearDungeon(h).contains("[subtitle] Job Change Quest complete."));
        shown = h.run("/ag class choose assassin", "/ag class choose mage", "/ag skill status");
        // Choosing Assassin raises the rank to B and unlocks Shadow Step, and any later class
        // choice is refused.
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Class selected: Assassin.", "[chat] [SYSTEM] Hunter Rank increased to B-Rank.",
                "[chat] [SYSTEM] Your class has already been chosen.", "[chat] [SYSTEM] Shadow Step: unlocked")), shown.toString());
        assertEquals(HunterClass.ASSASSIN, h.profile().hunterClass());
        // Starting from 1 in each stat, Assassin leaves agility at 3 and sense at 2.
        assertEquals(List.of(3, 2), List.of(h.profile().stats().agility(), h.profile().stats().sense()));
        h.stop();
    }

    @Test
    void monarchTrialAwakensTheShadowMonarchAndResetStartsOver() {
        Harness h = new Harness();
        // The trial is refused below S-Rank and starts once the rank is set to S. Its gate is then
        // entered and cleared.
        List<String> shown = h.run("/ag awaken", "/ag monarch start", "/ag rank set S", "/ag monarch start", "/ag gate enter", "tick 20");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Monarch Trial requires S-Rank and no completed Monarch Trial.", "[chat] [SYSTEM] Monarch Trial started.")), shown.toString());
        assertTrue(clearDungeon(h).contains("[subtitle] Shadow Monarch path awakened."));
        assertEquals(HunterClass.SHADOW_MONARCH, h.profile().hunterClass());
        // Reset returns every profile field shown by "/ag profile" to its starting value,
        // including the unawakened state.
        shown = h.run("/ag reset", "/ag profile");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Hunter profile reset.", "[chat] [SYSTEM] Awakened: false", "[chat] [SYSTEM] Hunter Rank: E-Rank",
                "[chat] [SYSTEM] Class: NONE", "[chat] [SYSTEM] Level: 1 (0/100 XP)", "[chat] [SYSTEM] Unlocked Skills: 0")), shown.toString());
        h.stop();
    }

    @Test
    void agilityShortensCooldownsAndLearningNeedsLevelAndPoints() {
        Harness h = new Harness();
        h.run("/ag awaken");
        // The packet is handled during a server tick, so its reply shows up in the output of the
        // following "tick" line. At this point the hunter is below level 5.
        AGNetwork.sendToServer(new LearnSkillPacket(SkillType.MUTILATE));
        assertEquals(List.of("[chat] [SYSTEM] Requires Level 5."), h.run("tick"));
        // After 7000 XP, ten stat points go to agility, raising it from 1 to 11.
        h.run("/ag xp add 7000");
        for (int i = 0; i < 10; i++) {
            h.run("/ag stat add agility");
        }
        // Agility 11 takes 20 ticks off each cooldown: Dash 140 and Hunter Sense 380 instead of 160 and 400.
        List<String> shown = h.run("/ag skill use dash", "/ag skill use hunter_sense", "/ag skill status");
        assertTrue(shown.containsAll(List.of("[chat] [SYSTEM] Dash: unlocked, cooldown 7s", "[chat] [SYSTEM] Hunter Sense: unlocked, cooldown 19s")), shown.toString());
        // Level 11 brings two Skill Points.
        for (SkillType skill : List.of(SkillType.DASH, SkillType.SHADOW_STEP, SkillType.STEALTH, SkillType.MANA_SHIELD)) {
            // All four packets are handled in one tick, and their replies come in send order. Dash
            // is already known and costs nothing, Shadow Step and Stealth use the two points, and
            // Mana Shield finds none left.
            AGNetwork.sendToServer(new LearnSkillPacket(skill));
        }
        assertEquals(List.of("[chat] [SYSTEM] Dash is already unlocked.", "[chat] [SYSTEM] Shadow Step unlocked.", "[chat] [SYSTEM] Stealth unlocked.",
                "[chat] [SYSTEM] You do not have Skill Points."), h.run("tick").stream().filter(line -> line.startsWith("[chat]")).toList());
        h.stop();
    }
}
