/*
 * Six gate ranks, declared from E to S.
 */
package com.renrevik.awakeninggates.data;

public enum GateRank {
    E,
    D,
    C,
    B,
    A,
    S
}
