// Stand-in for the loader's BlockSnapshot: a block as it was before a change, which can be put back.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record BlockSnapshot(Level level, BlockPos pos, BlockState previous) {
    public boolean restore(boolean force, boolean notifyNeighbors) {
        return level.setBlock(pos, previous, Block.UPDATE_ALL);
    }
}
