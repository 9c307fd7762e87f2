// Stand-in for the loader's MinecraftForge: the game event bus that host code posts to.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class MinecraftForge {
    public static final BusGroup EVENT_BUS = BusGroup.DEFAULT;

    private MinecraftForge() {
    }
}
