/*
 * Server-side rules for spending stat and skill points, plus the gating that decides which skills
 * are learnable. spendStatPoint and learnSkill check preconditions, let the profile deduct the
 * point, then message the player and sync the capability. canLearn and learnRequirement expose the
 * same gating to UI code without changing anything, and learnBlockReason holds the per-skill
 * requirements for all of them.
 */
package com.renrevik.awakeninggates.util;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.HunterStat;
import com.renrevik.awakeninggates.skill.SkillManager;
import com.renrevik.awakeninggates.skill.SkillType;

import net.minecraft.server.level.ServerPlayer;

public final class ProgressionManager {
    private ProgressionManager() {
    }

    public static boolean spendStatPoint(ServerPlayer player, HunterProfile profile, HunterStat stat) {
        if (!profile.awakened()) {
            TextUtil.sendSystem(player, "You have not awakened yet.");
            return false;
        }
        // The profile both checks and deducts the point; a false result is reported as having no
        // Stat Points.
        if (!profile.spendStatPoint(stat)) {
            TextUtil.sendSystem(player, "You do not have Stat Points.");
            return false;
        }
        TextUtil.sendActionBar(player, "+1 " + displayStat(stat));
        HunterCapability.sync(player);
        return true;
    }

    public static boolean learnSkill(ServerPlayer player, HunterProfile profile, SkillType skill) {
        if (!profile.awakened()) {
            TextUtil.sendSystem(player, "You have not awakened yet.");
            return false;
        }
        // Checked before the requirements so an owned skill reports that it is already unlocked
        // rather than a level requirement.
        if (profile.skills().isUnlocked(skill)) {
            TextUtil.sendSystem(player, SkillManager.skillDisplay(skill) + " is already unlocked.");
            return false;
        }
        String blocked = learnBlockReason(profile, skill);
        if (!blocked.isEmpty()) {
            TextUtil.sendSystem(player, blocked);
            return false;
        }
        // Reached only once the requirements pass, so a point is never spent on a blocked skill.
        if (!profile.spendSkillPoint(skill)) {
            TextUtil.sendSystem(player, "You do not have Skill Points.");
            return false;
        }
        TextUtil.sendSystem(player, SkillManager.skillDisplay(skill) + " unlocked.");
        HunterCapability.sync(player);
        return true;
    }

    public static boolean canLearn(HunterProfile profile, SkillType skill) {
        return !profile.skills().isUnlocked(skill) && learnBlockReason(profile, skill).isEmpty();
    }

    /**
     * Does not check whether the skill is already unlocked; a learnable skill gets the cost text.
     */
    public static String learnRequirement(HunterProfile profile, SkillType skill) {
        String blocked = learnBlockReason(profile, skill);
        if (!blocked.isEmpty()) {
            return blocked;
        }
        return "Cost: 1 Skill Point";
    }

    public static String displayStat(HunterStat stat) {
        return switch (stat) {
            case STRENGTH -> "Strength";
            case AGILITY -> "Agility";
            case VITALITY -> "Vitality";
            case INTELLIGENCE -> "Intelligence";
            case SENSE -> "Sense";
        };
    }

    // Empty string means the skill may be learned
    private static String learnBlockReason(HunterProfile profile, SkillType skill) {
        // The switch has no default, so every SkillType constant needs a case for this to compile.
        // Starter skills always return a reason, so they can never be learned with points. A level
        // 7 profile gets an empty string for STEALTH but "Requires Level 10." for SHADOW_STEP.
        return switch (skill) {
            case DASH, HUNTER_SENSE, IRON_BODY, BLOODLUST -> "Starter skill.";
            case MUTILATE -> profile.level() >= 5 ? "" : "Requires Level 5.";
            case STEALTH -> profile.level() >= 5 ? "" : "Requires Level 5.";
            case MANA_SHIELD -> profile.level() >= 5 ? "" : "Requires Level 5.";
            case SHADOW_STEP -> profile.level() >= 10 ? "" : "Requires Level 10.";
            case SHADOW_EXTRACTION -> profile.canUseShadowExtraction() ? "" : "Requires Shadow Extraction unlock.";
        };
    }
}
