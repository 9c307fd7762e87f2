/*
 * Six shadow roles; `ShadowManager` picks one for each kill and gives it a display name.
 */
package com.renrevik.awakeninggates.shadow;

public enum ShadowType {
    SHADOW_SOLDIER,
    SHADOW_ARCHER,
    SHADOW_KNIGHT,
    SHADOW_BEAST,
    SHADOW_MAGE,
    SHADOW_TANK
}
