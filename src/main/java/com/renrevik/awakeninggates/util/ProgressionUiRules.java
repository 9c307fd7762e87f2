/*
 * Decides whether progression buttons are enabled and what the skill button says, reusing
 * ProgressionManager.canLearn for learnability.
 */
package com.renrevik.awakeninggates.util;

import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.skill.SkillType;

public final class ProgressionUiRules {
    private ProgressionUiRules() {
    }

    public static boolean statButtonActive(HunterProfile profile) {
        return profile.awakened() && profile.statPoints() > 0;
    }

    public static boolean skillButtonActive(HunterProfile profile, SkillType skill) {
        if (!profile.awakened()) {
            return false;
        }
        // An unlocked skill shows Use and stays active unless it is passive; BLOODLUST is the only
        // passive skill.
        if (profile.skills().isUnlocked(skill)) {
            return !isPassive(skill);
        }
        return profile.skillPoints() > 0 && ProgressionManager.canLearn(profile, skill);
    }

    public static String skillButtonLabel(HunterProfile profile, SkillType skill) {
        // Unlike skillButtonActive, this does not check awakened, so an unawakened profile's
        // locked skills still read Learn.
        if (!profile.skills().isUnlocked(skill)) {
            return "Learn";
        }
        return isPassive(skill) ? "Passive" : "Use";
    }

    private static boolean isPassive(SkillType skill) {
        return skill == SkillType.BLOODLUST;
    }
}
