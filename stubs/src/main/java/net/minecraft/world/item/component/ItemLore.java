// Stand-in for the game's ItemLore: an item's lore lines.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<? extends Component> lines) {
}
