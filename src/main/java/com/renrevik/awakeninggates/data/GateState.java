/*
 * States a GateInstance moves between; CLOSED is only read there, in isOpen.
 */
package com.renrevik.awakeninggates.data;

public enum GateState {
    DISCOVERED,
    ACTIVE,
    BOSS_UNLOCKED,
    COMPLETED,
    FAILED,
    CLOSED,
    BROKEN
}
