// Stand-in for the game's ChatFormatting: the text styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA, WHITE, RED, GOLD, GRAY, LIGHT_PURPLE, DARK_AQUA, BOLD
}
