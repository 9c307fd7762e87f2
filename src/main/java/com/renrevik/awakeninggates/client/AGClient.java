/*
 * Client-side holder of the local player's hunter profile: sync packets replace it through
 * handleHunterSync and screens read it through clientProfile.
 */
package com.renrevik.awakeninggates.client;

import com.renrevik.awakeninggates.data.HunterProfile;

import net.minecraft.nbt.CompoundTag;

public final class AGClient {
    private static HunterProfile clientProfile = new HunterProfile();

    private AGClient() {
    }

    public static void handleHunterSync(CompoundTag tag) {
        // A new profile is filled and only then assigned, so if fromNbt throws, the previous
        // profile stays in place.
        HunterProfile updated = new HunterProfile();
        updated.fromNbt(tag);
        clientProfile = updated;
    }

    public static HunterProfile clientProfile() {
        return clientProfile.copy();
    }
}
