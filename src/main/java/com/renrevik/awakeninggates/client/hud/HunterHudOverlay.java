/*
 * Draws a small hunter status panel in the top-left of the in-game HUD, layered above the hotbar.
 * Each frame, render stops early if the client config hides the HUD, no player exists, the GUI is
 * hidden, or the client-side profile is not awakened. Otherwise it fills a translucent box,
 * outlines it and writes three text rows: rank, level with XP, and crystals with coins. A fourth
 * row of skill cooldowns, built by cooldownLine and cooldown, appears only when the client config
 * enables it.
 */
package com.renrevik.awakeninggates.client.hud;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.config.AGClientConfig;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.skill.SkillType;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayer;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID, value = Dist.CLIENT)
public final class HunterHudOverlay {
    private static final ResourceLocation HUNTER_HUD = ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "hunter_hud");
    private static final ForgeLayer OVERLAY = HunterHudOverlay::render;

    private HunterHudOverlay() {
    }

    @SubscribeEvent
    public static void register(AddGuiOverlayLayersEvent event) {
        // Adding the layer above HOTBAR_AND_DECOS makes it draw after that layer, so the panel
        // paints over it.
        event.getLayeredDraw().addAbove(ForgeLayeredDraw.HOTBAR_AND_DECOS, HUNTER_HUD, OVERLAY);
    }

    private static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!AGClientConfig.showHunterHud() || minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        HunterProfile profile = AGClient.clientProfile();
        if (!profile.awakened()) {
            return;
        }

        int x = 8;
        int y = 8;
        int width = 132;
        // The three rows start 11 pixels apart, which fits a height of 36; the 58 height makes
        // room for the cooldown row placed 13 pixels lower.
        int height = AGClientConfig.showSkillCooldowns() ? 58 : 36;
        // The box starts 4 pixels above and left of the text origin, so with cooldowns off it
        // spans (4,4) to (140,44); the 0x90 alpha byte makes it translucent.
        guiGraphics.fill(x - 4, y - 4, x + width, y + height, 0x90101018);
        guiGraphics.submitOutline(x - 4, y - 4, width + 4, height + 4, 0xAA38D9FF);
        guiGraphics.drawString(minecraft.font, profile.rank().displayName() + " Hunter", x, y, 0xFF38D9FF, false);
        y += 11;
        guiGraphics.drawString(minecraft.font, "Lv " + profile.level() + " XP " + profile.systemXp() + "/" + profile.systemXpToNextLevel(), x, y, 0xFFE8E8E8, false);
        y += 11;
        guiGraphics.drawString(minecraft.font, "Crystals " + profile.dungeonCrystals() + " Coins " + profile.systemCoins(), x, y, 0xFFFFE28A, false);
        if (AGClientConfig.showSkillCooldowns()) {
            y += 13;
            guiGraphics.drawString(minecraft.font, cooldownLine(profile), x, y, 0xFF8AFFA8, false);
        }
    }

    /**
     * The labels Z, X and C are fixed text matching the default keys in ModKeyMappings, so they
     * stay the same if a player rebinds those keys.
     */
    private static String cooldownLine(HunterProfile profile) {
        return "Z " + cooldown(profile, SkillType.DASH)
                + " X " + cooldown(profile, SkillType.HUNTER_SENSE)
                + " C " + cooldown(profile, SkillType.IRON_BODY);
    }

    private static String cooldown(HunterProfile profile, SkillType skill) {
        if (!profile.skills().isUnlocked(skill)) {
            return "-";
        }
        // Ticks become whole seconds rounded up at 20 ticks per second, so 21 ticks shows "2s" and
        // 1 tick shows "1s"; only zero or negative ticks show "Ready".
        int seconds = (int) Math.ceil(profile.cooldownTicks(skill) / 20.0D);
        return seconds <= 0 ? "Ready" : seconds + "s";
    }
}
