/*
 * Default IHunterData: holds one HunterProfile and saves or loads it as NBT through the profile's
 * own toNbt and fromNbt.
 */
package com.renrevik.awakeninggates.capability;

import com.renrevik.awakeninggates.data.HunterProfile;

import net.minecraft.nbt.CompoundTag;

public class HunterData implements IHunterData {
    private HunterProfile profile = new HunterProfile();

    @Override
    public HunterProfile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(HunterProfile profile) {
        this.profile = profile;
    }

    @Override
    public CompoundTag serializeNBT() {
        return profile.toNbt();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Loads into the current profile object instead of replacing it, so a reference taken from
        // getProfile sees the new values.
        profile.fromNbt(tag);
    }
}
