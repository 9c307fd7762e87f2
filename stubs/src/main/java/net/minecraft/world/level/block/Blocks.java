// Stand-in for the game's Blocks: the block kinds the mod and the flat world use.
package net.minecraft.world.level.block;

public final class Blocks {
    /**
     * Only the kinds listed here exist in this stub, while the game registers every vanilla block.
     */
    public static final Block AIR = new Block("air", true, false);
    public static final Block STONE = solid("stone");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block AMETHYST_BLOCK = solid("amethyst_block");
    public static final Block AMETHYST_CLUSTER = new Block("amethyst_cluster", false, false);
    public static final Block BLACKSTONE = solid("blackstone");
    public static final Block BLUE_ICE = solid("blue_ice");
    public static final Block CALCITE = solid("calcite");
    public static final Block CHISELED_DEEPSLATE = solid("chiseled_deepslate");
    public static final Block CHISELED_POLISHED_BLACKSTONE = solid("chiseled_polished_blackstone");
    public static final Block CRACKED_DEEPSLATE_BRICKS = solid("cracked_deepslate_bricks");
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian");
    public static final Block DEEPSLATE_BRICKS = solid("deepslate_bricks");
    public static final Block DEEPSLATE_TILES = solid("deepslate_tiles");
    public static final Block END_ROD = new Block("end_rod", false, false);
    public static final Block GILDED_BLACKSTONE = solid("gilded_blackstone");
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block PACKED_ICE = solid("packed_ice");
    public static final Block PEARLESCENT_FROGLIGHT = solid("pearlescent_froglight");
    public static final Block POLISHED_BASALT = solid("polished_basalt");
    public static final Block POLISHED_BLACKSTONE = solid("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_BRICKS = solid("polished_blackstone_bricks");
    public static final Block POLISHED_DEEPSLATE = solid("polished_deepslate");
    public static final Block REINFORCED_DEEPSLATE = solid("reinforced_deepslate");
    public static final Block SCULK = solid("sculk");
    public static final Block SEA_LANTERN = solid("sea_lantern");
    public static final Block SHROOMLIGHT = solid("shroomlight");
    public static final Block SMOOTH_BASALT = solid("smooth_basalt");
    public static final Block SOUL_LANTERN = new Block("soul_lantern", false, false);

    private Blocks() {
    }

    private static Block solid(String path) {
        return new Block(path, false, true);
    }
}
