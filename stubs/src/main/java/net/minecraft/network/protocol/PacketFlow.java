// Stand-in for the game's PacketFlow: which way a connection receives.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
