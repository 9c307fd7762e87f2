// Stand-in for the game's AbstractContainerMenu: the open menu; the stand-in has no menu screen to refresh.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
