// Stand-in for the loader's SimpleChannel: the registered messages by class (no remote peers, so no version check). Sending encodes the message;
// when the other side is in this process it is decoded there and handed to the message's handler.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();

    public Map<Class<?>, Message<?>> messages() {
        return messages;
    }

    /**
     * A registration takes effect only when add() is called, and a second add for the same class
     * replaces the first.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(M message, PacketDistributor.PacketTarget target) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message: " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registered.encoder().accept(message, buf);
        ServerPlayer receiver = target.player();
        if (receiver != null) {
            Connection connection = receiver.connection.getConnection();
            if (connection.isMemoryConnection()) {
                // Over an in-memory connection the handler runs at once in this call, with a null
                // sender in the context; Forge sends the packet through the connection instead.
                registered.handler().accept(registered.decoder().apply(buf), new CustomPayloadEvent.Context(null));
            } else {
                connection.send(buf.unwrap());
            }
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayers().stream()
                .filter(player -> player.connection.getConnection().isMemoryConnection()).findFirst().orElse(null);
        // With no player target, the handler runs as if sent by the first in-memory player, and
        // nothing happens when there is none.
        if (sender != null) {
            registered.handler().accept(registered.decoder().apply(buf), new CustomPayloadEvent.Context(sender));
        }
    }

    public record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                             Function<FriendlyByteBuf, M> decoder, BiConsumer<M, CustomPayloadEvent.Context> handler) {
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The handler is only stored, and send calls it on the caller's thread, unlike Forge,
         * which queues it on the main thread.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            channel.messages.put(type, new Message<>(id, direction, encoder, decoder, handler));
        }
    }
}
