/*
 * Shows the client's copy of the hunter profile's extracted shadows in a fixed-size panel and lets
 * the player summon one by its list position. init builds one Summon button per visible row plus
 * Back and Close buttons. render re-reads the profile every frame to draw the capacity line, up to
 * six shadow rows and an overflow count. Buttons and drawn rows use the same 22-pixel spacing from
 * panelY + 50, so each button sits beside the shadow it summons.
 */
package com.renrevik.awakeninggates.client.gui;

import com.renrevik.awakeninggates.client.AGClient;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.ShadowData;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.SummonShadowPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShadowArmyScreen extends Screen {
    /**
     * Panel size in GUI pixels; init and render both centre the panel from these, so changing one
     * value moves the buttons and the text together.
     */
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 214;
    /**
     * Caps both the Summon buttons and the drawn rows; shadows beyond this index get no button and
     * appear only in the overflow count.
     */
    private static final int VISIBLE_ROWS = 6;

    public ShadowArmyScreen() {
        super(Component.literal("Shadow Army"));
    }

    @Override
    protected void init() {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        HunterProfile profile = AGClient.clientProfile();
        List<ShadowData> shadows = profile.shadows();

        // An empty list gives zero Summon buttons, which matches the empty-state message drawn in
        // render.
        int rows = Math.min(VISIBLE_ROWS, shadows.size());
        for (int i = 0; i < rows; i++) {
            // Copied into a per-iteration local because the lambda needs an effectively final
            // value; the packet sends this list index to the server.
            int index = i;
            int rowY = panelY + 50 + i * 22;
            // Example: on a 400-wide screen panelX is 50, so the button spans x 270 to 336,
            // leaving 14 pixels to the panel's right edge; rowY - 4 lines the 18-high button up
            // with the two text lines drawn at rowY and rowY + 10.
            this.addRenderableWidget(Button.builder(Component.literal("Summon"), button ->
                            AGNetwork.sendToServer(new SummonShadowPacket(index)))
                    .bounds(panelX + PANEL_WIDTH - 80, rowY - 4, 66, 18)
                    .build());
        }

        // Back opens a new SystemScreen in place of this one, returning to the main window.
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button ->
                        this.minecraft.setScreen(new SystemScreen()))
                .bounds(panelX + PANEL_WIDTH - 124, panelY + PANEL_HEIGHT - 26, 54, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose())
                .bounds(panelX + PANEL_WIDTH - 64, panelY + PANEL_HEIGHT - 26, 54, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole view first and paints the panel over it; super.render runs last so the
        // buttons draw on top of the panel.
        guiGraphics.fill(0, 0, this.width, this.height, 0xA0000000);
        HunterProfile profile = AGClient.clientProfile();
        List<ShadowData> shadows = profile.shadows();
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE0101018);
        guiGraphics.submitOutline(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFF38D9FF);
        guiGraphics.drawCenteredString(this.font, "[SHADOW ARMY]", this.width / 2, panelY + 10, 0xFF38D9FF);

        int x = panelX + 14;
        int y = panelY + 30;
        drawLine(guiGraphics, x, y, "Capacity", shadows.size() + "/" + profile.shadowCapacity());
        // Skipping 20 pixels puts the first row at panelY + 50, the same base that init uses for
        // the Summon buttons.
        y += 20;

        if (shadows.isEmpty()) {
            guiGraphics.drawWordWrap(this.font, Component.literal("No shadows extracted yet."), x, y, PANEL_WIDTH - 28, 0xFFE8E8E8);
        } else {
            int rows = Math.min(VISIBLE_ROWS, shadows.size());
            for (int i = 0; i < rows; i++) {
                ShadowData shadow = shadows.get(i);
                int rowY = y + i * 22;
                guiGraphics.drawString(this.font, (i + 1) + ". " + shadow.name(), x, rowY, 0xFFFFE28A, false);
                guiGraphics.drawString(this.font, "Lv " + shadow.level() + "  Power " + shadow.power() + "  " + shadow.duration() + "s", x, rowY + 10, 0xFFE8E8E8, false);
            }
            if (shadows.size() > VISIBLE_ROWS) {
                // Drawn at a fixed offset below the sixth row, whose second line sits at panelY +
                // 170; for example, nine shadows print +3 more shadows.
                guiGraphics.drawString(this.font, "+" + (shadows.size() - VISIBLE_ROWS) + " more shadows", x, panelY + 184, 0xFFB0B0B0, false);
            }
        }

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Label and value are drawn separately so every value starts 58 pixels to the right, which
     * keeps the values in one column.
     */
    private void drawLine(GuiGraphics guiGraphics, int x, int y, String label, String value) {
        guiGraphics.drawString(this.font, Component.literal(label + ": ").withStyle(ChatFormatting.AQUA), x, y, 0xFF70DFFF, false);
        guiGraphics.drawString(this.font, value, x + 58, y, 0xFFE8E8E8, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
