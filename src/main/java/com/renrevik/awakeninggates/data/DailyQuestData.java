/*
 * Holds one daily quest's kill, mining and travel counters against their targets, plus its rewards
 * and a claim flag. The factories build either an unstarted quest or the fixed training quest.
 * Each record method advances one counter, caps it at its target and re-evaluates completion,
 * which becomes true only once the quest is started and every positive target is met. toNbt and
 * fromNbt round-trip every field, and fromNbt derives completion again from the counters.
 */
package com.renrevik.awakeninggates.data;

import com.renrevik.awakeninggates.util.NbtCompat;

import net.minecraft.nbt.CompoundTag;

public class DailyQuestData {
    private String name = "None";
    private boolean started;
    private boolean completed;
    private int hostileKills;
    private int hostileKillTarget;
    private int blocksMined;
    private int blocksMinedTarget;
    private int distanceTravelled;
    private int distanceTravelledTarget;
    private int rewardXp;
    private int rewardStatPoints;
    private int rewardSystemCoins;
    private boolean rewardClaimed;

    /**
     * An unstarted quest with zero targets and rewards, so the record methods ignore it and
     * progressText reports no active quest.
     */
    public static DailyQuestData empty() {
        return new DailyQuestData();
    }

    /**
     * Starts at once with targets of 10 kills, 32 blocks and 500 travelled; counters begin at
     * zero, so it is not yet complete.
     */
    public static DailyQuestData dailyTraining() {
        DailyQuestData quest = new DailyQuestData();
        quest.name = "Daily Training";
        quest.started = true;
        quest.hostileKillTarget = 10;
        quest.blocksMinedTarget = 32;
        quest.distanceTravelledTarget = 500;
        quest.rewardXp = 20;
        quest.rewardStatPoints = 1;
        quest.rewardSystemCoins = 3;
        return quest;
    }

    public void recordHostileKill() {
        if (started && !completed && hostileKillTarget > 0) {
            // Capped at the target, so kills after reaching 10 leave the count at 10; for example
            // 9 of 10 becomes 10, and updateCompletion then checks the other two goals.
            hostileKills = Math.min(hostileKillTarget, hostileKills + 1);
            updateCompletion();
        }
    }

    public void recordBlockMined() {
        if (started && !completed && blocksMinedTarget > 0) {
            blocksMined = Math.min(blocksMinedTarget, blocksMined + 1);
            updateCompletion();
        }
    }

    public void recordTravel(int blocks) {
        // Zero or negative distances are ignored, and a positive one is added and capped, e.g. 480
        // plus 30 gives min(500, 510) = 500.
        if (started && !completed && distanceTravelledTarget > 0 && blocks > 0) {
            distanceTravelled = Math.min(distanceTravelledTarget, distanceTravelled + blocks);
            updateCompletion();
        }
    }

    /**
     * Sets the flag without checking started or completed.
     */
    public void markRewardClaimed() {
        rewardClaimed = true;
    }

    /**
     * Fills each counter to its target and recomputes completion; it does nothing for an unstarted
     * quest, which could not be marked complete anyway.
     */
    public void completeForDebug() {
        if (!started) {
            return;
        }
        hostileKills = hostileKillTarget;
        blocksMined = blocksMinedTarget;
        distanceTravelled = distanceTravelledTarget;
        updateCompletion();
    }

    private void updateCompletion() {
        // A target of zero or less counts as already met, so a quest with only some goals set
        // completes on those alone.
        boolean killsDone = hostileKillTarget <= 0 || hostileKills >= hostileKillTarget;
        boolean miningDone = blocksMinedTarget <= 0 || blocksMined >= blocksMinedTarget;
        boolean travelDone = distanceTravelledTarget <= 0 || distanceTravelled >= distanceTravelledTarget;
        // started is checked too, so an unstarted quest with all-zero targets stays incomplete.
        completed = started && killsDone && miningDone && travelDone;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        tag.putBoolean("Started", started);
        tag.putBoolean("Completed", completed);
        tag.putInt("HostileKills", hostileKills);
        tag.putInt("HostileKillTarget", hostileKillTarget);
        tag.putInt("BlocksMined", blocksMined);
        tag.putInt("BlocksMinedTarget", blocksMinedTarget);
        tag.putInt("DistanceTravelled", distanceTravelled);
        tag.putInt("DistanceTravelledTarget", distanceTravelledTarget);
        tag.putInt("RewardXp", rewardXp);
        tag.putInt("RewardStatPoints", rewardStatPoints);
        tag.putInt("RewardSystemCoins", rewardSystemCoins);
        tag.putBoolean("RewardClaimed", rewardClaimed);
        return tag;
    }

    public void fromNbt(CompoundTag tag) {
        // An empty saved name falls back to "None", the same default a new instance has.
        name = NbtCompat.string(tag, "Name").isEmpty() ? "None" : NbtCompat.string(tag, "Name");
        started = NbtCompat.bool(tag, "Started");
        completed = NbtCompat.bool(tag, "Completed");
        hostileKills = NbtCompat.integer(tag, "HostileKills");
        hostileKillTarget = NbtCompat.integer(tag, "HostileKillTarget");
        blocksMined = NbtCompat.integer(tag, "BlocksMined");
        blocksMinedTarget = NbtCompat.integer(tag, "BlocksMinedTarget");
        distanceTravelled = NbtCompat.integer(tag, "DistanceTravelled");
        distanceTravelledTarget = NbtCompat.integer(tag, "DistanceTravelledTarget");
        rewardXp = NbtCompat.integer(tag, "RewardXp");
        rewardStatPoints = NbtCompat.integer(tag, "RewardStatPoints");
        rewardSystemCoins = NbtCompat.integer(tag, "RewardSystemCoins");
        rewardClaimed = NbtCompat.bool(tag, "RewardClaimed");
        // Completion is recomputed from the loaded counters and targets, so it replaces whatever
        // the stored Completed flag said.
        updateCompletion();
    }

    public String progressText() {
        if (!started) {
            return "No active Daily Quest.";
        }
        return "%s: kills %d/%d, mine %d/%d, travel %d/%d".formatted(
                name,
                hostileKills,
                hostileKillTarget,
                blocksMined,
                blocksMinedTarget,
                distanceTravelled,
                distanceTravelledTarget);
    }

    public String name() { return name; }
    public boolean started() { return started; }
    public boolean completed() { return completed; }
    public int rewardXp() { return rewardXp; }
    public int rewardStatPoints() { return rewardStatPoints; }
    public int rewardSystemCoins() { return rewardSystemCoins; }
    public boolean rewardClaimed() { return rewardClaimed; }
}
