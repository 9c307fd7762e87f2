/*
 * Contract for the per-player hunter data kept as a Forge capability; @AutoRegisterCapability
 * registers the type so CapabilityManager can supply it.
 */
package com.renrevik.awakeninggates.capability;

import com.renrevik.awakeninggates.data.HunterProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;

@AutoRegisterCapability
public interface IHunterData {
    HunterProfile getProfile();

    void setProfile(HunterProfile profile);

    CompoundTag serializeNBT();

    void deserializeNBT(CompoundTag tag);

    /**
     * Copies by round-tripping through NBT, so only what serializeNBT writes is carried over.
     */
    default void copyFrom(IHunterData other) {
        deserializeNBT(other.serializeNBT());
    }
}
