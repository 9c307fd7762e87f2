/*
 * Tracks which skills a player has unlocked and saves them as a list of skill names.
 */
package com.renrevik.awakeninggates.data;

import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.NbtCompat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class PlayerSkillData {
    /**
     * The EnumSet holds each skill at most once and iterates in declaration order, so saved lists
     * follow that order.
     */
    private final EnumSet<SkillType> unlocked = EnumSet.noneOf(SkillType.class);

    public boolean isUnlocked(SkillType skill) {
        return unlocked.contains(skill);
    }

    /**
     * Returns true only when the skill was newly added; HunterProfile's spendSkillPoint checks
     * isUnlocked first, so a point always buys a new skill.
     */
    public boolean unlock(SkillType skill) {
        return unlocked.add(skill);
    }

    public Set<SkillType> unlockedSkills() {
        return Collections.unmodifiableSet(unlocked);
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (SkillType skill : unlocked) {
            list.add(StringTag.valueOf(skill.name()));
        }
        tag.put("Unlocked", list);
        return tag;
    }

    /**
     * Clears first, so loading replaces the set instead of merging into it.
     */
    public void fromNbt(CompoundTag tag) {
        unlocked.clear();
        ListTag list = NbtCompat.list(tag, "Unlocked");
        for (int i = 0; i < list.size(); i++) {
            try {
                unlocked.add(SkillType.valueOf(list.getStringOr(i, "")));
            } catch (IllegalArgumentException ignored) {
                // Unknown or removed skill names are skipped.
            }
        }
    }
}
