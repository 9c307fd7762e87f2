// Stand-in for the game's Options: the client settings the mod reads.
package net.minecraft.client;

public final class Options {
    /** True while the GUI is hidden (F1). */
    public boolean hideGui;
}
