// Stand-in for the game's Items: the item kinds the mod gives.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * The game has no such map here; it keeps its items in the built-in item registry and defines
     * far more kinds, while this stub holds only these, keyed by id in declaration order.
     */
    public static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();
    public static final Item AIR = item("air", "Air", 64);
    public static final Item AMETHYST_SHARD = item("amethyst_shard", "Amethyst Shard", 64);
    public static final Item BLAZE_ROD = item("blaze_rod", "Blaze Rod", 64);
    public static final Item BOW = item("bow", "Bow", 1);
    public static final Item BREEZE_ROD = item("breeze_rod", "Breeze Rod", 64);
    public static final Item COMPASS = item("compass", "Compass", 64);
    public static final Item DIAMOND = item("diamond", "Diamond", 64);
    public static final Item DIAMOND_AXE = item("diamond_axe", "Diamond Axe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", "Diamond Sword", 1);
    public static final Item ECHO_SHARD = item("echo_shard", "Echo Shard", 64);
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle", "Bottle o' Enchanting", 64);
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", "Heart of the Sea", 64);
    public static final Item IRON_AXE = item("iron_axe", "Iron Axe", 1);
    public static final Item IRON_HELMET = item("iron_helmet", "Iron Helmet", 1);
    public static final Item IRON_INGOT = item("iron_ingot", "Iron Ingot", 64);
    public static final Item IRON_SWORD = item("iron_sword", "Iron Sword", 1);
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", "Lapis Lazuli", 64);
    public static final Item MACE = item("mace", "Mace", 1);
    public static final Item NETHERITE_AXE = item("netherite_axe", "Netherite Axe", 1);
    public static final Item NETHERITE_HELMET = item("netherite_helmet", "Netherite Helmet", 1);
    public static final Item NETHERITE_SCRAP = item("netherite_scrap", "Netherite Scrap", 64);
    public static final Item NETHERITE_SWORD = item("netherite_sword", "Netherite Sword", 1);
    public static final Item NETHER_STAR = item("nether_star", "Nether Star", 64);
    public static final Item OMINOUS_BOTTLE = item("ominous_bottle", "Ominous Bottle", 64);
    public static final Item STONE = item("stone", "Stone", 64);
    public static final Item STONE_SWORD = item("stone_sword", "Stone Sword", 1);
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", "Totem of Undying", 1);
    public static final Item TRIAL_KEY = item("trial_key", "Trial Key", 64);
    public static final Item WIND_CHARGE = item("wind_charge", "Wind Charge", 64);

    private Items() {
    }

    private static Item item(String path, String name, int maxStackSize) {
        Item item = new Item(path, name, maxStackSize);
        BY_ID.put(item.id(), item);
        return item;
    }
}
