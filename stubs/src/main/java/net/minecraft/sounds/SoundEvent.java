// Stand-in for the game's SoundEvent: a sound id; sounds are accepted and not played.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
