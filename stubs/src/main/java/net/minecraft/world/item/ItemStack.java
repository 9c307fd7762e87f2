// Stand-in for the game's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxStackSize() {
        // Taken from the item alone here, while Minecraft reads the stack's MAX_STACK_SIZE
        // component, which a stack can override.
        return item.getDefaultMaxStackSize();
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        // An unset component gives null here, while Minecraft falls back to the item's default
        // components.
        return (T) components.get(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.literal(item.name());
    }

    /** The item, its count and its components, as saved with the player; names keep their text only. */
    public CompoundTag save() {
        // A flat tag with its own keys here, while Minecraft nests the components under a
        // components compound.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.id().toString());
        tag.putInt("count", count);
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            tag.putString("custom_name", name.getString());
        }
        Rarity rarity = get(DataComponents.RARITY);
        if (rarity != null) {
            tag.putString("rarity", rarity.name());
        }
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        if (glint != null) {
            tag.putBoolean("enchantment_glint_override", glint);
        }
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) {
            ListTag lines = new ListTag();
            lore.lines().forEach(line -> lines.add(StringTag.valueOf(line.getString())));
            tag.put("lore", lines);
        }
        LodestoneTracker tracker = get(DataComponents.LODESTONE_TRACKER);
        if (tracker != null && tracker.target().isPresent()) {
            tag.putString("lodestone_dimension", tracker.target().get().dimension().location().toString());
            tag.putLong("lodestone_pos", tracker.target().get().pos().asLong());
        }
        return tag;
    }

    public static ItemStack parse(CompoundTag tag) {
        // An unknown id yields an empty air stack here, whereas Minecraft's parse gives an empty
        // Optional when reading fails.
        ItemStack stack = new ItemStack(Items.BY_ID.getOrDefault(ResourceLocation.parse(tag.getStringOr("id", "air")), Items.AIR), tag.getIntOr("count", 1));
        if (tag.contains("custom_name")) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(tag.getStringOr("custom_name", "")));
        }
        if (tag.contains("rarity")) {
            stack.set(DataComponents.RARITY, Rarity.valueOf(tag.getStringOr("rarity", "COMMON")));
        }
        if (tag.contains("enchantment_glint_override")) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, tag.getBooleanOr("enchantment_glint_override", false));
        }
        if (tag.contains("lore")) {
            List<Component> lines = new ArrayList<>();
            tag.getListOrEmpty("lore").forEach(line -> lines.add(Component.literal(((StringTag) line).value())));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        if (tag.contains("lodestone_pos")) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getStringOr("lodestone_dimension", "minecraft:overworld")));
            stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(dimension, BlockPos.of(tag.getLongOr("lodestone_pos", 0L)))), false));
        }
        return stack;
    }

    /** Same item and same components, so the two may share one stack. */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    @Override
    public String toString() {
        return count + "x " + getHoverName().getString();
    }
}
