// Stand-in for the game's NumericTag: a tag holding a whole number, readable as any width.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    long longValue();
}
