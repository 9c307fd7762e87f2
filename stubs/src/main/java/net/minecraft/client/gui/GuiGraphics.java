// Stand-in for the game's GuiGraphics: records the texts drawn (in order) and counts the rectangles.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();
    private int rectangles;

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // Only records the text; position, colour and shadow are ignored, unlike the game, which
        // renders them.
        texts.add(text);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the text split into lines no wider than width; a word wider than that gets its own line. */
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        String line = "";
        // Splits on spaces only, where the game lets the font split the text into lines.
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.width(candidate) > width) {
                drawString(font, line, x, y, color, false);
                y += font.lineHeight;
                line = word;
            } else {
                line = candidate;
            }
        }
        if (!line.isEmpty()) {
            drawString(font, line, x, y, color, false);
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        rectangles++;
    }

    public void submitOutline(int x, int y, int width, int height, int color) {
        rectangles++;
    }

    public List<String> texts() {
        return texts;
    }

}
