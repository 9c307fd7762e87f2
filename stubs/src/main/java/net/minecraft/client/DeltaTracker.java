// Stand-in for the game's DeltaTracker: frame timing handed to HUD layers; the stand-in has no timing.
package net.minecraft.client;

public final class DeltaTracker {
    public static final DeltaTracker ZERO = new DeltaTracker();

    private DeltaTracker() {
    }
}
