// Stand-in for the loader's ForgeLayer: one HUD layer.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface ForgeLayer {
    void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
}
