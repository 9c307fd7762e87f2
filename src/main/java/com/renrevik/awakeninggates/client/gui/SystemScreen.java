/*
 * Main status window. On open it asks the server for fresh system data, then each frame draws the
 * client-side hunter profile in two columns and re-enables or disables the gate-action buttons
 * from that profile. The panel is sized and centred by shared helpers, so the button bounds set in
 * init and the text positions used in render agree at any window size. The bottom buttons switch
 * to the progression, class and shadow screens. The four gate buttons only send GateActionPacket
 * actions, and any result comes back as later profile data that render picks up.
 */
package com.renrevik.awakeninggates.client.gui;

import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.GateActionPacket;
import com.renrevik.awakeninggates.network.packets.RequestSystemDataPacket;
import com.renrevik.awakeninggates.skill.SkillManager;
import com.renrevik.awakeninggates.skill.SkillType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SystemScreen extends Screen {
    /**
     * Preferred panel size; panelWidth and panelHeight shrink from these on small windows but
     * never go below 300 by 226.
     */
    private static final int TARGET_PANEL_WIDTH = 336;
    private static final int TARGET_PANEL_HEIGHT = 238;
    /**
     * Caps the right-column skill list so it ends before the Progress block, which is fixed at
     * panelY + 108.
     */
    private static final int MAX_SYSTEM_SKILL_ROWS = 4;
    /**
     * These four fields are assigned in addGateActionButtons during init and read in render, so
     * init must run before the first render.
     */
    private Button enter;
    private Button status;
    private Button job;
    private Button monarch;

    public SystemScreen() {
        super(Component.literal("System Window"));
    }

    @Override
    protected void init() {
        // Sent on every init, which also runs when the window is resized, so each resize requests
        // the data again.
        AGNetwork.sendToServer(new RequestSystemDataPacket());
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        this.addRenderableWidget(Button.builder(Component.literal("Progress"), button ->
                        this.minecraft.setScreen(new ProgressionScreen())).bounds(panelX + 12, panelY + panelHeight - 22, 68, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Class"), button ->
                        this.minecraft.setScreen(new ClassSelectionScreen())).bounds(panelX + 86, panelY + panelHeight - 22, 54, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Shadows"), button ->
                        this.minecraft.setScreen(new ShadowArmyScreen())).bounds(panelX + 146, panelY + panelHeight - 22, 62, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose())
                .bounds(panelX + panelWidth - 64, panelY + panelHeight - 22, 54, 18)
                .build());
        // The gate buttons' active flags are set here and rechecked in render, so a profile sync
        // that arrives while the screen is open updates them.
        addGateActionButtons(AGClient.clientProfile(), panelX, panelY, panelWidth);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xA0000000);
        HunterProfile profile = AGClient.clientProfile();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0101018);
        guiGraphics.submitOutline(panelX, panelY, panelWidth, panelHeight, 0xFF38D9FF);
        guiGraphics.drawCenteredString(this.font, "[SYSTEM]", this.width / 2, panelY + 10, 0xFF38D9FF);

        int leftX = panelX + 14;
        // The right column starts at least 156 pixels in; a 336 panel gives 170, while a 300 panel
        // gives 156 because 152 is below that floor.
        int rightX = panelX + Math.max(156, panelWidth / 2 + 2);
        int y = panelY + 30;
        drawLine(guiGraphics, leftX, y, "Awakened", profile.awakened() ? "Yes" : "No");
        y += 12;
        drawLine(guiGraphics, leftX, y, "Rank", profile.rank().displayName());
        y += 12;
        drawLine(guiGraphics, leftX, y, "Class", profile.hunterClass().name());
        y += 12;
        drawLine(guiGraphics, leftX, y, "Level", profile.level() + " (" + profile.systemXp() + "/" + profile.systemXpToNextLevel() + ")");
        y += 12;
        drawLine(guiGraphics, leftX, y, "Points", "Stat " + profile.statPoints() + " / Skill " + profile.skillPoints());
        y += 12;
        drawLine(guiGraphics, leftX, y, "Currency", profile.dungeonCrystals() + " crystals / " + profile.systemCoins() + " coins");
        y += 18;
        guiGraphics.drawString(this.font, "Active Gate", leftX, y, 0xFFFFE28A, false);
        y += 12;
        // Truncated so a long gate summary stays inside the left column instead of running into
        // the right one.
        guiGraphics.drawString(this.font, shorten(profile.hasActiveGate() ? profile.activeGateSummary() : "None", 24), leftX, y, 0xFFE8E8E8, false);
        y += 18;
        guiGraphics.drawString(this.font, "Stats", leftX, y, 0xFFFFE28A, false);
        y += 12;
        guiGraphics.drawString(this.font, "STR " + profile.stats().strength() + "  AGI " + profile.stats().agility() + "  VIT " + profile.stats().vitality(), leftX, y, 0xFFE8E8E8, false);
        y += 12;
        guiGraphics.drawString(this.font, "INT " + profile.stats().intelligence() + "  SEN " + profile.stats().sense(), leftX, y, 0xFFE8E8E8, false);
        y += 18;
        guiGraphics.drawString(this.font, "Daily Quest", leftX, y, 0xFFFFE28A, false);
        y += 12;
        guiGraphics.drawString(this.font, shorten(profile.dailyQuest().progressText(), 27), leftX, y, 0xFFE8E8E8, false);

        int rightY = panelY + 30;
        guiGraphics.drawString(this.font, "Skills", rightX, rightY, 0xFFFFE28A, false);
        rightY += 14;
        int hiddenSkills = 0;
        int shownSkills = 0;
        // Walks the skills in enum declaration order. Locked skills are skipped, the first four
        // unlocked ones are drawn, and any further unlocked ones are only counted.
        for (SkillType skill : SkillType.values()) {
            if (!profile.skills().isUnlocked(skill)) {
                continue;
            }
            if (shownSkills >= MAX_SYSTEM_SKILL_ROWS) {
                hiddenSkills++;
                continue;
            }
            // Converts ticks to whole seconds, rounding up so a partial second still shows; for
            // example, 21 ticks is 1.05 and displays 2s, and only 0 or fewer ticks reads Ready.
            int cooldown = (int) Math.ceil(profile.cooldownTicks(skill) / 20.0);
            String suffix = cooldown > 0 ? " - " + cooldown + "s" : " - Ready";
            int color = cooldown > 0 ? 0xFFFF8888 : 0xFF8AFFA8;
            guiGraphics.drawString(this.font, shorten(SkillManager.skillDisplay(skill) + suffix, 25), rightX, rightY, color, false);
            rightY += 12;
            shownSkills++;
        }
        if (hiddenSkills > 0) {
            guiGraphics.drawString(this.font, "+" + hiddenSkills + " more in Progress", rightX, rightY, 0xFFB0B0B0, false);
        }

        // Reset to a fixed offset so the Progress block stays put whatever the number of skill
        // rows; four rows plus the overflow line end at panelY + 92.
        rightY = panelY + 108;
        guiGraphics.drawString(this.font, "Progress", rightX, rightY, 0xFFFFE28A, false);
        rightY += 12;
        guiGraphics.drawString(this.font, "Gates: " + profile.gatesCleared(), rightX, rightY, 0xFFE8E8E8, false);
        rightY += 12;
        guiGraphics.drawString(this.font, "Red Gates: " + profile.redGatesCleared(), rightX, rightY, 0xFFE8E8E8, false);
        rightY += 12;
        guiGraphics.drawString(this.font, "Bosses: " + profile.bossesKilled(), rightX, rightY, 0xFFE8E8E8, false);
        guiGraphics.drawString(this.font, "Gate Actions", rightX, panelY + 154, 0xFFFFE28A, false);
        // The chained assignment gives Enter/Exit and Info the same condition: both need an
        // awakened profile.
        enter.active = status.active = profile.awakened();
        job.active = profile.canStartJobChange();
        monarch.active = profile.canStartMonarchTrial();

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void addGateActionButtons(HunterProfile profile, int panelX, int panelY, int panelWidth) {
        int rightX = panelX + Math.max(156, panelWidth / 2 + 2);
        // The gate buttons sit in two 17-high rows at panelY + 166 and + 186, below the Gate
        // Actions heading at + 154. They stay clear of the bottom buttons, which start at
        // panelHeight - 22, so at least panelY + 204.
        int buttonY = panelY + 166;
        enter = Button.builder(Component.literal("Enter/Exit"), button ->
                        AGNetwork.sendToServer(new GateActionPacket(GateActionPacket.Action.ENTER_OR_EXIT)))
                .bounds(rightX, buttonY, 76, 17)
                .build();
        enter.active = profile.awakened();
        this.addRenderableWidget(enter);

        status = Button.builder(Component.literal("Info"), button ->
                        AGNetwork.sendToServer(new GateActionPacket(GateActionPacket.Action.STATUS)))
                .bounds(rightX + 80, buttonY, 42, 17)
                .build();
        status.active = profile.awakened();
        this.addRenderableWidget(status);

        job = Button.builder(Component.literal("Job Trial"), button ->
                        AGNetwork.sendToServer(new GateActionPacket(GateActionPacket.Action.START_JOB_CHANGE)))
                .bounds(rightX, buttonY + 20, 76, 17)
                .build();
        job.active = profile.canStartJobChange();
        this.addRenderableWidget(job);

        monarch = Button.builder(Component.literal("Monarch"), button ->
                        AGNetwork.sendToServer(new GateActionPacket(GateActionPacket.Action.START_MONARCH_TRIAL)))
                .bounds(rightX + 80, buttonY + 20, 60, 17)
                .build();
        monarch.active = profile.canStartMonarchTrial();
        this.addRenderableWidget(monarch);
    }

    private void drawLine(GuiGraphics guiGraphics, int x, int y, String label, String value) {
        guiGraphics.drawString(this.font, Component.literal(label + ": ").withStyle(ChatFormatting.AQUA), x, y, 0xFF70DFFF, false);
        guiGraphics.drawString(this.font, value, x + 58, y, 0xFFE8E8E8, false);
    }

    /**
     * Returns the value unchanged when it fits. Otherwise it keeps maxLength - 3 characters and
     * adds an ellipsis, so the result is exactly maxLength long; for example, 30 characters with a
     * limit of 24 become 21 plus the ellipsis. The Math.max guard keeps substring valid for limits
     * below 3.
     */
    private String shorten(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private int panelWidth() {
        // Uses the window width minus 16, clamped to 300..336; a 320-wide window gives 304, and a
        // 250-wide window still gives 300, so the panel is then wider than the screen.
        return Math.max(300, Math.min(TARGET_PANEL_WIDTH, this.width - 16));
    }

    private int panelHeight() {
        return Math.max(226, Math.min(TARGET_PANEL_HEIGHT, this.height - 16));
    }

    private int panelX(int panelWidth) {
        // Centres the panel but keeps it at least 4 pixels from the edge; with width 250 and panel
        // 300 the centred value would be -25, so 4 is used instead.
        return Math.max(4, (this.width - panelWidth) / 2);
    }

    private int panelY(int panelHeight) {
        return Math.max(4, (this.height - panelHeight) / 2);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
