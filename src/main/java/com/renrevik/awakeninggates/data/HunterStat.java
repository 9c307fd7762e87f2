/*
 * The five attributes raised by stat points and class bonuses.
 */
package com.renrevik.awakeninggates.data;

public enum HunterStat {
    STRENGTH,
    AGILITY,
    VITALITY,
    INTELLIGENCE,
    SENSE
}
