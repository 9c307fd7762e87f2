// Stand-in for the game's DataFixTypes: saved-data kinds (no data fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
