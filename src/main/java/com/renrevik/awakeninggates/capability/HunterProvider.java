package com.renrevik.awakeninggates.capability;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attached to every player: holds one HunterData and saves it with the player.
 */
public class HunterProvider implements ICapabilitySerializable<CompoundTag> {
    private final HunterData data = new HunterData();
    private LazyOptional<IHunterData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // A request after invalidate (the holder revived its capabilities) gets a fresh optional over
        // the same data; optionals handed out before stay invalid.
        if (!optional.isPresent()) {
            optional = LazyOptional.of(() -> data);
        }
        return HunterCapability.HUNTER_DATA.orEmpty(capability, optional);
    }

    public void invalidate() {
        optional.invalidate();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }
}
