// Stand-in for the game's BlockState: the state of one block (the stand-in has one per block).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** Only full solid blocks are sturdy, on every face. */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return block.isSturdy();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
