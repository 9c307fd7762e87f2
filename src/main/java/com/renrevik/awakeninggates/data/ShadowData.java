/*
 * Holds the settings of one summonable shadow and converts them to and from NBT compound tags.
 * These are its id, type, name, level, duration, summon cost, base entity id, power and unlocked
 * flag. create builds a fresh shadow with its inputs clamped to minimums, and fromNbt rebuilds one
 * from a tag, falling back to the field defaults for missing or invalid entries. listToNbt and
 * listFromNbt apply these two conversions to a whole ListTag. The fields are private and are set
 * only by their initializers, create and fromNbt, so callers can read them but never change them.
 */
package com.renrevik.awakeninggates.data;

import com.renrevik.awakeninggates.shadow.ShadowType;
import com.renrevik.awakeninggates.util.NbtCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class ShadowData {
    /**
     * These initial values are what fromNbt keeps whenever a key is absent; create overwrites all
     * of them except permanentUnlocked, which stays false.
     */
    private UUID shadowId = UUID.randomUUID();
    private ShadowType type = ShadowType.SHADOW_SOLDIER;
    private String name = "Shadow Soldier";
    private int level = 1;
    private int duration = 60;
    private int summonCost = 1;
    private ResourceLocation baseEntity = ResourceLocation.fromNamespaceAndPath("minecraft", "zombie");
    private int power = 1;
    private boolean permanentUnlocked;

    /**
     * Inputs are clamped: level and power to at least 1, duration to at least 20 and summonCost to
     * at least 0, so a duration of 5 becomes 20 and a cost of -3 becomes 0.
     */
    public static ShadowData create(ShadowType type, ResourceLocation baseEntity, String name, int level, int duration, int summonCost, int power) {
        ShadowData shadow = new ShadowData();
        shadow.shadowId = UUID.randomUUID();
        shadow.type = type;
        shadow.baseEntity = baseEntity;
        shadow.name = name;
        shadow.level = Math.max(1, level);
        shadow.duration = Math.max(20, duration);
        shadow.summonCost = Math.max(0, summonCost);
        shadow.power = Math.max(1, power);
        return shadow;
    }

    public UUID shadowId() {
        return shadowId;
    }

    public ShadowType type() {
        return type;
    }

    public String name() {
        return name;
    }

    public int level() {
        return level;
    }

    public int duration() {
        return duration;
    }

    public int summonCost() {
        return summonCost;
    }

    public ResourceLocation baseEntity() {
        return baseEntity;
    }

    public int power() {
        return power;
    }

    public boolean permanentUnlocked() {
        return permanentUnlocked;
    }

    /**
     * The keys written here must match the ones fromNbt reads; type is stored by its enum constant
     * name and the base entity as its "namespace:path" string.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        NbtCompat.putUuid(tag, "ShadowId", shadowId);
        tag.putString("Type", type.name());
        tag.putString("Name", name);
        tag.putInt("Level", level);
        tag.putInt("Duration", duration);
        tag.putInt("SummonCost", summonCost);
        tag.putString("BaseEntity", baseEntity.toString());
        tag.putInt("Power", power);
        tag.putBoolean("PermanentUnlocked", permanentUnlocked);
        return tag;
    }

    public static ShadowData fromNbt(CompoundTag tag) {
        ShadowData shadow = new ShadowData();
        // If ShadowId is absent, the random id from the field initializer is kept, so such a
        // shadow gets a new id on every load.
        NbtCompat.uuid(tag, "ShadowId").ifPresent(uuid -> shadow.shadowId = uuid);
        // An empty or unrecognized Type string falls back to SHADOW_SOLDIER through readEnum.
        shadow.type = readEnum(NbtCompat.string(tag, "Type"), ShadowType.SHADOW_SOLDIER);
        shadow.name = NbtCompat.string(tag, "Name").isEmpty() ? "Shadow Soldier" : NbtCompat.string(tag, "Name");
        shadow.level = Math.max(1, NbtCompat.integer(tag, "Level"));
        // On load, duration is clamped only to at least 1, so a stored value of 5 stays 5, unlike
        // create's floor of 20.
        shadow.duration = Math.max(1, NbtCompat.integer(tag, "Duration"));
        shadow.summonCost = Math.max(0, NbtCompat.integer(tag, "SummonCost"));
        String entityId = NbtCompat.string(tag, "BaseEntity");
        // An empty BaseEntity keeps the default minecraft:zombie.
        if (!entityId.isEmpty()) {
            shadow.baseEntity = ResourceLocation.parse(entityId);
        }
        shadow.power = Math.max(1, NbtCompat.integer(tag, "Power"));
        shadow.permanentUnlocked = NbtCompat.bool(tag, "PermanentUnlocked");
        return shadow;
    }

    public static ListTag listToNbt(List<ShadowData> shadows) {
        ListTag list = new ListTag();
        for (ShadowData shadow : shadows) {
            list.add(shadow.toNbt());
        }
        return list;
    }

    public static List<ShadowData> listFromNbt(ListTag list) {
        List<ShadowData> shadows = new ArrayList<>();
        // Entries that are not compound tags are skipped, so the returned list can be shorter than
        // the ListTag.
        for (Tag tag : list) {
            if (tag instanceof CompoundTag shadowTag) {
                shadows.add(fromNbt(shadowTag));
            }
        }
        return shadows;
    }

    /**
     * valueOf matches the exact constant name and is case-sensitive; an empty string or a name
     * with no match returns the fallback.
     */
    private static ShadowType readEnum(String value, ShadowType fallback) {
        try {
            return value.isEmpty() ? fallback : ShadowType.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
