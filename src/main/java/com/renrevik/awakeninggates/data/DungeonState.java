/*
 * Names the stages of a dungeon run, from none to completed or failed.
 */
package com.renrevik.awakeninggates.data;

public enum DungeonState {
    NONE,
    CLEAR_MOBS,
    DEFEAT_BOSS,
    COMPLETED,
    FAILED
}
