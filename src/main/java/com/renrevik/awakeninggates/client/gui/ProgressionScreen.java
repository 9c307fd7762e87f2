/*
 * Shows the player's level, XP, points, five stats and every skill type, and lets the player spend
 * stat points and learn or activate skills. init requests fresh data and builds one plus button
 * per stat and one button per SkillType, keeping them in lists. Each render reads the latest
 * client profile, refreshes those buttons' activity and labels through ProgressionUiRules, and
 * draws the text beside them. Clicks only send packets; what the screen shows changes once the
 * next sync updates AGClient.
 */
package com.renrevik.awakeninggates.client.gui;

import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.HunterStat;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.ActivateSkillPacket;
import com.renrevik.awakeninggates.network.packets.LearnSkillPacket;
import com.renrevik.awakeninggates.network.packets.RequestSystemDataPacket;
import com.renrevik.awakeninggates.network.packets.SpendStatPointPacket;
import com.renrevik.awakeninggates.skill.SkillManager;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.ProgressionManager;
import com.renrevik.awakeninggates.util.ProgressionUiRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ProgressionScreen extends Screen {
    private static final int TARGET_PANEL_WIDTH = 448;
    private static final int TARGET_PANEL_HEIGHT = 232;
    /**
     * Row heights shared by init and render so buttons and text stay on the same rows.
     */
    private static final int STAT_ROW_HEIGHT = 18;
    private static final int SKILL_ROW_HEIGHT = 16;

    private final List<Button> statButtons = new ArrayList<>();
    /**
     * Keeps each skill button with its skill so refreshButtons can recompute its label and state.
     */
    private final List<SkillButton> skillButtons = new ArrayList<>();

    public ProgressionScreen() {
        super(Component.literal("Hunter Progression"));
    }

    @Override
    protected void init() {
        // Lists are cleared because init can run again on the same screen; stale buttons would
        // otherwise keep being refreshed.
        statButtons.clear();
        skillButtons.clear();
        AGNetwork.sendToServer(new RequestSystemDataPacket());
        HunterProfile profile = AGClient.clientProfile();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);

        // Buttons start at panelY + 70 while render draws rows from panelY + 59 + 13 = panelY +
        // 72, so the two offsets must move together.
        int statY = panelY + 70;
        int skillY = panelY + 70;

        addStatButton(profile, HunterStat.STRENGTH, panelX + 138, statY);
        addStatButton(profile, HunterStat.AGILITY, panelX + 138, statY + STAT_ROW_HEIGHT);
        addStatButton(profile, HunterStat.VITALITY, panelX + 138, statY + STAT_ROW_HEIGHT * 2);
        addStatButton(profile, HunterStat.INTELLIGENCE, panelX + 138, statY + STAT_ROW_HEIGHT * 3);
        addStatButton(profile, HunterStat.SENSE, panelX + 138, statY + STAT_ROW_HEIGHT * 4);

        int row = 0;
        // One button per enum constant in declaration order; render walks values() in the same
        // order so each text row lines up with its button.
        for (SkillType skill : SkillType.values()) {
            // Right-aligned: 62 px from the panel's right edge leaves an 8 px margin for the 54 px
            // wide button.
            addSkillButton(profile, skill, panelX + panelWidth - 62, skillY + row * SKILL_ROW_HEIGHT);
            row++;
        }
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreen(new SystemScreen()))
            .bounds(panelX + panelWidth - 126, panelY + panelHeight - 22, 56, 18)
            .build());
        addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose())
            .bounds(panelX + panelWidth - 64, panelY + panelHeight - 22, 56, 18)
            .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 0xA0000000);
        HunterProfile profile = AGClient.clientProfile();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0101018);
        guiGraphics.submitOutline(panelX, panelY, panelWidth, panelHeight, 0xFF38D9FF);
        // Before super.render so widgets draw with this frame's profile.
        refreshButtons(profile);

        guiGraphics.drawCenteredString(font, "[PROGRESSION]", width / 2, panelY + 10, 0xFF38D9FF);
        // For example, level 5 with 50 of 200 XP reads Level 5  XP 50/200.
        guiGraphics.drawCenteredString(font, "Level " + profile.level() + "  XP " + profile.systemXp() + "/" + profile.systemXpToNextLevel(), width / 2, panelY + 24, 0xFFE8E8E8);
        drawXpBar(guiGraphics, panelX + 16, panelY + 38, panelWidth - 32, profile);
        guiGraphics.drawCenteredString(font, "Stat Points " + profile.statPoints() + "    Skill Points " + profile.skillPoints(), width / 2, panelY + 51, 0xFFFFE28A);

        int statX = panelX + 16;
        int statY = panelY + 59;
        guiGraphics.drawString(font, Component.literal("Stats").withStyle(ChatFormatting.AQUA), statX, statY, 0xFF70DFFF, false);
        statY += 13;
        drawStat(guiGraphics, statX, statY, "Strength", profile.stats().strength());
        drawStat(guiGraphics, statX, statY + STAT_ROW_HEIGHT, "Agility", profile.stats().agility());
        drawStat(guiGraphics, statX, statY + STAT_ROW_HEIGHT * 2, "Vitality", profile.stats().vitality());
        drawStat(guiGraphics, statX, statY + STAT_ROW_HEIGHT * 3, "Intelligence", profile.stats().intelligence());
        drawStat(guiGraphics, statX, statY + STAT_ROW_HEIGHT * 4, "Sense", profile.stats().sense());

        int skillX = panelX + 178;
        int skillY = panelY + 59;
        guiGraphics.drawString(font, Component.literal("Skills").withStyle(ChatFormatting.AQUA), skillX, skillY, 0xFF70DFFF, false);
        skillY += 13;
        // Rough character budget for skill text between skillX and the buttons; since skillX is
        // panelX + 178 it equals (panelWidth - 248) / 6: a 448 px panel gives 33, while 320 gives
        // 12, raised to the floor of 15.
        int skillTextWidth = Math.max(15, (panelX + panelWidth - 70 - skillX) / 6);
        int row = 0;
        for (SkillType skill : SkillType.values()) {
            drawSkill(guiGraphics, profile, skill, skillX, skillY + row * SKILL_ROW_HEIGHT, skillTextWidth);
            row++;
        }

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void addStatButton(HunterProfile profile, HunterStat stat, int x, int y) {
        // Each button captures its own stat for the packet it sends.
        Button button = Button.builder(Component.literal("+"), clicked -> AGNetwork.sendToServer(new SpendStatPointPacket(stat)))
            .bounds(x, y, 22, 18)
            .build();
        button.active = ProgressionUiRules.statButtonActive(profile);
        statButtons.add(button);
        addRenderableWidget(button);
    }

    private void addSkillButton(HunterProfile profile, SkillType skill, int x, int y) {
        Component label = Component.literal(ProgressionUiRules.skillButtonLabel(profile, skill));
        Button button = Button.builder(label, clicked -> {
            // Reads the profile at click time, not the one from init, so a skill learned since
            // then is activated rather than learned again.
            HunterProfile clientProfile = AGClient.clientProfile();
            if (clientProfile.skills().isUnlocked(skill)) {
                AGNetwork.sendToServer(new ActivateSkillPacket(skill));
            } else {
                AGNetwork.sendToServer(new LearnSkillPacket(skill));
            }
        }).bounds(x, y - 1, 54, 15).build();
        button.active = ProgressionUiRules.skillButtonActive(profile, skill);
        skillButtons.add(new SkillButton(button, skill));
        addRenderableWidget(button);
    }

    private void refreshButtons(HunterProfile profile) {
        boolean statButtonActive = ProgressionUiRules.statButtonActive(profile);
        for (Button button : statButtons) {
            button.active = statButtonActive;
        }
        for (SkillButton skillButton : skillButtons) {
            // Label and activity both follow the profile, so a newly learned skill's button
            // changes without rebuilding the screen.
            skillButton.button().active = ProgressionUiRules.skillButtonActive(profile, skillButton.skill());
            skillButton.button().setMessage(Component.literal(ProgressionUiRules.skillButtonLabel(profile, skillButton.skill())));
        }
    }

    private void drawStat(GuiGraphics guiGraphics, int x, int y, String label, int value) {
        guiGraphics.drawString(font, label, x, y + 3, 0xFFE8E8E8, false);
        guiGraphics.drawString(font, String.valueOf(value), x + 92, y + 3, 0xFF8AFFA8, false);
    }

    private void drawSkill(GuiGraphics guiGraphics, HunterProfile profile, SkillType skill, int x, int y, int maxChars) {
        boolean unlocked = profile.skills().isUnlocked(skill);
        // Green for learned, yellow for learnable now, grey otherwise; a running cooldown below
        // switches it to red.
        int color = unlocked ? 0xFF8AFFA8 : ProgressionManager.canLearn(profile, skill) ? 0xFFFFE28A : 0xFF888888;
        String suffix;
        if (unlocked && profile.cooldownTicks(skill) > 0) {
            // Converts ticks to whole seconds rounded up at 20 ticks per second: 21 ticks gives
            // ceil(1.05) = 2s, so a remaining fraction never shows as 0s.
            suffix = " " + (int) Math.ceil(profile.cooldownTicks(skill) / 20.0) + "s";
            color = 0xFFFF8888;
        } else if (unlocked) {
            suffix = "";
        } else {
            // Unlearned skills show their requirement in short form.
            suffix = " - " + shortRequirement(profile, skill);
        }
        guiGraphics.drawString(font, shorten(SkillManager.skillDisplay(skill) + suffix, maxChars), x, y + 3, color, false);
    }

    private void drawXpBar(GuiGraphics guiGraphics, int x, int y, int barWidth, HunterProfile profile) {
        // Zero or negative required XP draws an empty bar instead of dividing by zero; 50 of 200
        // XP on a 416 px bar fills round(416 * 0.25) = 104 px.
        int filled = profile.systemXpToNextLevel() <= 0 ? 0 : Math.round(barWidth * ((float) profile.systemXp() / profile.systemXpToNextLevel()));
        guiGraphics.fill(x, y, x + barWidth, y + 7, 0xFF1E2630);
        // Clamped so XP above the requirement or below zero stays inside the bar.
        guiGraphics.fill(x, y, x + Math.max(0, Math.min(barWidth, filled)), y + 7, 0xFF38D9FF);
        guiGraphics.submitOutline(x, y, barWidth, 7, 0xFF70DFFF);
    }

    private String shortRequirement(HunterProfile profile, SkillType skill) {
        String requirement = ProgressionManager.learnRequirement(profile, skill);
        // Shortens the wording to fit the row: Requires becomes Req and the Cost: prefix is
        // dropped, leaving the cost value.
        return requirement.replace("Requires ", "Req ").replace("Cost: ", "");
    }

    private String shorten(String value, int maxLength) {
        // Long text is cut to exactly maxLength characters including the ellipsis: a 20 character
        // string with limit 15 becomes its first 12 characters plus three dots; the caller's floor
        // of 15 keeps the limit above 3.
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private int panelWidth() {
        // Clamped between 320 and the target, keeping 8 px spare per side when possible: width 400
        // gives min(448, 384) = 384.
        return Math.max(320, Math.min(TARGET_PANEL_WIDTH, width - 16));
    }

    private int panelHeight() {
        return Math.max(214, Math.min(TARGET_PANEL_HEIGHT, height - 16));
    }

    private int panelX(int panelWidth) {
        // Centered, but at least 4 px from the left edge: width 400 and panel 384 give (400 - 384)
        // / 2 = 8.
        return Math.max(4, (width - panelWidth) / 2);
    }

    private int panelY(int panelHeight) {
        return Math.max(4, (height - panelHeight) / 2);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Pairs a button with the skill it serves so refreshButtons can rebuild its label.
     */
    private record SkillButton(Button button, SkillType skill) {
    }
}
