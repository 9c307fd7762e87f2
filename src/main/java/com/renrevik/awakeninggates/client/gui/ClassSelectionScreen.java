/*
 * Screen where a player picks a hunter class. On init it asks the server for fresh data and lays
 * out a centered panel. The panel holds six class buttons in two columns plus a Back button. Each
 * class button sends a SelectClassPacket and closes the screen. Every render re-reads the client
 * profile, so button activity and the status line follow any sync that arrives while the screen is
 * open.
 */
package com.renrevik.awakeninggates.client.gui;

import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.RequestSystemDataPacket;
import com.renrevik.awakeninggates.network.packets.SelectClassPacket;
import com.renrevik.awakeninggates.util.ClassManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClassSelectionScreen extends Screen {
    /**
     * Preferred panel size; panelWidth and panelHeight shrink toward it on small windows but not
     * below their minimums.
     */
    private static final int TARGET_PANEL_WIDTH = 282;
    private static final int TARGET_PANEL_HEIGHT = 174;

    private final List<Button> classButtons = new ArrayList<>();

    public ClassSelectionScreen() {
        super(Component.literal("Class Selection"));
    }

    @Override
    protected void init() {
        // init can run again on the same screen, so old buttons are dropped first; otherwise
        // refreshClassButtons would keep toggling stale ones.
        classButtons.clear();
        // The reply arrives later; until then the buttons use the profile already held on the
        // client.
        AGNetwork.sendToServer(new RequestSystemDataPacket());
        HunterProfile profile = AGClient.clientProfile();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        int buttonWidth = 114;
        int buttonHeight = 18;
        int leftX = panelX + 18;
        // The right column is right-aligned with the same 18 px margin: in a 282 px panel it
        // starts 282 - 18 - 114 = 150 px in.
        int rightX = panelX + panelWidth - 18 - buttonWidth;
        int y = panelY + 56;
        addClassButton(profile, HunterClass.ASSASSIN, leftX, y, buttonWidth, buttonHeight);
        addClassButton(profile, HunterClass.MAGE, rightX, y, buttonWidth, buttonHeight);
        // Steps of 23 px leave 5 px between 18 px tall buttons.
        y += 23;
        addClassButton(profile, HunterClass.TANK, leftX, y, buttonWidth, buttonHeight);
        addClassButton(profile, HunterClass.RANGER, rightX, y, buttonWidth, buttonHeight);
        y += 23;
        addClassButton(profile, HunterClass.BERSERKER, leftX, y, buttonWidth, buttonHeight);
        addClassButton(profile, HunterClass.NECROMANCER, rightX, y, buttonWidth, buttonHeight);
        // Placed 72 px from the panel's right edge and 24 px above its bottom, so the 54 by 18 box
        // keeps an 18 px right margin and 6 px below.
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreen(new SystemScreen()))
            .bounds(panelX + panelWidth - 72, panelY + panelHeight - 24, 54, 18)
            .build());
    }

    private void addClassButton(HunterProfile profile, HunterClass hunterClass, int x, int y, int width, int height) {
        Button button = Button.builder(Component.literal(ClassManager.displayName(hunterClass)), clicked -> {
            AGNetwork.sendToServer(new SelectClassPacket(hunterClass));
            // Closes at once without waiting for the server; the outcome shows after the next
            // sync.
            onClose();
        })
            .bounds(x, y, width, height)
            .build();
        // Initial state only; render updates it each frame through refreshClassButtons.
        button.active = profile.canSelectClass();
        classButtons.add(button);
        addRenderableWidget(button);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window behind the panel with translucent black.
        guiGraphics.fill(0, 0, width, height, 0xA0000000);
        HunterProfile profile = AGClient.clientProfile();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0101018);
        guiGraphics.submitOutline(panelX, panelY, panelWidth, panelHeight, 0xFF38D9FF);
        // Runs before super.render so the buttons draw with this frame's profile.
        refreshClassButtons(profile);
        guiGraphics.drawCenteredString(font, "Choose Your Class", width / 2, panelY + 13, 0xFF38D9FF);
        // Green when a class can be chosen, yellow otherwise.
        guiGraphics.drawCenteredString(font, classStatus(profile), width / 2, panelY + 30, profile.canSelectClass() ? 0xFF8AFFA8 : 0xFFFFE28A);
        guiGraphics.drawString(font, Component.literal("Current: ").withStyle(ChatFormatting.AQUA), panelX + 18, panelY + panelHeight - 46, 0xFF70DFFF, false);
        guiGraphics.drawString(font, ClassManager.displayName(profile.hunterClass()), panelX + 70, panelY + panelHeight - 46, 0xFFE8E8E8, false);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void refreshClassButtons(HunterProfile profile) {
        boolean canSelectClass = profile.canSelectClass();
        for (Button button : classButtons) {
            button.active = canSelectClass;
        }
    }

    private String classStatus(HunterProfile profile) {
        // Checks go from the earliest missing step to the last: not awakened, able to choose now,
        // quest still open, otherwise a class is already set.
        if (!profile.awakened()) {
            return "Awaken first.";
        }
        if (profile.canSelectClass()) {
            return "Job Change complete.";
        }
        if (!profile.jobChangeCompleted()) {
            return "Requires Job Change Quest.";
        }
        return "Class already selected.";
    }

    private int panelWidth() {
        // Clamped between 260 and the target, keeping 8 px spare per side when possible: width 300
        // gives min(282, 284) = 282; width 250 gives 234, raised to 260, so the panel can overflow
        // a very narrow window.
        return Math.max(260, Math.min(TARGET_PANEL_WIDTH, width - 16));
    }

    private int panelHeight() {
        return Math.max(166, Math.min(TARGET_PANEL_HEIGHT, height - 16));
    }

    private int panelX(int panelWidth) {
        // Centers the panel but never closer than 4 px to the left edge: width 250 and panel 260
        // give (250 - 260) / 2 = -5, so 4 is used.
        return Math.max(4, (width - panelWidth) / 2);
    }

    private int panelY(int panelHeight) {
        return Math.max(4, (height - panelHeight) / 2);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
}
