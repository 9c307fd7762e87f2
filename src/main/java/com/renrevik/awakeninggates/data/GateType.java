/*
 * Gate types; RED also sets a GateInstance's red-gate flag at creation.
 */
package com.renrevik.awakeninggates.data;

public enum GateType {
    NORMAL,
    RED,
    JOB_CHANGE,
    MONARCH_TRIAL
}
