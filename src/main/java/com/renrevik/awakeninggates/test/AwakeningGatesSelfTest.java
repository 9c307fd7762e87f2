/*
 * Runs an end-to-end self-test of the Gate system inside a live server, driven by serverTick on
 * every server tick while the system property is set to true. A static Phase state machine moves
 * forward in order. It creates a fake player and enters and exits a test Gate to check the built
 * dungeon. It then opens a second Gate, running progression checks and capturing a reward
 * baseline. Later steps verify the four spawned mobs, check that an untagged natural zombie does
 * not survive, kill the mobs and then the boss, and compare rewards with the baseline. Static
 * fields carry the player, level, saved data, Gate and baseline across ticks; any failure cleans
 * up, sets DONE and rethrows, and success halts the server.
 */
package com.renrevik.awakeninggates.test;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.GateInstance;
import com.renrevik.awakeninggates.data.GateRank;
import com.renrevik.awakeninggates.data.GateState;
import com.renrevik.awakeninggates.data.GateType;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.HunterStat;
import com.renrevik.awakeninggates.network.packets.GateActionPacket;
import com.renrevik.awakeninggates.network.packets.LearnSkillPacket;
import com.renrevik.awakeninggates.network.packets.SelectClassPacket;
import com.renrevik.awakeninggates.network.packets.SpendStatPointPacket;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.NbtCompat;
import com.renrevik.awakeninggates.util.ProgressionUiRules;
import com.renrevik.awakeninggates.world.AGDimensions;
import com.renrevik.awakeninggates.world.AGWorldSavedData;
import com.renrevik.awakeninggates.world.DungeonBuilder;
import com.renrevik.awakeninggates.world.DungeonManager;
import com.renrevik.awakeninggates.world.GateManager;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public final class AwakeningGatesSelfTest {
    /**
     * Read through Boolean.getBoolean, so the test runs only when this JVM system property equals
     * "true" (case ignored); any other value or an absent property leaves serverTick a no-op.
     */
    private static final String SELF_TEST_PROPERTY = "awakeninggates.selfTest";
    /**
     * Identifier given to GateInstance.create for both test Gates built by createTestGate.
     */
    private static final ResourceLocation TEST_GATE = ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "selftest_gate");

    /**
     * Current step of the test; WAITING at start, and DONE stops every later tick, whether the
     * test passed or failed.
     */
    private static Phase phase = Phase.WAITING;
    /**
     * Server tick count when the current phase began; the waiting phases subtract it from the
     * current tick for their 120-tick timeouts and the 2-tick delay.
     */
    private static int phaseStartedTick;
    /**
     * Fake player made once in runEntryExitCheck and reused by every later phase; cleanup removes
     * it and sets this back to null.
     */
    private static ServerPlayer player;
    private static ServerLevel sourceLevel;
    private static AGWorldSavedData sourceData;
    private static GateInstance activeGate;
    /**
     * UUID of the untagged zombie spawned by runFiniteMobAssertions; read by the reject phase and
     * by cleanupGate, which discards it if still present.
     */
    private static UUID naturalSpawnId;
    /**
     * Profile snapshot taken just after entering the second Gate; assertCompletionRewards measures
     * every reward as a difference from it.
     */
    private static RewardBaseline rewardBaseline;

    private AwakeningGatesSelfTest() {
    }

    /**
     * Swallows nothing: every Throwable, whether a failed assertTrue or an error from game code,
     * triggers cleanup, marks the test DONE so it cannot restart on the next tick, and is rethrown
     * wrapped so the failure reaches the server tick loop.
     */
    public static void serverTick(MinecraftServer server) {
        if (!Boolean.getBoolean(SELF_TEST_PROPERTY) || phase == Phase.DONE) {
            return;
        }

        try {
            tick(server);
        } catch (Throwable error) {
            AwakeningGates.LOGGER.error("Awakening Gates self-test failed", error);
            cleanup(server);
            phase = Phase.DONE;
            throw new IllegalStateException("Awakening Gates self-test failed", error);
        }
    }

    /**
     * Handles at most one phase per call; every branch that changes phase returns, so the next
     * phase is checked on a later tick at the earliest.
     */
    private static void tick(MinecraftServer server) {
        // Waits until server tick 60 before doing anything, then runs the entry/exit check and
        // starts the finite mob check in the same tick.
        if (phase == Phase.WAITING && server.getTickCount() >= 60) {
            runEntryExitCheck(server);
            runFiniteMobCheckStart(server);
            phase = Phase.WAITING_FOR_MOBS;
            phaseStartedTick = server.getTickCount();
            return;
        }

        if (phase == Phase.WAITING_FOR_MOBS) {
            // Timeout is measured from the phase start: if it began at tick 60, the check fails at
            // tick 180, when the difference reaches 120 and is no longer below it.
            assertTrue(server.getTickCount() - phaseStartedTick < 120, "Timed out waiting for dungeon mobs");
            // The mob assertions run only once the active Gate reports dungeonStarted; until then
            // this phase just waits.
            if (activeGate != null && activeGate.dungeonStarted()) {
                runFiniteMobAssertions(server);
                phase = Phase.WAITING_FOR_NATURAL_SPAWN_REJECT;
                phaseStartedTick = server.getTickCount();
            }
            return;
        }

        // Runs at least 2 ticks after the zombie was added; the check passes if the zombie can no
        // longer be looked up, is marked removed, or is dead.
        if (phase == Phase.WAITING_FOR_NATURAL_SPAWN_REJECT && server.getTickCount() - phaseStartedTick >= 2) {
            ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
            Entity naturalSpawn = dungeonLevel == null || naturalSpawnId == null ? null : dungeonLevel.getEntity(naturalSpawnId);
            assertTrue(naturalSpawn == null || naturalSpawn.isRemoved() || !naturalSpawn.isAlive(),
                    "Untagged natural mob survived in dungeon dimension");
            // Killing every tracked mob is what this phase relies on to make the boss appear; the
            // next phase waits for bossUuid to become non-null.
            killTrackedMobs(server);
            phase = Phase.WAITING_FOR_BOSS;
            phaseStartedTick = server.getTickCount();
            return;
        }

        if (phase == Phase.WAITING_FOR_BOSS) {
            assertTrue(server.getTickCount() - phaseStartedTick < 120, "Timed out waiting for the dungeon boss");
            if (activeGate != null && activeGate.bossUuid() != null) {
                killBoss(server);
                phase = Phase.WAITING_FOR_COMPLETION;
                phaseStartedTick = server.getTickCount();
            }
            return;
        }

        if (phase == Phase.WAITING_FOR_COMPLETION) {
            assertTrue(server.getTickCount() - phaseStartedTick < 120, "Timed out waiting for Gate completion");
            // Both conditions must hold in one tick: the Gate is COMPLETED and the player is back
            // in the source dimension; only then are rewards compared.
            if (activeGate != null
                    && activeGate.state() == GateState.COMPLETED
                    && player.level().dimension().equals(sourceLevel.dimension())) {
                assertCompletionRewards();
                cleanup(server);
                phase = Phase.DONE;
                AwakeningGates.LOGGER.info("Awakening Gates self-test passed");
                // Stops the server after a pass so the run ends without manual shutdown.
                server.halt(false);
            }
        }
    }

    /**
     * Uses its own Gate, which is removed at the end. Only the player and the source level carry
     * over into the finite mob check, which replaces the active Gate.
     */
    private static void runEntryExitCheck(MinecraftServer server) {
        sourceLevel = server.overworld();
        // The only place the fake player is created; runFiniteMobCheckStart reuses it rather than
        // making another.
        player = createMockPlayer(server, sourceLevel);
        sourceData = AGWorldSavedData.get(sourceLevel);

        GateInstance gate = createTestGate(sourceLevel, player);
        sourceData.addGate(gate);
        // Held as the active Gate until the mob check replaces it, so a failure cleans it up.
        activeGate = gate;

        // The same ENTER_OR_EXIT action is used for both directions: from the overworld it must
        // enter the dungeon, and the second call below, made from inside, must return the player.
        assertTrue(GateActionPacket.perform(player, GateActionPacket.Action.ENTER_OR_EXIT),
                "GUI-backed Gate entry action failed");
        assertTrue(player.level().dimension().equals(AGDimensions.DUNGEON), "Player did not enter the dungeon dimension");
        assertTrue(gate.hasDungeonInstance(), "Gate did not allocate a dungeon cell");
        assertTrue(gate.dungeonBuilt(), "Dungeon room was not built");

        ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
        assertTrue(dungeonLevel != null, "Dungeon level is missing");
        // The block under the entry position must have a sturdy top face, so the player does not
        // arrive over a gap.
        assertTrue(dungeonLevel.getBlockState(gate.dungeonEntry().below()).isFaceSturdy(dungeonLevel, gate.dungeonEntry().below(), Direction.UP),
                "Dungeon entry has no solid floor");
        // The exit frame is detected by one obsidian block two blocks toward negative x from the
        // exit position.
        assertTrue(dungeonLevel.getBlockState(gate.dungeonExit().offset(-2, 0, 0)).is(Blocks.OBSIDIAN), "Exit Gate frame was not built");
        // A point 128 blocks along positive z from the cell center must be air, which shows that
        // neighbouring dungeon cells are separated by empty space.
        assertTrue(dungeonLevel.getBlockState(gate.dungeonCenter().offset(0, 0, 128)).isAir(), "Dungeon instance is not isolated by void space");
        assertDungeonShellSealed(dungeonLevel, gate);
        assertDungeonInteriorPolished(dungeonLevel, gate);

        assertTrue(GateActionPacket.perform(player, GateActionPacket.Action.ENTER_OR_EXIT),
                "GUI-backed dungeon exit action failed");
        assertTrue(player.level().dimension().equals(sourceLevel.dimension()), "Player did not return to the source dimension");
        // The Gate is removed here, but activeGate still refers to it until runFiniteMobCheckStart
        // assigns the second Gate.
        cleanupGate(server, sourceLevel, sourceData, gate);
    }

    private static void runFiniteMobCheckStart(MinecraftServer server) {
        sourceLevel = server.overworld();
        sourceData = AGWorldSavedData.get(sourceLevel);
        // The profile is reset and the progression checks run before the Gate is entered, so the
        // baseline captured below already includes their stat and skill changes.
        prepareRewardProfile();
        activeGate = createTestGate(sourceLevel, player);
        sourceData.addGate(activeGate);

        assertTrue(GateActionPacket.perform(player, GateActionPacket.Action.ENTER_OR_EXIT),
                "GUI-backed Gate entry action failed for finite mob check");
        assertTrue(player.level().dimension().equals(AGDimensions.DUNGEON), "Player did not enter dungeon for finite mob check");
        assertTrue(GateActionPacket.perform(player, GateActionPacket.Action.STATUS),
                "GUI-backed Gate status action failed");
        // The compass is added before the baseline so that gateCompasses is above zero, and
        // completion can then prove it was taken away.
        addGateCompassForCleanupCheck();
        // Captured after entry, so the baseline's activeGate flag must already be true.
        rewardBaseline = RewardBaseline.capture(player);
        assertTrue(rewardBaseline.activeGate(), "Reward profile did not track the active Gate");
        assertTrue(rewardBaseline.gateCompasses() > 0, "Gate Compass setup failed");
    }

    private static void runFiniteMobAssertions(MinecraftServer server) {
        ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
        assertTrue(dungeonLevel != null, "Dungeon level is missing");
        // For an E-rank NORMAL Gate exactly 4 mobs are expected, and the remaining-mob count and
        // tracked UUID count must both agree on 4.
        assertTrue(activeGate.mobsRemaining() == 4, "E-Rank normal Gate should spawn exactly 4 finite mobs");
        assertTrue(activeGate.dungeonMobIds().size() == 4, "Tracked mob UUID count is wrong");
        List<String> essentialRoster = DungeonManager.essentialEnemyRosterNames();
        // Checks the roster definition itself, independent of what spawned: exactly 8 profile
        // names, all of the listed ones present.
        assertTrue(essentialRoster.size() == 8, "Essential Solo-style enemy roster must contain 8 profiles");
        assertTrue(essentialRoster.containsAll(List.of(
                "Goblin Scout",
                "Goblin Archer",
                "Steel-Fanged Lycan",
                "Dungeon Bat Swarm",
                "Venom-Fanged Kasaka",
                "Hobgoblin Bruiser",
                "Iron Body Knight",
                "High Orc Shaman"
        )), "Essential Solo-style enemy roster is incomplete");

        // Four tracked mobs must yield the four required names below, so each mob has to carry a
        // different one of them; a repeated name would leave one missing.
        Set<String> mobNames = new HashSet<>();
        for (UUID mobId : activeGate.dungeonMobIds()) {
            Entity entity = dungeonLevel.getEntity(mobId);
            assertTrue(entity instanceof Mob, "Tracked dungeon mob is missing from dungeon level");
            Mob mob = (Mob) entity;
            assertTrue(mob.isAlive(), "Tracked dungeon mob is not alive");
            assertTrue(DungeonManager.isDungeonEntity(mob), "Tracked dungeon mob is not tagged as a dungeon entity");
            assertTrue(mob.isCustomNameVisible(), "Tracked dungeon mob name is not visible");
            assertTrue(mob.isCurrentlyGlowing(), "Tracked dungeon mob is not glowing");
            assertTrue(mob.getCustomName() != null, "Tracked dungeon mob has no profile name");
            String name = mob.getCustomName().getString();
            assertTrue(!name.contains("Dungeon Mob"), "Tracked dungeon mob still uses the generic old name");
            // The enemy kind tag only has to be non-empty, while the name tag must equal the
            // visible custom name exactly.
            assertTrue(!NbtCompat.string(mob.getPersistentData(), DungeonManager.ENEMY_KIND_TAG).isEmpty(),
                    "Tracked dungeon mob has no enemy kind tag");
            assertTrue(name.equals(NbtCompat.string(mob.getPersistentData(), DungeonManager.ENEMY_NAME_TAG)),
                    "Tracked dungeon mob name tag does not match custom name");
            // Only the Bat Swarm profile has a required entity type, and it must be a phantom.
            if ("Dungeon Bat Swarm".equals(name)) {
                assertTrue(mob.getType() == EntityType.PHANTOM,
                        "Dungeon Bat Swarm must use the hostile flying phantom entity");
            }
            mobNames.add(name);
        }
        assertTrue(mobNames.contains("Goblin Scout"), "Goblin Scout did not spawn in E-Rank roster");
        assertTrue(mobNames.contains("Goblin Archer"), "Goblin Archer did not spawn in E-Rank roster");
        assertTrue(mobNames.contains("Steel-Fanged Lycan"), "Steel-Fanged Lycan did not spawn in E-Rank roster");
        assertTrue(mobNames.contains("Dungeon Bat Swarm"), "Dungeon Bat Swarm did not spawn in E-Rank roster");

        // Created with the NATURAL spawn reason and given no dungeon tag, this zombie stands in
        // for an ordinary natural spawn.
        Mob naturalZombie = EntityType.ZOMBIE.create(dungeonLevel, EntitySpawnReason.NATURAL);
        assertTrue(naturalZombie != null, "Could not create natural spawn test zombie");
        // Placed 2.5 blocks from the cell center on both x and z, at the center's height.
        naturalZombie.snapTo(activeGate.dungeonCenter().getX() + 2.5, activeGate.dungeonCenter().getY(), activeGate.dungeonCenter().getZ() + 2.5, 0.0F, 0.0F);
        // The UUID is stored before the entity is added, so the reject phase and cleanupGate can
        // find it.
        naturalSpawnId = naturalZombie.getUUID();
        dungeonLevel.addFreshEntity(naturalZombie);
    }

    private static void killTrackedMobs(MinecraftServer server) {
        ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
        assertTrue(dungeonLevel != null, "Dungeon level is missing");
        // The set is iterated over a copy because killing mobs is expected to empty the Gate's own
        // set, as assertCompletionRewards checks, and changing the live set during iteration would
        // break the loop.
        for (UUID mobId : Set.copyOf(activeGate.dungeonMobIds())) {
            Entity entity = dungeonLevel.getEntity(mobId);
            assertTrue(entity instanceof Mob, "Tracked dungeon mob disappeared before kill test");
            Mob mob = (Mob) entity;
            // The damage comes from a player attack source, so each kill is credited to the
            // self-test player, and 100000 is far above any normal mob's health; hurtServer must
            // return true.
            assertTrue(mob.hurtServer(dungeonLevel, player.damageSources().playerAttack(player), 100000.0F),
                    "Tracked dungeon mob did not accept lethal player damage");
        }
    }

    private static void killBoss(MinecraftServer server) {
        ServerLevel dungeonLevel = server.getLevel(AGDimensions.DUNGEON);
        assertTrue(dungeonLevel != null, "Dungeon level is missing");
        // The boss UUID is non-null here because tick only calls this after checking it.
        Entity entity = dungeonLevel.getEntity(activeGate.bossUuid());
        assertTrue(entity instanceof Mob, "Dungeon boss is missing");
        Mob boss = (Mob) entity;
        assertTrue(boss.isAlive(), "Dungeon boss is not alive");
        assertTrue(DungeonManager.isDungeonEntity(boss), "Dungeon boss is not tagged as a dungeon entity");
        assertTrue(boss.isCustomNameVisible(), "Dungeon boss name is not visible");
        assertTrue(boss.isCurrentlyGlowing(), "Dungeon boss is not glowing");
        assertTrue(boss.hurtServer(dungeonLevel, player.damageSources().playerAttack(player), 100000.0F),
                "Dungeon boss did not accept lethal player damage");
    }

    /**
     * Counters must rise by exactly one Gate clear and one boss kill, crystals by at least 1 and
     * coins by at least 3. XP passes if either level or systemXp rose, so a reward that crosses a
     * level boundary and leaves systemXp lower still counts.
     */
    private static void assertCompletionRewards() {
        RewardBaseline baseline = requireRewardBaseline();
        HunterProfile profile = requireProfile();
        assertTrue(activeGate.dungeonMobIds().isEmpty(), "Completed Gate still tracks dungeon mobs");
        assertTrue(activeGate.mobsRemaining() == 0, "Completed Gate still has mobs remaining");
        assertTrue(!profile.hasActiveGate(), "Player profile still tracks the cleared Gate");
        // Zero matching compass slots is required, even though the baseline held at least one.
        assertTrue(countGateCompasses(player) == 0, "Gate Compass was not removed after Gate completion");
        assertTrue(profile.gatesCleared() == baseline.gatesCleared() + 1, "Gate clear counter did not increase");
        assertTrue(profile.bossesKilled() == baseline.bossesKilled() + 1, "Boss kill counter did not increase");
        assertTrue(profile.dungeonCrystals() >= baseline.dungeonCrystals() + 1, "Dungeon Crystal reward was not applied");
        assertTrue(profile.systemCoins() >= baseline.systemCoins() + 3, "System Coin reward was not applied");
        assertTrue(profile.level() > baseline.level() || profile.systemXp() > baseline.systemXp(), "System XP reward was not applied");
        // Item rewards are found only by display name, in any slot and of any item type.
        assertTrue(hasInventoryItemNamed(player, "Dungeon Crystal"), "Dungeon Crystal item reward is missing");
        assertTrue(hasInventoryItemNamed(player, "E-Rank Gate Loot"), "Rank loot reward is missing");
        assertTrue(hasInventoryItemNamed(player, "E-Rank Hunter Weapon"), "Weapon reward is missing");
        assertTrue(hasInventoryItemNamed(player, "E-Rank Gate Rune"), "Rune reward is missing");
        assertTrue(hasInventoryItemNamed(player, "E-Rank Gate Artifact"), "Artifact reward is missing");
    }

    private static void prepareRewardProfile() {
        HunterProfile profile = requireProfile();
        // Reset followed by awaken gives each run the same starting profile for the fake player's
        // UUID.
        profile.resetForDebug(player.getUUID());
        profile.awaken(player.getUUID());
        runProgressionActionAssertions(profile);
        // Syncs once after all progression changes, so the player's synced data matches the final
        // profile.
        HunterCapability.sync(player);
    }

    private static void runProgressionActionAssertions(HunterProfile profile) {
        // Adds 680 XP to force level-ups; the checks only need some stat and skill points, not a
        // particular level.
        profile.addSystemXp(680);
        int statPoints = profile.statPoints();
        int strength = profile.stats().strength();
        assertTrue(statPoints > 0, "Leveling did not grant Stat Points");
        assertTrue(ProgressionUiRules.statButtonActive(profile), "Progression GUI should enable stat buttons with Stat Points");
        // Spending goes through the packet's perform path, and the result must be exactly one
        // point fewer and one more Strength.
        assertTrue(SpendStatPointPacket.perform(player, HunterStat.STRENGTH), "GUI-backed stat spend packet action failed");
        assertTrue(profile.statPoints() == statPoints - 1, "Stat spend did not consume exactly one point");
        assertTrue(profile.stats().strength() == strength + 1, "Stat spend did not increase Strength");

        int skillPoints = profile.skillPoints();
        assertTrue(skillPoints > 0, "Leveling did not grant Skill Points");
        // Expected button rules: the unlocked active DASH is usable, passive BLOODLUST never
        // activates, and MUTILATE is enabled while locked because it can be learned, with the
        // label "Learn".
        assertTrue(ProgressionUiRules.skillButtonActive(profile, SkillType.DASH),
                "Progression GUI should allow using unlocked active starter skills");
        assertTrue(!ProgressionUiRules.skillButtonActive(profile, SkillType.BLOODLUST),
                "Progression GUI should not activate passive Bloodlust");
        assertTrue(ProgressionUiRules.skillButtonActive(profile, SkillType.MUTILATE),
                "Progression GUI should enable learnable level-gated skills");
        assertTrue("Learn".equals(ProgressionUiRules.skillButtonLabel(profile, SkillType.MUTILATE)),
                "Progression GUI should show Learn for locked learnable skills");
        // Learning through the packet path must cost exactly one skill point, and the label must
        // then change from "Learn" to "Use".
        assertTrue(LearnSkillPacket.perform(player, SkillType.MUTILATE), "GUI-backed skill learn packet action failed");
        assertTrue(profile.skillPoints() == skillPoints - 1, "Skill learn did not consume exactly one point");
        assertTrue(profile.skills().isUnlocked(SkillType.MUTILATE), "Skill learn did not unlock Mutilate");
        assertTrue(ProgressionUiRules.skillButtonActive(profile, SkillType.MUTILATE),
                "Progression GUI should enable newly unlocked active skills");
        assertTrue("Use".equals(ProgressionUiRules.skillButtonLabel(profile, SkillType.MUTILATE)),
                "Progression GUI should show Use for unlocked active skills");
        // SHADOW_STEP must stay disabled until class selection unlocks it further down.
        assertTrue(!ProgressionUiRules.skillButtonActive(profile, SkillType.SHADOW_STEP),
                "Progression GUI should keep locked skills disabled without points or unlocks");
        // The job change is completed directly on the profile first, so the class packet is tested
        // in the state after that change.
        profile.completeJobChange();
        assertTrue(SelectClassPacket.perform(player, HunterClass.ASSASSIN), "GUI-backed class selection action failed");
        assertTrue(profile.hunterClass() == HunterClass.ASSASSIN, "Class selection did not set Assassin");
        assertTrue(profile.skills().isUnlocked(SkillType.SHADOW_STEP), "Class selection did not unlock Assassin skills");
        assertTrue(ProgressionUiRules.skillButtonActive(profile, SkillType.SHADOW_STEP),
                "Progression GUI should enable class-unlocked active skills");
        assertTrue("Use".equals(ProgressionUiRules.skillButtonLabel(profile, SkillType.SHADOW_STEP)),
                "Progression GUI should show Use for class-unlocked skills");
    }

    private static void assertDungeonShellSealed(ServerLevel dungeonLevel, GateInstance gate) {
        // Checks a square of side 2*radius+1 around the center: each column needs a sturdy floor
        // at floorY and a non-air ceiling at floorY+height; with radius 2 that is 25 columns.
        DungeonBuilder.DungeonBounds bounds = DungeonBuilder.boundsFor(gate);
        BlockPos center = bounds.center();
        int floorY = bounds.floorY();
        int radius = bounds.radius();
        int height = bounds.height();

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floor = new BlockPos(center.getX() + x, floorY, center.getZ() + z);
                BlockPos ceiling = new BlockPos(center.getX() + x, floorY + height, center.getZ() + z);
                assertTrue(!dungeonLevel.getBlockState(floor).isAir(), "Dungeon floor exposes void at " + floor.toShortString());
                assertTrue(dungeonLevel.getBlockState(floor).isFaceSturdy(dungeonLevel, floor, Direction.UP),
                        "Dungeon floor is not walkable at " + floor.toShortString());
                assertTrue(!dungeonLevel.getBlockState(ceiling).isAir(), "Dungeon ceiling exposes void at " + ceiling.toShortString());

                // Only the outer ring of columns is checked for walls, from one block above the
                // floor to one below the ceiling; with radius 2 that is 16 columns.
                if (Math.abs(x) == radius || Math.abs(z) == radius) {
                    for (int y = 1; y < height; y++) {
                        BlockPos wall = new BlockPos(center.getX() + x, floorY + y, center.getZ() + z);
                        assertTrue(!dungeonLevel.getBlockState(wall).isAir(), "Dungeon wall exposes void at " + wall.toShortString());
                    }
                }
            }
        }
    }

    private static void assertDungeonInteriorPolished(ServerLevel dungeonLevel, GateInstance gate) {
        DungeonBuilder.DungeonBounds bounds = DungeonBuilder.boundsFor(gate);
        BlockPos center = bounds.center();
        int floorY = bounds.floorY();
        int radius = bounds.radius();
        // The design marker must be this exact string, while the theme only has to be present and
        // non-empty.
        assertTrue("Sealed Spine Hall v2".equals(NbtCompat.string(gate.extraData(), "DungeonDesign")), "Dungeon design marker is missing");
        assertTrue(!NbtCompat.string(gate.extraData(), "DungeonTheme").isEmpty(), "Dungeon theme marker is missing");

        // The rail sits 6 blocks toward negative x and 8 blocks in from the negative-z wall; the
        // altar is 9 blocks in from the positive-x wall on the center line, with its light
        // directly above it.
        BlockPos entranceRail = new BlockPos(center.getX() - 6, floorY + 1, center.getZ() - radius + 8);
        BlockPos sideAltar = new BlockPos(center.getX() + radius - 9, floorY + 1, center.getZ());
        BlockPos sideLight = sideAltar.above();
        assertTrue(!dungeonLevel.getBlockState(entranceRail).isAir(), "Dungeon entrance foyer rail is missing");
        assertTrue(!dungeonLevel.getBlockState(sideAltar).isAir(), "Dungeon side alcove altar is missing");
        assertTrue(!dungeonLevel.getBlockState(sideLight).isAir(), "Dungeon side alcove light is missing");

        // The main path is 3 blocks wide and 2 tall, from 7 blocks inside the negative-z wall to 9
        // inside the positive-z wall; with radius 20 that is z from -13 to 11, 75 columns.
        for (int z = -radius + 7; z <= radius - 9; z++) {
            for (int x = -1; x <= 1; x++) {
                BlockPos feet = new BlockPos(center.getX() + x, floorY + 1, center.getZ() + z);
                BlockPos head = feet.above();
                assertTrue(dungeonLevel.getBlockState(feet).isAir(), "Dungeon main path feet space is blocked at " + feet.toShortString());
                assertTrue(dungeonLevel.getBlockState(head).isAir(), "Dungeon main path head space is blocked at " + head.toShortString());
            }
        }
    }

    /**
     * Throws rather than returning null, so every caller can use the profile directly.
     */
    private static HunterProfile requireProfile() {
        return HunterCapability.getOptional(player)
                .map(capability -> capability.getProfile())
                .orElseThrow(() -> new IllegalStateException("Hunter capability is missing from self-test player"));
    }

    /**
     * Fails clearly if the completion check runs without a captured baseline, for example after
     * cleanup has cleared it.
     */
    private static RewardBaseline requireRewardBaseline() {
        if (rewardBaseline == null) {
            throw new IllegalStateException("Reward baseline was not captured");
        }
        return rewardBaseline;
    }

    /**
     * The compass is marked only by item type and the name "Gate Compass"; addItem returns false
     * if it does not fit, which fails the test.
     */
    private static void addGateCompassForCleanupCheck() {
        ItemStack compass = new ItemStack(Items.COMPASS);
        compass.set(DataComponents.CUSTOM_NAME, Component.literal("Gate Compass").withStyle(ChatFormatting.AQUA));
        assertTrue(player.addItem(compass), "Could not add Gate Compass to self-test player inventory");
    }

    /**
     * Counts matching slots, not items, so one stack of two named compasses counts as 1.
     */
    private static int countGateCompasses(ServerPlayer target) {
        int count = 0;
        for (int slot = 0; slot < target.getInventory().getContainerSize(); slot++) {
            ItemStack stack = target.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.is(Items.COMPASS) && "Gate Compass".equals(stack.getHoverName().getString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns on the first slot whose display name matches, whatever the item type.
     */
    private static boolean hasInventoryItemNamed(ServerPlayer target, String name) {
        for (int slot = 0; slot < target.getInventory().getContainerSize(); slot++) {
            ItemStack stack = target.getInventory().getItem(slot);
            if (!stack.isEmpty() && name.equals(stack.getHoverName().getString())) {
                return true;
            }
        }
        return false;
    }

    private static ServerPlayer createMockPlayer(MinecraftServer server, ServerLevel level) {
        // A random UUID gives each run a fresh identity for the fake player.
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "ag-selftest"),
                false);
        ServerPlayer mockPlayer = new ServerPlayer(server, level, cookie.gameProfile(), cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Attaches the connection to an in-memory channel so no real socket is needed.
        new EmbeddedChannel(connection);
        // Registering through the player list makes the fake player an online player that the
        // packet actions and teleports can work on.
        server.getPlayerList().placeNewPlayer(connection, mockPlayer, cookie);
        mockPlayer.setGameMode(GameType.SURVIVAL);
        // Pairs with clearSelfTestData in cleanup, which removes this player's self-test data by
        // UUID.
        HunterCapability.ensureSelfTestData(mockPlayer);

        // Spawn point is one block above the highest motion-blocking, non-leaf block in the column
        // at x 0, z 0 of the overworld.
        BlockPos base = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO).above();
        // Adding 0.5 centers the player on the block in x and z.
        mockPlayer.teleportTo(level, base.getX() + 0.5, base.getY(), base.getZ() + 0.5, Set.of(), 0.0F, 0.0F, true);
        return mockPlayer;
    }

    private static GateInstance createTestGate(ServerLevel level, ServerPlayer gatePlayer) {
        // Both test Gates are centered on the player's current block.
        BlockPos center = gatePlayer.blockPosition();
        GateInstance gate = GateInstance.create(level.dimension(), center, TEST_GATE, GateRank.E, GateType.NORMAL, 48, level.getGameTime());
        // The player is added as a participant before the caller registers the Gate in saved data.
        gate.addParticipant(gatePlayer.getUUID());
        return gate;
    }

    /**
     * Handles any mix of null fields, so it can run from whatever point a failure happened.
     */
    private static void cleanup(MinecraftServer server) {
        cleanupGate(server, sourceLevel, sourceData, activeGate);
        if (player != null) {
            HunterCapability.clearSelfTestData(player.getUUID());
            // The player is taken off the player list before the entity is discarded.
            server.getPlayerList().remove(player);
            player.discard();
        }
        player = null;
        activeGate = null;
        sourceData = null;
        sourceLevel = null;
        naturalSpawnId = null;
        rewardBaseline = null;
    }

    private static void cleanupGate(MinecraftServer server, ServerLevel fallbackSourceLevel, AGWorldSavedData data, GateInstance gate) {
        if (gate == null) {
            return;
        }
        // Entities are looked up in the dungeon dimension once the Gate has an instance, and
        // otherwise in the source level.
        ServerLevel activeLevel = gate.hasDungeonInstance() ? server.getLevel(gate.dungeonDimension()) : fallbackSourceLevel;
        if (activeLevel != null) {
            for (UUID mobId : gate.dungeonMobIds()) {
                Entity entity = activeLevel.getEntity(mobId);
                if (entity != null) {
                    entity.discard();
                }
            }
            if (gate.bossUuid() != null) {
                Entity boss = activeLevel.getEntity(gate.bossUuid());
                if (boss != null) {
                    boss.discard();
                }
            }
            // The natural zombie is discarded along with whichever Gate is cleaned up; during the
            // entry/exit cleanup the id is still null and this is skipped.
            if (naturalSpawnId != null) {
                Entity naturalSpawn = activeLevel.getEntity(naturalSpawnId);
                if (naturalSpawn != null) {
                    naturalSpawn.discard();
                }
            }
        }
        // Clears Gate tracking in the source level and then removes the Gate from saved data, each
        // only when that reference is present.
        if (fallbackSourceLevel != null) {
            GateManager.clearGateTracking(fallbackSourceLevel, gate);
        }
        if (data != null) {
            data.removeGate(gate.id());
        }
    }

    /**
     * The thrown IllegalStateException carries the message to serverTick, which logs it and cleans
     * up.
     */
    private static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Snapshot of the profile values and compass count that assertCompletionRewards compares
     * against after the Gate is cleared.
     */
    private record RewardBaseline(int dungeonCrystals, int systemCoins, int gatesCleared, int bossesKilled, int level, int systemXp, boolean activeGate, int gateCompasses) {
        static RewardBaseline capture(ServerPlayer player) {
            HunterProfile profile = HunterCapability.getOptional(player)
                    .map(capability -> capability.getProfile())
                    .orElseThrow(() -> new IllegalStateException("Hunter capability is missing from self-test player"));
            return new RewardBaseline(
                    profile.dungeonCrystals(),
                    profile.systemCoins(),
                    profile.gatesCleared(),
                    profile.bossesKilled(),
                    profile.level(),
                    profile.systemXp(),
                    profile.hasActiveGate(),
                    countGateCompasses(player)
            );
        }
    }

    /**
     * Phases run in declaration order; every WAITING_FOR phase except the natural spawn check has
     * a 120-tick limit.
     */
    private enum Phase {
        WAITING,
        WAITING_FOR_MOBS,
        WAITING_FOR_NATURAL_SPAWN_REJECT,
        WAITING_FOR_BOSS,
        WAITING_FOR_COMPLETION,
        DONE
    }
}
