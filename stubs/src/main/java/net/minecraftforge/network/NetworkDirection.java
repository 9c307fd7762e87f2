// Stand-in for the loader's NetworkDirection: which side a message goes to.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT, PLAY_TO_SERVER
}
