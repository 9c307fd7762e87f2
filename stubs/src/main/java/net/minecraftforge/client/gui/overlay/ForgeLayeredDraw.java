// Stand-in for the loader's ForgeLayeredDraw: the HUD layers, drawn in order; starts with the game's
// hotbar layer, which the stand-in leaves blank.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class ForgeLayeredDraw {
    public static final ResourceLocation HOTBAR_AND_DECOS = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar_and_decos");

    private final List<ResourceLocation> ids = new ArrayList<>();
    private final List<ForgeLayer> layers = new ArrayList<>();

    public ForgeLayeredDraw() {
        ids.add(HOTBAR_AND_DECOS);
        layers.add((guiGraphics, deltaTracker) -> {
        });
    }

    /** Adds the layer right after the layer named other, so it is drawn over it. */
    public void addAbove(ResourceLocation other, ResourceLocation id, ForgeLayer layer) {
        int index = ids.indexOf(other);
        if (index < 0) {
            throw new IllegalArgumentException("No layer " + other);
        }
        ids.add(index + 1, id);
        layers.add(index + 1, layer);
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (ForgeLayer layer : layers) {
            layer.render(guiGraphics, deltaTracker);
        }
    }
}
