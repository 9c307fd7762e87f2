/*
 * Holds five attribute values that start at 1, raises them only by positive amounts, and saves and
 * loads each one under its own name.
 */
package com.renrevik.awakeninggates.data;

import com.renrevik.awakeninggates.util.NbtCompat;

import net.minecraft.nbt.CompoundTag;

public class PlayerStats {
    /**
     * Every stat starts at 1, and fromNbt keeps each one at 1 or more.
     */
    private int strength = 1;
    private int agility = 1;
    private int vitality = 1;
    private int intelligence = 1;
    private int sense = 1;

    /**
     * Returns a new instance on every call, so no two profiles share one stat object.
     */
    public static PlayerStats startingStats() {
        return new PlayerStats();
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Strength", strength);
        tag.putInt("Agility", agility);
        tag.putInt("Vitality", vitality);
        tag.putInt("Intelligence", intelligence);
        tag.putInt("Sense", sense);
        return tag;
    }

    /**
     * A missing key loads as 1, and a stored 0 or -3 is raised to 1 by readPositive.
     */
    public void fromNbt(CompoundTag tag) {
        strength = readPositive(tag, "Strength", 1);
        agility = readPositive(tag, "Agility", 1);
        vitality = readPositive(tag, "Vitality", 1);
        intelligence = readPositive(tag, "Intelligence", 1);
        sense = readPositive(tag, "Sense", 1);
    }

    /**
     * Non-positive amounts are ignored, so this method can only increase a stat.
     */
    public void add(HunterStat stat, int amount) {
        if (amount <= 0) {
            return;
        }

        switch (stat) {
            case STRENGTH -> strength += amount;
            case AGILITY -> agility += amount;
            case VITALITY -> vitality += amount;
            case INTELLIGENCE -> intelligence += amount;
            case SENSE -> sense += amount;
            default -> {
            }
        }
    }

    private static int readPositive(CompoundTag tag, String key, int fallback) {
        return tag.contains(key) ? Math.max(1, NbtCompat.integer(tag, key)) : fallback;
    }

    public int strength() {
        return strength;
    }

    public int agility() {
        return agility;
    }

    public int vitality() {
        return vitality;
    }

    public int intelligence() {
        return intelligence;
    }

    public int sense() {
        return sense;
    }
}
