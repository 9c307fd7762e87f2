// Stand-in for the game's Item: an item kind with its id, name and stack size.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;
    private final String name;
    private final int maxStackSize;

    public Item(String path, String name, int maxStackSize) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        this.name = name;
        this.maxStackSize = maxStackSize;
    }

    public ResourceLocation id() {
        return id;
    }

    public String name() {
        return name;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
