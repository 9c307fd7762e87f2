// Stand-in for the loader's MutableEvent: an event its listeners may cancel.
package net.minecraftforge.eventbus.api.event;

public abstract class MutableEvent {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
