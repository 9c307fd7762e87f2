// Stand-in for the game's Packet: a message sent to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
