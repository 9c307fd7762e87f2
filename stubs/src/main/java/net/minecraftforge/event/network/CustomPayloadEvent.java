// Stand-in for the loader's CustomPayloadEvent: carries the Context a packet handler gets.
package net.minecraftforge.event.network;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    /** Work enqueued on the server runs at its next tick; on the client it runs at once. */
    public static final class Context {
        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public void enqueueWork(Runnable work) {
            if (sender != null) {
                sender.getServer().execute(work);
            } else {
                work.run();
            }
        }

        /** Accepted; the stand-in has no unhandled-packet warning. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
