/*
 * Holds one player's hunter progression: awakening, rank, class, level and XP, spendable points,
 * attributes, unlocked skills, cooldowns, shadows, currencies, and gate and trial flags. Mutators
 * enforce the progression rules. awaken grants the starter skills, and addSystemXp turns XP into
 * levels and points. selectClass only succeeds after the job change is completed. Rank A or above,
 * the Necromancer class or the monarch trial opens shadow extraction. All state round-trips
 * through toNbt and fromNbt, which clamp counters and fall back to defaults for missing or unknown
 * values, and copy builds a separate profile from that round trip.
 */
package com.renrevik.awakeninggates.data;

import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.NbtCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public class HunterProfile {
    private UUID playerId = new UUID(0L, 0L);
    private boolean awakened;
    private HunterRank rank = HunterRank.E;
    private HunterClass hunterClass = HunterClass.NONE;
    private int level = 1;
    private int systemXp;
    /**
     * Kept in step with level through xpNeededForLevel whenever the level changes or is reset.
     */
    private int systemXpToNextLevel = xpNeededForLevel(1);
    /**
     * Incremented by gate clears, boss kills and the monarch trial; nothing in this class turns it
     * into a rank change.
     */
    private int rankProgress;
    private int statPoints;
    private int skillPoints;
    private PlayerStats stats = PlayerStats.startingStats();
    private PlayerSkillData skills = new PlayerSkillData();
    private DailyQuestData dailyQuest = DailyQuestData.empty();
    /**
     * Remaining cooldown ticks per skill; a skill with no entry is ready to use.
     */
    private final Map<SkillType, Integer> cooldowns = new EnumMap<>(SkillType.class);
    private List<ShadowData> shadows = new ArrayList<>();
    private int shadowCapacity = 1;
    private int dungeonCrystals;
    private int systemCoins;
    private boolean jobChangeCompleted;
    private boolean shadowExtractionUnlocked;
    private boolean monarchTrialCompleted;
    private int gatesCleared;
    private int redGatesCleared;
    private int bossesKilled;
    /**
     * -1 is the value before any day is set, and both fromNbt and resetForDebug restore it.
     */
    private long lastDailyQuestDay = -1L;
    private long lastPenaltyTime;
    /**
     * Null while the player has no active gate; hasActiveGate and the saved ActiveGateId key both
     * follow it.
     */
    @Nullable private UUID activeGateId;
    private String activeGateSummary = "";

    // Only assigns the owner while the id is still the all-zero placeholder.
    public void ensurePlayer(UUID playerId) {
        if (this.playerId.getMostSignificantBits() == 0L && this.playerId.getLeastSignificantBits() == 0L) {
            this.playerId = playerId;
        }
    }

    /**
     * Marks the player awakened at rank E with no class and starting attributes, but keeps the
     * current level (at least 1) and XP and recomputes that level's threshold. Shadow capacity
     * rises to the configured base but is never lowered, and unlocking a starter skill already
     * held changes nothing.
     */
    public void awaken(UUID playerId) {
        this.playerId = playerId;
        awakened = true;
        rank = HunterRank.E;
        hunterClass = HunterClass.NONE;
        level = Math.max(1, level);
        systemXpToNextLevel = xpNeededForLevel(level);
        stats = PlayerStats.startingStats();
        shadowCapacity = Math.max(AGServerConfig.maxShadowsBase(), shadowCapacity);
        skills.unlock(SkillType.DASH);
        skills.unlock(SkillType.HUNTER_SENSE);
        skills.unlock(SkillType.IRON_BODY);
        skills.unlock(SkillType.BLOODLUST);
        // A daily quest that has already started is left alone; otherwise the daily training quest
        // is assigned.
        if (!dailyQuest.started()) {
            dailyQuest = DailyQuestData.dailyTraining();
        }
    }

    /**
     * Non-positive amounts are ignored. Surplus XP carries over, so one call can cross several
     * levels; each level gives a stat point, and every fifth level also gives a skill point.
     * Example from level 1 with 0 XP, adding 250: 250-100=150 at level 2 (needs 120), then
     * 150-120=30 at level 3 (needs 180), giving two stat points and no skill point.
     */
    public void addSystemXp(int amount) {
        if (amount <= 0) {
            return;
        }

        systemXp += amount;
        while (systemXp >= systemXpToNextLevel) {
            systemXp -= systemXpToNextLevel;
            level++;
            statPoints++;
            if (level % 5 == 0) {
                skillPoints++;
            }
            // Recomputed on each pass so the next comparison uses the new level's cost.
            systemXpToNextLevel = xpNeededForLevel(level);
        }
    }

    public void addStatPoints(int amount) {
        if (amount > 0) {
            statPoints += amount;
        }
    }

    /**
     * Turns one unspent point into +1 of the chosen attribute; returns false and changes nothing
     * when no points are left.
     */
    public boolean spendStatPoint(HunterStat stat) {
        if (statPoints <= 0) {
            return false;
        }
        statPoints--;
        stats.add(stat, 1);
        return true;
    }

    public void addSystemCoins(int amount) {
        if (amount > 0) {
            systemCoins += amount;
        }
    }

    public void addDungeonCrystals(int amount) {
        if (amount > 0) {
            dungeonCrystals += amount;
        }
    }

    /**
     * Puts every field back to a fresh, unawakened state, with new skill, shadow and stat objects,
     * and keeps only the given player id. Capacity stays at least 1 even if the configured base is
     * lower.
     */
    public void resetForDebug(UUID playerId) {
        this.playerId = playerId;
        awakened = false;
        rank = HunterRank.E;
        hunterClass = HunterClass.NONE;
        level = 1;
        systemXp = 0;
        systemXpToNextLevel = xpNeededForLevel(1);
        rankProgress = 0;
        statPoints = 0;
        skillPoints = 0;
        stats = PlayerStats.startingStats();
        skills = new PlayerSkillData();
        dailyQuest = DailyQuestData.empty();
        cooldowns.clear();
        shadows = new ArrayList<>();
        shadowCapacity = Math.max(1, AGServerConfig.maxShadowsBase());
        dungeonCrystals = 0;
        systemCoins = 0;
        jobChangeCompleted = false;
        shadowExtractionUnlocked = false;
        monarchTrialCompleted = false;
        gatesCleared = 0;
        redGatesCleared = 0;
        bossesKilled = 0;
        lastDailyQuestDay = -1L;
        lastPenaltyTime = 0L;
        activeGateId = null;
        activeGateSummary = "";
    }

    // 100 XP at level 1, growing quadratically with each level after that.
    public static int xpNeededForLevel(int level) {
        // Clamping gives level 0 or a negative level the level-1 cost. Examples: level 2 costs
        // 100+1*20=120, level 3 costs 100+4*20=180, and level 11 costs 100+100*20=2100.
        int scaledLevel = Math.max(0, level - 1);
        return 100 + scaledLevel * scaledLevel * 20;
    }

    /**
     * Enums are saved by name, so reordering constants keeps saves readable, although rank checks
     * in this class compare ordinals.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        NbtCompat.putUuid(tag, "PlayerId", playerId);
        tag.putBoolean("Awakened", awakened);
        tag.putString("Rank", rank.name());
        tag.putString("HunterClass", hunterClass.name());
        tag.putInt("Level", level);
        tag.putInt("SystemXp", systemXp);
        tag.putInt("SystemXpToNextLevel", systemXpToNextLevel);
        tag.putInt("RankProgress", rankProgress);
        tag.putInt("StatPoints", statPoints);
        tag.putInt("SkillPoints", skillPoints);
        tag.put("Stats", stats.toNbt());
        tag.put("Skills", skills.toNbt());
        tag.put("DailyQuest", dailyQuest.toNbt());
        CompoundTag cooldownTag = new CompoundTag();
        for (var entry : cooldowns.entrySet()) {
            cooldownTag.putInt(entry.getKey().name(), entry.getValue());
        }
        tag.put("Cooldowns", cooldownTag);
        tag.put("Shadows", ShadowData.listToNbt(shadows));
        tag.putInt("ShadowCapacity", shadowCapacity);
        tag.putInt("DungeonCrystals", dungeonCrystals);
        tag.putInt("SystemCoins", systemCoins);
        tag.putBoolean("JobChangeCompleted", jobChangeCompleted);
        tag.putBoolean("ShadowExtractionUnlocked", shadowExtractionUnlocked);
        tag.putBoolean("MonarchTrialCompleted", monarchTrialCompleted);
        tag.putInt("GatesCleared", gatesCleared);
        tag.putInt("RedGatesCleared", redGatesCleared);
        tag.putInt("BossesKilled", bossesKilled);
        tag.putLong("LastDailyQuestDay", lastDailyQuestDay);
        tag.putLong("LastPenaltyTime", lastPenaltyTime);
        // The key is written only while a gate is active; fromNbt reads its absence back as null.
        if (activeGateId != null) {
            NbtCompat.putUuid(tag, "ActiveGateId", activeGateId);
        }
        tag.putString("ActiveGateSummary", activeGateSummary);
        return tag;
    }

    /**
     * PlayerId is replaced only when the tag has one; every other field is overwritten, with
     * counters clamped to at least 0 and level to at least 1.
     */
    public void fromNbt(CompoundTag tag) {
        NbtCompat.uuid(tag, "PlayerId").ifPresent(uuid -> playerId = uuid);
        awakened = NbtCompat.bool(tag, "Awakened");
        rank = readEnum(NbtCompat.string(tag, "Rank"), HunterRank.E);
        hunterClass = readEnum(NbtCompat.string(tag, "HunterClass"), HunterClass.NONE);
        level = Math.max(1, NbtCompat.integer(tag, "Level"));
        systemXp = Math.max(0, NbtCompat.integer(tag, "SystemXp"));
        // A stored threshold is clamped to at least 1, because 0 would make the loop in
        // addSystemXp subtract nothing forever; without the key it is recomputed from level.
        systemXpToNextLevel = tag.contains("SystemXpToNextLevel")
                ? Math.max(1, NbtCompat.integer(tag, "SystemXpToNextLevel"))
                : xpNeededForLevel(level);
        rankProgress = Math.max(0, NbtCompat.integer(tag, "RankProgress"));
        statPoints = Math.max(0, NbtCompat.integer(tag, "StatPoints"));
        skillPoints = Math.max(0, NbtCompat.integer(tag, "SkillPoints"));
        // Stats, skills and daily quest are read into the existing objects rather than replaced.
        stats.fromNbt(NbtCompat.compound(tag, "Stats"));
        skills.fromNbt(NbtCompat.compound(tag, "Skills"));
        dailyQuest.fromNbt(NbtCompat.compound(tag, "DailyQuest"));
        cooldowns.clear();
        CompoundTag cooldownTag = NbtCompat.compound(tag, "Cooldowns");
        // Only names matching a current SkillType are read, and other names are dropped. Negative
        // values load as 0, which isSkillOnCooldown treats as ready.
        for (SkillType skill : SkillType.values()) {
            if (cooldownTag.contains(skill.name())) {
                cooldowns.put(skill, Math.max(0, NbtCompat.integer(cooldownTag, skill.name())));
            }
        }
        shadows = ShadowData.listFromNbt(NbtCompat.list(tag, "Shadows"));
        // Defaults to 1 when absent and never loads below 1.
        shadowCapacity = Math.max(1, NbtCompat.integer(tag, "ShadowCapacity", 1));
        dungeonCrystals = Math.max(0, NbtCompat.integer(tag, "DungeonCrystals"));
        systemCoins = Math.max(0, NbtCompat.integer(tag, "SystemCoins"));
        jobChangeCompleted = NbtCompat.bool(tag, "JobChangeCompleted");
        shadowExtractionUnlocked = NbtCompat.bool(tag, "ShadowExtractionUnlocked");
        monarchTrialCompleted = NbtCompat.bool(tag, "MonarchTrialCompleted");
        gatesCleared = Math.max(0, NbtCompat.integer(tag, "GatesCleared"));
        redGatesCleared = Math.max(0, NbtCompat.integer(tag, "RedGatesCleared"));
        bossesKilled = Math.max(0, NbtCompat.integer(tag, "BossesKilled"));
        lastDailyQuestDay = tag.contains("LastDailyQuestDay") ? NbtCompat.longValue(tag, "LastDailyQuestDay") : -1L;
        lastPenaltyTime = NbtCompat.longValue(tag, "LastPenaltyTime");
        activeGateId = NbtCompat.uuidOrNull(tag, "ActiveGateId");
        activeGateSummary = NbtCompat.string(tag, "ActiveGateSummary");
    }

    /**
     * Built by a round trip through NBT into a new profile, so the copy gets its own stats and
     * skill objects instead of sharing the original's.
     */
    public HunterProfile copy() {
        HunterProfile copy = new HunterProfile();
        copy.fromNbt(toNbt());
        return copy;
    }

    /**
     * Takes the enum type from the fallback constant. It returns the fallback for a blank name, or
     * for a name that matches no constant because valueOf throws.
     */
    private static <T extends Enum<T>> T readEnum(String value, T fallback) {
        try {
            return value.isEmpty() ? fallback : Enum.valueOf(fallback.getDeclaringClass(), value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public UUID playerId() {
        return playerId;
    }

    public boolean awakened() {
        return awakened;
    }

    public HunterRank rank() {
        return rank;
    }

    /**
     * A or above (A, S or NATIONAL_LEVEL by declaration order) turns on shadow extraction and
     * unlocks its skill; setting a lower rank later does not undo either.
     */
    public void setRank(HunterRank rank) {
        this.rank = rank;
        if (rank.ordinal() >= HunterRank.A.ordinal()) {
            shadowExtractionUnlocked = true;
            skills.unlock(SkillType.SHADOW_EXTRACTION);
        }
    }

    public HunterClass hunterClass() {
        return hunterClass;
    }

    /**
     * A one-time choice, rejected for NONE, when a class is already set, or before
     * completeJobChange. On success the class bonus and skills are applied exactly once.
     */
    public boolean selectClass(HunterClass hunterClass) {
        if (hunterClass == HunterClass.NONE || this.hunterClass != HunterClass.NONE || !jobChangeCompleted) {
            return false;
        }
        this.hunterClass = hunterClass;
        applyClassBonus(hunterClass);
        unlockClassSkills(hunterClass);
        return true;
    }

    /**
     * Each class adds 3 attribute points, except SHADOW_MONARCH, which adds 6; NECROMANCER and
     * SHADOW_MONARCH also set the shadow extraction flag, and NONE falls to the empty default.
     */
    private void applyClassBonus(HunterClass hunterClass) {
        switch (hunterClass) {
            case ASSASSIN -> {
                stats.add(HunterStat.AGILITY, 2);
                stats.add(HunterStat.SENSE, 1);
            }
            case MAGE -> stats.add(HunterStat.INTELLIGENCE, 3);
            case TANK -> stats.add(HunterStat.VITALITY, 3);
            case RANGER -> {
                stats.add(HunterStat.SENSE, 2);
                stats.add(HunterStat.AGILITY, 1);
            }
            case BERSERKER -> {
                stats.add(HunterStat.STRENGTH, 2);
                stats.add(HunterStat.VITALITY, 1);
            }
            case NECROMANCER -> {
                stats.add(HunterStat.INTELLIGENCE, 2);
                stats.add(HunterStat.SENSE, 1);
                shadowExtractionUnlocked = true;
            }
            case SHADOW_MONARCH -> {
                stats.add(HunterStat.STRENGTH, 2);
                stats.add(HunterStat.AGILITY, 2);
                stats.add(HunterStat.INTELLIGENCE, 2);
                shadowExtractionUnlocked = true;
            }
            default -> {
            }
        }
    }

    /**
     * Unlocking a skill that is already held does nothing, so overlaps with the starter or earlier
     * class skills are harmless.
     */
    private void unlockClassSkills(HunterClass hunterClass) {
        switch (hunterClass) {
            case ASSASSIN -> {
                skills.unlock(SkillType.SHADOW_STEP);
                skills.unlock(SkillType.STEALTH);
            }
            case MAGE -> skills.unlock(SkillType.MANA_SHIELD);
            case TANK -> skills.unlock(SkillType.MANA_SHIELD);
            case RANGER -> skills.unlock(SkillType.HUNTER_SENSE);
            case BERSERKER -> skills.unlock(SkillType.MUTILATE);
            case NECROMANCER -> {
                skills.unlock(SkillType.SHADOW_STEP);
                skills.unlock(SkillType.SHADOW_EXTRACTION);
            }
            case SHADOW_MONARCH -> {
                skills.unlock(SkillType.SHADOW_STEP);
                skills.unlock(SkillType.STEALTH);
                skills.unlock(SkillType.MUTILATE);
                skills.unlock(SkillType.MANA_SHIELD);
                skills.unlock(SkillType.SHADOW_EXTRACTION);
            }
            default -> {
            }
        }
    }

    public int level() {
        return level;
    }

    public int systemXp() {
        return systemXp;
    }

    public int systemXpToNextLevel() {
        return systemXpToNextLevel;
    }

    public int statPoints() {
        return statPoints;
    }

    public int skillPoints() {
        return skillPoints;
    }

    public PlayerSkillData skills() {
        return skills;
    }

    public boolean unlockSkill(SkillType skill) {
        return skills.unlock(skill);
    }

    /**
     * Returns false without spending when no points remain or the skill is already unlocked, so a
     * point is never spent on a skill the player holds.
     */
    public boolean spendSkillPoint(SkillType skill) {
        if (skillPoints <= 0 || skills.isUnlocked(skill)) {
            return false;
        }
        skillPoints--;
        skills.unlock(skill);
        return true;
    }

    public boolean isSkillOnCooldown(SkillType skill) {
        return cooldowns.getOrDefault(skill, 0) > 0;
    }

    public int cooldownTicks(SkillType skill) {
        return cooldowns.getOrDefault(skill, 0);
    }

    /**
     * Non-positive values remove the entry instead of storing it, so the map only holds skills
     * still cooling down.
     */
    public void setCooldown(SkillType skill, int ticks) {
        if (ticks <= 0) {
            cooldowns.remove(skill);
        } else {
            cooldowns.put(skill, ticks);
        }
    }

    /**
     * Subtracts the elapsed ticks from each active cooldown, and setCooldown removes any that
     * reach zero or below. Example: 5 ticks left and a tick of 20 gives -15, so the skill becomes
     * ready.
     */
    public void tickCooldowns(int ticks) {
        if (ticks <= 0 || cooldowns.isEmpty()) {
            return;
        }
        for (SkillType skill : SkillType.values()) {
            int remaining = cooldowns.getOrDefault(skill, 0);
            if (remaining > 0) {
                setCooldown(skill, remaining - ticks);
            }
        }
    }

    public PlayerStats stats() {
        return stats;
    }

    public DailyQuestData dailyQuest() {
        return dailyQuest;
    }

    public void setDailyQuest(DailyQuestData dailyQuest) {
        this.dailyQuest = dailyQuest;
    }

    public long lastDailyQuestDay() {
        return lastDailyQuestDay;
    }

    public void setLastDailyQuestDay(long lastDailyQuestDay) {
        this.lastDailyQuestDay = lastDailyQuestDay;
    }

    public void setLastPenaltyTime(long lastPenaltyTime) {
        this.lastPenaltyTime = lastPenaltyTime;
    }

    public boolean jobChangeCompleted() {
        return jobChangeCompleted;
    }

    public void completeJobChange() {
        jobChangeCompleted = true;
    }

    /**
     * A null summary is stored as an empty string, which activeGateSummary then replaces with the
     * gate id.
     */
    public void setActiveGate(UUID gateId, String summary) {
        activeGateId = gateId;
        activeGateSummary = summary == null ? "" : summary;
    }

    /**
     * Clears only when the id matches the active gate, so finishing an older gate cannot drop a
     * newer one.
     */
    public void clearActiveGate(UUID gateId) {
        if (activeGateId != null && activeGateId.equals(gateId)) {
            activeGateId = null;
            activeGateSummary = "";
        }
    }

    public boolean hasActiveGate() {
        return activeGateId != null;
    }

    // Falls back to the gate id when no summary text was stored.
    public String activeGateSummary() {
        return activeGateSummary.isEmpty() && activeGateId != null ? activeGateId.toString() : activeGateSummary;
    }

    /**
     * Needs an awakened hunter at rank C or above and level 25 or more who has not yet done the
     * job change.
     */
    public boolean canStartJobChange() {
        return awakened && rank.ordinal() >= HunterRank.C.ordinal() && level >= 25 && !jobChangeCompleted;
    }

    /**
     * Only exactly rank S qualifies; the check is an equality, not an ordinal comparison.
     */
    public boolean canStartMonarchTrial() {
        return awakened && rank == HunterRank.S && !monarchTrialCompleted;
    }

    public boolean canSelectClass() {
        return jobChangeCompleted && hunterClass == HunterClass.NONE;
    }

    public boolean shadowExtractionUnlocked() {
        return shadowExtractionUnlocked;
    }

    /**
     * Checks rank and class directly as well as the stored flag, so any one of them grants access.
     */
    public boolean canUseShadowExtraction() {
        return shadowExtractionUnlocked
                || rank.ordinal() >= HunterRank.A.ordinal()
                || hunterClass == HunterClass.NECROMANCER
                || hunterClass == HunterClass.SHADOW_MONARCH;
    }

    /**
     * Read-only view; callers add shadows through addShadow, which enforces the capacity.
     */
    public List<ShadowData> shadows() {
        return Collections.unmodifiableList(shadows);
    }

    public int shadowCapacity() {
        return shadowCapacity;
    }

    public boolean canAddShadow() {
        return shadows.size() < shadowCapacity;
    }

    public boolean addShadow(ShadowData shadow) {
        if (!canAddShadow()) {
            return false;
        }
        shadows.add(shadow);
        return true;
    }

    public void increaseShadowCapacity(int amount) {
        if (amount > 0) {
            shadowCapacity += amount;
        }
    }

    public int gatesCleared() {
        return gatesCleared;
    }

    public int redGatesCleared() {
        return redGatesCleared;
    }

    public int bossesKilled() {
        return bossesKilled;
    }

    public boolean monarchTrialCompleted() {
        return monarchTrialCompleted;
    }

    /**
     * Every clear counts toward rankProgress, and red gates are also counted on their own.
     */
    public void recordGateClear(boolean redGate) {
        gatesCleared++;
        rankProgress++;
        if (redGate) {
            redGatesCleared++;
        }
    }

    public void recordBossKill() {
        bossesKilled++;
        rankProgress++;
    }

    /**
     * Discards the result, so a repeat call after completion does nothing.
     */
    public void completeMonarchTrialForDebug() {
        completeMonarchTrial();
    }

    /**
     * Succeeds only once. It replaces any existing class with SHADOW_MONARCH and adds that bonus
     * on top of stats already gained, including an earlier class bonus, and raises shadow capacity
     * to at least 3. It does not check canStartMonarchTrial, so callers must.
     */
    public boolean completeMonarchTrial() {
        if (monarchTrialCompleted) {
            return false;
        }
        monarchTrialCompleted = true;
        rankProgress++;
        hunterClass = HunterClass.SHADOW_MONARCH;
        applyClassBonus(HunterClass.SHADOW_MONARCH);
        unlockClassSkills(HunterClass.SHADOW_MONARCH);
        shadowCapacity = Math.max(shadowCapacity, 3);
        return true;
    }

    public int dungeonCrystals() {
        return dungeonCrystals;
    }

    public int systemCoins() {
        return systemCoins;
    }
}
