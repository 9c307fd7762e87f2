/*
 * Eight hunter class constants, starting with NONE.
 */
package com.renrevik.awakeninggates.data;

public enum HunterClass {
    NONE,
    ASSASSIN,
    MAGE,
    TANK,
    RANGER,
    BERSERKER,
    NECROMANCER,
    SHADOW_MONARCH
}
