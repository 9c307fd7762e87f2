// Stand-in for the game's Inventory: 36 slots; adding merges into like stacks, then fills empty slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        // Only the 36 main slots count here, while Minecraft's player inventory also counts its
        // armour and offhand slots.
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void setChanged() {
    }

    /** The filled slots, as saved with the player. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                CompoundTag tag = items[slot].save();
                tag.putInt("Slot", slot);
                list.add(tag);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        for (Tag entry : list) {
            CompoundTag tag = (CompoundTag) entry;
            items[tag.getIntOr("Slot", 0)] = ItemStack.parse(tag);
        }
    }

    /** Moves as much of the stack in as fits; true when all of it did. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            ItemStack existing = items[slot];
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.setCount(existing.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                return true;
            }
        }
        return stack.isEmpty();
    }
}
