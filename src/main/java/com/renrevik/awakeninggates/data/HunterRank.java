/*
 * Hunter ranks from lowest to highest; profiles compare their declaration order.
 */
package com.renrevik.awakeninggates.data;

public enum HunterRank {
    E, D, C, B, A, S, NATIONAL_LEVEL;

    public String displayName() {
        return this == NATIONAL_LEVEL ? "National Level" : name() + "-Rank";
    }
}
