/*
 * Defines the common config spec with a single debugMode flag in a "general" section, off by
 * default, and returns its current value through debugMode.
 */
package com.renrevik.awakeninggates.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AGCommonConfig {
    /**
     * Forge must register and load SPEC before debugMode can return a value.
     */
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue DEBUG_MODE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("general");
        DEBUG_MODE = builder
                .comment("Enable extra debug logging for Awakening Gates.")
                .define("debugMode", false);
        builder.pop();
        SPEC = builder.build();
    }

    private AGCommonConfig() {
    }

    public static boolean debugMode() {
        return DEBUG_MODE.get();
    }
}
