/*
 * Names each hunter skill that SkillManager activates or reports as passive.
 */
package com.renrevik.awakeninggates.skill;

public enum SkillType {
    DASH,
    HUNTER_SENSE,
    IRON_BODY,
    BLOODLUST,
    SHADOW_STEP,
    MUTILATE,
    STEALTH,
    MANA_SHIELD,
    SHADOW_EXTRACTION
}
