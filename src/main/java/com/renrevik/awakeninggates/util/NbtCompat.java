/*
 * Thin wrappers over CompoundTag's typed getters that return a default value instead of an
 * Optional, plus UUID helpers. The short overloads default to an empty string, 0, 0L, false, or an
 * empty compound or list. UUIDs are written as a four-int array, and every read goes through uuid,
 * which also accepts the string form.
 */
package com.renrevik.awakeninggates.util;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NbtCompat {
    private NbtCompat() {
    }

    public static String string(CompoundTag tag, String key) {
        return tag.getStringOr(key, "");
    }

    public static String string(CompoundTag tag, String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    public static int integer(CompoundTag tag, String key) {
        return tag.getIntOr(key, 0);
    }

    public static int integer(CompoundTag tag, String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    public static long longValue(CompoundTag tag, String key) {
        return tag.getLongOr(key, 0L);
    }

    public static long longValue(CompoundTag tag, String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    public static boolean bool(CompoundTag tag, String key) {
        return tag.getBooleanOr(key, false);
    }

    public static CompoundTag compound(CompoundTag tag, String key) {
        return tag.getCompoundOrEmpty(key);
    }

    public static ListTag list(CompoundTag tag, String key) {
        return tag.getListOrEmpty(key);
    }

    public static void putUuid(CompoundTag tag, String key, UUID uuid) {
        // Writes only the int-array form; uuid reads it back through its first branch.
        tag.putIntArray(key, UUIDUtil.uuidToIntArray(uuid));
    }

    public static boolean hasUuid(CompoundTag tag, String key) {
        return uuid(tag, key).isPresent();
    }

    public static UUID uuidOrNull(CompoundTag tag, String key) {
        return uuid(tag, key).orElse(null);
    }

    public static UUID uuidOrThrow(CompoundTag tag, String key) {
        return uuid(tag, key).orElseThrow(() -> new IllegalArgumentException("Missing UUID tag: " + key));
    }

    /**
     * Returns empty rather than throwing, so hasUuid, uuidOrNull and uuidOrThrow differ only in
     * how they report a missing value.
     */
    public static Optional<UUID> uuid(CompoundTag tag, String key) {
        Optional<int[]> intArray = tag.getIntArray(key);
        // An int array of any length other than four is not treated as a UUID and drops through to
        // the string read.
        if (intArray.isPresent() && intArray.get().length == 4) {
            return Optional.of(UUIDUtil.uuidFromIntArray(intArray.get()));
        }

        // Fall back to the string form of the UUID
        String stringValue = tag.getStringOr(key, "");
        if (stringValue.isEmpty()) {
            return Optional.empty();
        }

        // UUID.fromString throws IllegalArgumentException for malformed text such as "abc", which
        // is mapped to empty here.
        try {
            return Optional.of(UUID.fromString(stringValue));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
