// Stand-in for the game's Block: a block kind; knows air and whether its top face is sturdy.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_ALL = 3;
    public static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    private final ResourceLocation id;
    private final boolean air;
    private final boolean sturdy;
    private final BlockState defaultState = new BlockState(this);

    public Block(String path, boolean air, boolean sturdy) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        this.air = air;
        this.sturdy = sturdy;
        // Each block adds itself to BY_ID when built; the game registers blocks through its block
        // registry instead.
        BY_ID.put(id, this);
    }

    public ResourceLocation id() {
        return id;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isSturdy() {
        return sturdy;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
