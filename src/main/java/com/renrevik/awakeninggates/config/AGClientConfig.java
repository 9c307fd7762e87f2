/*
 * Builds the client config spec with two switches in a "client" section, both defaulting to true,
 * and exposes their current values to the HUD overlay through static getters.
 */
package com.renrevik.awakeninggates.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AGClientConfig {
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue SHOW_HUNTER_HUD;
    private static final ForgeConfigSpec.BooleanValue SHOW_SKILL_COOLDOWNS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("client");
        SHOW_HUNTER_HUD = builder.define("showHunterHud", true);
        SHOW_SKILL_COOLDOWNS = builder.define("showSkillCooldowns", true);
        builder.pop();
        SPEC = builder.build();
    }

    private AGClientConfig() {
    }

    /**
     * The HUD calls this every frame, so a changed value shows up on the next frame.
     */
    public static boolean showHunterHud() {
        return SHOW_HUNTER_HUD.get();
    }

    public static boolean showSkillCooldowns() {
        return SHOW_SKILL_COOLDOWNS.get();
    }
}
