// Stand-in for the game's SoundSource: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, PLAYERS
}
