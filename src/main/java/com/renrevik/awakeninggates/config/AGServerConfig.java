/*
 * Defines the server-side config spec, grouping switches and limits into awakening, quests, gates,
 * progression and shadows sections, each opened with push and closed with pop. Integer and double
 * entries use defineInRange, so each has a default plus an inclusive lower and upper bound. Each
 * public getter returns the value its entry holds at call time, and this class keeps no cached
 * copies.
 */
package com.renrevik.awakeninggates.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AGServerConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * Each field is a handle into the spec rather than a value, so a getter reflects whatever the
     * loaded config holds when it is called.
     */
    private static final ForgeConfigSpec.BooleanValue AWAKEN_ON_FIRST_HOSTILE_KILL;
    private static final ForgeConfigSpec.BooleanValue AWAKEN_AFTER_FIRST_NIGHT;
    private static final ForgeConfigSpec.BooleanValue DAILY_QUEST_ENABLED;
    private static final ForgeConfigSpec.BooleanValue PENALTY_QUEST_ENABLED;
    private static final ForgeConfigSpec.BooleanValue ENABLE_GATES;
    private static final ForgeConfigSpec.IntValue GATE_SCAN_INTERVAL_TICKS;
    private static final ForgeConfigSpec.DoubleValue GATE_SPAWN_CHANCE;
    private static final ForgeConfigSpec.IntValue GATE_DETECTION_RADIUS;
    private static final ForgeConfigSpec.IntValue MAX_ACTIVE_GATES_PER_PLAYER;
    private static final ForgeConfigSpec.IntValue MAX_ACTIVE_GATES_PER_WORLD;
    private static final ForgeConfigSpec.BooleanValue ENABLE_RED_GATES;
    private static final ForgeConfigSpec.BooleanValue ENABLE_DUNGEON_BREAKS;
    private static final ForgeConfigSpec.BooleanValue ALLOW_WORLD_MODIFICATION;
    private static final ForgeConfigSpec.BooleanValue SHADOW_ARMY_ENABLED;
    private static final ForgeConfigSpec.IntValue MAX_SHADOWS_BASE;
    private static final ForgeConfigSpec.DoubleValue XP_MULTIPLIER;
    private static final ForgeConfigSpec.DoubleValue DUNGEON_REWARD_MULTIPLIER;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Push and pop calls must stay balanced, and each entry's path is its section plus its
        // key, for example gates.enableGates.
        builder.push("awakening");
        AWAKEN_ON_FIRST_HOSTILE_KILL = builder
                .comment("Awaken the player after their first hostile mob kill.")
                .define("awakenOnFirstHostileKill", true);
        AWAKEN_AFTER_FIRST_NIGHT = builder
                .comment("Awaken the player after surviving the first night if they have not awakened yet.")
                .define("awakenAfterFirstNight", true);
        builder.pop();

        builder.push("quests");
        DAILY_QUEST_ENABLED = builder.define("dailyQuestEnabled", true);
        PENALTY_QUEST_ENABLED = builder.define("penaltyQuestEnabled", true);
        builder.pop();

        builder.push("gates");
        ENABLE_GATES = builder.define("enableGates", true);
        // The default of 400 ticks is 20 seconds at 20 ticks per second, and the range runs from
        // 100 ticks (5 seconds) to 72000 ticks (one hour).
        GATE_SCAN_INTERVAL_TICKS = builder.defineInRange("gateScanIntervalTicks", 20 * 20, 100, 20 * 60 * 60);
        // A probability from 0 to 1; the default of 0.08 means eight percent.
        GATE_SPAWN_CHANCE = builder.defineInRange("gateSpawnChance", 0.08D, 0.0D, 1.0D);
        GATE_DETECTION_RADIUS = builder.defineInRange("gateDetectionRadius", 128, 16, 512);
        // The per-player limit (1 to 20, default 2) and the world limit (1 to 200, default 20) are
        // separate entries, and nothing here keeps the per-player value at or below the world
        // value.
        MAX_ACTIVE_GATES_PER_PLAYER = builder.defineInRange("maxActiveGatesPerPlayer", 2, 1, 20);
        MAX_ACTIVE_GATES_PER_WORLD = builder.defineInRange("maxActiveGatesPerWorld", 20, 1, 200);
        ENABLE_RED_GATES = builder.define("enableRedGates", true);
        ENABLE_DUNGEON_BREAKS = builder.define("enableDungeonBreaks", true);
        ALLOW_WORLD_MODIFICATION = builder
                .comment("When false, gates use messages and particles only; no blocks are changed.")
                .define("allowWorldModification", false);
        // This entry sits in the gates section, so its path is gates.dungeonRewardMultiplier, even
        // though its getter comes last in the class; it ranges from 0 to 100 with a default of
        // 1.0.
        DUNGEON_REWARD_MULTIPLIER = builder.defineInRange("dungeonRewardMultiplier", 1.0D, 0.0D, 100.0D);
        builder.pop();

        builder.push("progression");
        // Uses the same 0 to 100 range and 1.0 default as the reward multiplier.
        XP_MULTIPLIER = builder.defineInRange("xpMultiplier", 1.0D, 0.0D, 100.0D);
        builder.pop();

        builder.push("shadows");
        SHADOW_ARMY_ENABLED = builder.define("shadowArmyEnabled", true);
        // The base shadow count may range from 0 to 50, with a default of 1.
        MAX_SHADOWS_BASE = builder.defineInRange("maxShadowsBase", 1, 0, 50);
        builder.pop();

        // The spec is built only after the last pop, so every section above is part of it.
        SPEC = builder.build();
    }

    private AGServerConfig() {
    }

    public static boolean awakenOnFirstHostileKill() {
        return AWAKEN_ON_FIRST_HOSTILE_KILL.get();
    }

    public static boolean awakenAfterFirstNight() {
        return AWAKEN_AFTER_FIRST_NIGHT.get();
    }

    public static boolean dailyQuestEnabled() {
        return DAILY_QUEST_ENABLED.get();
    }

    public static boolean penaltyQuestEnabled() {
        return PENALTY_QUEST_ENABLED.get();
    }

    public static double xpMultiplier() {
        return XP_MULTIPLIER.get();
    }

    public static boolean enableGates() {
        return ENABLE_GATES.get();
    }

    public static int gateScanIntervalTicks() {
        return GATE_SCAN_INTERVAL_TICKS.get();
    }

    public static double gateSpawnChance() {
        return GATE_SPAWN_CHANCE.get();
    }

    public static int gateDetectionRadius() {
        return GATE_DETECTION_RADIUS.get();
    }

    public static int maxActiveGatesPerPlayer() {
        return MAX_ACTIVE_GATES_PER_PLAYER.get();
    }

    public static int maxActiveGatesPerWorld() {
        return MAX_ACTIVE_GATES_PER_WORLD.get();
    }

    public static boolean enableRedGates() {
        return ENABLE_RED_GATES.get();
    }

    public static boolean enableDungeonBreaks() {
        return ENABLE_DUNGEON_BREAKS.get();
    }

    public static boolean allowWorldModification() {
        return ALLOW_WORLD_MODIFICATION.get();
    }

    public static boolean shadowArmyEnabled() {
        return SHADOW_ARMY_ENABLED.get();
    }

    public static int maxShadowsBase() {
        return MAX_SHADOWS_BASE.get();
    }

    public static double dungeonRewardMultiplier() {
        return DUNGEON_REWARD_MULTIPLIER.get();
    }
}
