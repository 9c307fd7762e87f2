// Stand-in for the game's Attribute: an entity attribute kind.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
