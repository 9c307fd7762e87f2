// Stand-in for the game's Minecraft: the client that holds the open screen, the HUD layers and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.common.MinecraftForge;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();
    public Screen screen;
    public int guiWidth = 427;
    public int guiHeight = 240;
    public final ForgeLayeredDraw layers = new ForgeLayeredDraw();
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    /** Draws one frame: the open screen, or the HUD layers when no screen is open. */
    public GuiGraphics renderFrame() {
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) {
            screen.render(graphics, 0, 0, 0f);
        } else {
            layers.render(graphics, DeltaTracker.ZERO);
        }
        return graphics;
    }

    public void registerOverlays() {
        MinecraftForge.EVENT_BUS.post(new AddGuiOverlayLayersEvent(layers));
    }

    public void registerKeyMappings() {
        MinecraftForge.EVENT_BUS.post(new RegisterKeyMappingsEvent(keyMappings));
    }

    /** Presses a key: every mapping bound to it gets a click, then the key event is posted. */
    public void pressKey(int glfwKey) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getKey() == glfwKey) {
                mapping.click();
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, 1, 0));
    }
}
