// Stand-in for the game's Connection: a player's link. The local client's link hands packets straight to
// the client in this process; any other link (a netty channel) gets them written out, with no client behind.
package net.minecraft.network;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends ChannelInboundHandlerAdapter {
    @Nullable
    private Channel channel;
    @Nullable
    private final Consumer<Object> localClient;

    public Connection(PacketFlow receiving) {
        this(receiving, null);
    }

    /** A link to the client that runs in this process. */
    public Connection(PacketFlow receiving, @Nullable Consumer<Object> localClient) {
        this.localClient = localClient;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext context) {
        channel = context.channel();
    }

    public boolean isMemoryConnection() {
        return localClient != null;
    }

    public void send(Object packet) {
        if (localClient != null) {
            localClient.accept(packet);
        } else if (channel != null) {
            channel.writeAndFlush(packet);
        }
    }
}
