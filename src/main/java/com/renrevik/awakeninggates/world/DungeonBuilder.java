/*
 * Carves and decorates a sealed square hall for one gate in the dungeon dimension, placing each
 * block directly through ServerLevel.setBlock. layoutFor turns a cell index and the gate's rank
 * and flags into a center, entry and exit. boundsFor later reads the center back from the gate,
 * and ensureBuilt uses those bounds to clear the volume, lay the shell and run the decoration
 * passes. The passes share one floor height and radius and run in a fixed order, so later passes
 * overwrite earlier blocks where they overlap. The gate's built flag is set only after every pass
 * finishes, and later calls return at once.
 */
package com.renrevik.awakeninggates.world;

import com.renrevik.awakeninggates.data.GateInstance;
import com.renrevik.awakeninggates.data.GateType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class DungeonBuilder {
    /**
     * Distance in blocks between neighbouring cell centers. The largest room radius is 33, and
     * with the 4-block clearing margin a room reaches at most 37 blocks from its center, so
     * adjacent rooms never touch.
     */
    private static final int CELL_SPACING = 512;
    /**
     * Cells per grid row before the row index increases, so cell 1024 starts row 1 at column 0.
     */
    private static final int CELL_COLUMNS = 1024;
    /**
     * Y of every center that layoutFor returns. When that center is used for building, the floor
     * lands at 95 and the solid base at 94.
     */
    private static final int BASE_Y = 96;

    private DungeonBuilder() {
    }

    /**
     * Computes where a gate's room goes from its cell index, without touching the world. Example:
     * cell 1025 gives column 1 and row 1, so the center is (768, 96, 768). floorMod and floorDiv
     * keep negative cells on the grid, so cell -1 gives column 1023, row -1 and z -256.
     */
    public static DungeonLayout layoutFor(GateInstance gate, int cell) {
        // Each cell index maps to its own square region on a fixed grid.
        int column = Math.floorMod(cell, CELL_COLUMNS);
        int row = Math.floorDiv(cell, CELL_COLUMNS);
        int baseX = 256 + column * CELL_SPACING;
        int baseZ = 256 + row * CELL_SPACING;
        BlockPos center = new BlockPos(baseX, BASE_Y, baseZ);
        int radius = roomRadius(gate);

        // Exit and entry both lie on the center line on the negative-z side, 3 and 6 blocks in
        // from the wall. For radius 18 the exit is at z offset -15 and the entry at -12.
        BlockPos exit = center.offset(0, 0, -radius + 3);
        BlockPos entry = center.offset(0, 0, -radius + 6);
        return new DungeonLayout(center, entry, exit);
    }

    /**
     * Builds the gate's room once. The built flag is set only as the last step, so if any pass
     * throws, the next call starts over from clearVolume.
     */
    public static void ensureBuilt(ServerLevel level, GateInstance gate) {
        if (gate.dungeonBuilt()) {
            return;
        }

        DungeonTheme theme = themeFor(gate);
        DungeonBounds bounds = boundsFor(gate);
        int radius = bounds.radius();
        int height = bounds.height();
        BlockPos center = bounds.center();
        int floorY = bounds.floorY();

        // Air-fills a box reaching 4 blocks beyond the shell on every side and above it before
        // anything is placed.
        clearVolume(level, center, radius + 4, height + 4);
        // The shell comes first because it fills the interior with air. Every later pass only
        // paints floor tiles or adds blocks on top of that.
        buildShell(level, center, floorY, radius, height, theme);
        buildMainPath(level, center, floorY, radius, theme);
        buildEntranceFoyer(level, center, floorY, radius, theme);
        buildSideAlcoves(level, center, floorY, radius, theme);
        buildSpawnPads(level, center, floorY, radius, theme);
        buildLowCover(level, center, floorY, radius, theme);
        buildPillars(level, center, floorY, radius, height, theme);
        buildWallRelief(level, center, floorY, radius, height, theme);
        buildCeilingRibs(level, center, floorY, radius, height, theme);
        buildBossDais(level, center, floorY, radius, theme);
        // The frame is placed at the gate's stored exit rather than at a position derived from the
        // radius.
        buildExitGate(level, gate.dungeonExit(), floorY, theme);
        buildThemeDetails(level, center, floorY, radius, theme);
        // Player-space clearing runs last, so no earlier decoration can block the entry point or
        // the spot two blocks south of the exit frame.
        clearPlayerSpace(level, gate.dungeonEntry());
        clearPlayerSpace(level, gate.dungeonExit().south(2));
        // Theme and design names are stored as plain strings. Only the built flag controls whether
        // this method runs again.
        gate.extraData().putString("DungeonTheme", theme.displayName);
        gate.extraData().putString("DungeonDesign", "Sealed Spine Hall v2");
        gate.setDungeonBuilt(true);
    }

    public static boolean isDungeonDimension(ServerLevel level) {
        return level.dimension().equals(AGDimensions.DUNGEON);
    }

    /**
     * The floor is one block below the gate's stored center. A center at y 96 therefore gives
     * floorY 95, and a player at the center's height stands on the floor.
     */
    public static DungeonBounds boundsFor(GateInstance gate) {
        BlockPos center = gate.dungeonCenter();
        return new DungeonBounds(center, center.getY() - 1, roomRadius(gate), roomHeight(gate));
    }

    /**
     * Radius is the distance from the center to the wall ring. The rank switch has no default, so
     * adding a rank requires adding a case here. Example: a red A-rank monarch trial gets 26 + 3 +
     * 4 = 33.
     */
    private static int roomRadius(GateInstance gate) {
        int radius = switch (gate.rank()) {
            case E, D -> 18;
            case C, B -> 22;
            case A, S -> 26;
        };
        if (gate.isRedGate()) {
            radius += 3;
        }
        if (gate.type() == GateType.MONARCH_TRIAL) {
            radius += 4;
        }
        return radius;
    }

    /**
     * Height is the distance from the floor layer to the ceiling layer. Red gates add nothing
     * here; only monarch trials add 2, so an S-rank monarch trial gets 15.
     */
    private static int roomHeight(GateInstance gate) {
        int height = switch (gate.rank()) {
            case E, D -> 9;
            case C, B -> 11;
            case A, S -> 13;
        };
        return gate.type() == GateType.MONARCH_TRIAL ? height + 2 : height;
    }

    /**
     * Monarch trials are checked before red gates, so a gate that is both gets the MONARCH theme.
     */
    private static DungeonTheme themeFor(GateInstance gate) {
        if (gate.type() == GateType.MONARCH_TRIAL) {
            return DungeonTheme.MONARCH;
        }
        if (gate.isRedGate()) {
            return DungeonTheme.RED_FORTRESS;
        }

        // Other gates get one of four themes from the id hash plus the rank ordinal, so the same
        // hash and rank always give the same theme. floorMod keeps the index in 0..3 even when the
        // sum is negative or wraps; for example, a sum of -3 gives 1, FROST_CAVERN.
        int value = Math.floorMod(gate.id().hashCode() + gate.rank().ordinal(), 4);
        return switch (value) {
            case 1 -> DungeonTheme.FROST_CAVERN;
            case 2 -> DungeonTheme.AMETHYST_RUIN;
            case 3 -> DungeonTheme.SCULK_DEPTHS;
            default -> DungeonTheme.STONE_HALL;
        };
    }

    /**
     * floorY here is two below the center, which puts the lowest cleared layer at center y - 3,
     * one under the shell's base. The top layer is floorY + height, so with height + 4 passed in
     * it ends three above the ceiling.
     */
    private static void clearVolume(ServerLevel level, BlockPos center, int radius, int height) {
        int floorY = center.getY() - 2;
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -1; y <= height; y++) {
                    set(level, center.offset(x, floorY - center.getY() + y, z), air);
                }
            }
        }
    }

    /**
     * Lays a solid base one below the floor. Then, for each column, it places floor at y 0,
     * ceiling at y height, wall blocks on the outer ring and air in between, sealing the room on
     * all six sides.
     */
    private static void buildShell(ServerLevel level, BlockPos center, int floorY, int radius, int height, DungeonTheme theme) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                set(level, new BlockPos(center.getX() + x, floorY - 1, center.getZ() + z), Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
                for (int y = 0; y <= height; y++) {
                    BlockPos pos = new BlockPos(center.getX() + x, floorY + y, center.getZ() + z);
                    // Corners pass both tests, so they become wall blocks too.
                    boolean edge = Math.abs(x) == radius || Math.abs(z) == radius;
                    if (y == 0) {
                        set(level, pos, floorState(theme, x, z));
                    } else if (y == height) {
                        set(level, pos, ceilingState(theme, x, z));
                    } else if (edge) {
                        set(level, pos, wallState(theme, y, x, z));
                    } else {
                        set(level, pos, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Scatters accent and secondary tiles through the floor by a linear hash of the coordinates:
     * pattern 0 is accent, 1 is secondary and the other nine values are plain floor. Example:
     * (0,0) gives 0, accent; (0,2) gives 34 mod 11 = 1, secondary; (1,0) gives 9, floor.
     */
    private static BlockState floorState(DungeonTheme theme, int x, int z) {
        int pattern = Math.floorMod(Math.abs(x * 31 + z * 17), 11);
        if (pattern == 0) {
            return theme.accent.defaultBlockState();
        }
        if (pattern == 1) {
            return theme.secondary.defaultBlockState();
        }
        return theme.floor.defaultBlockState();
    }

    /**
     * Secondary blocks form diagonal stripes along every line where x + z is a multiple of 9. The
     * rest of the ceiling is reinforced deepslate whatever the theme.
     */
    private static BlockState ceilingState(DungeonTheme theme, int x, int z) {
        if (Math.floorMod(Math.abs(x + z), 9) == 0) {
            return theme.secondary.defaultBlockState();
        }
        return Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
    }

    /**
     * Every fourth layer above the floor is a full accent band around the room. Other wall blocks
     * turn accent where the coordinate hash is a multiple of 10.
     */
    private static BlockState wallState(DungeonTheme theme, int y, int x, int z) {
        if (y % 4 == 0 || Math.floorMod(Math.abs(x * 13 + z * 7 + y), 10) == 0) {
            return theme.accent.defaultBlockState();
        }
        return theme.wall.defaultBlockState();
    }

    /**
     * Places a pillar 5 blocks in from each corner along both axes. It then adds wall lights 2
     * blocks inside the west and east walls, three blocks above the floor.
     */
    private static void buildPillars(ServerLevel level, BlockPos center, int floorY, int radius, int height, DungeonTheme theme) {
        int offset = radius - 5;
        buildPillar(level, center.offset(offset, 0, offset), floorY, height, theme);
        buildPillar(level, center.offset(-offset, 0, offset), floorY, height, theme);
        buildPillar(level, center.offset(offset, 0, -offset), floorY, height, theme);
        buildPillar(level, center.offset(-offset, 0, -offset), floorY, height, theme);

        // Light rows start at -radius + 8 and step by 8 while staying at least 8 from the far
        // wall; for radius 18 that gives z -10, -2 and 6.
        for (int z = -radius + 8; z <= radius - 8; z += 8) {
            set(level, new BlockPos(center.getX() - radius + 2, floorY + 3, center.getZ() + z), theme.light.defaultBlockState());
            set(level, new BlockPos(center.getX() + radius - 2, floorY + 3, center.getZ() + z), theme.light.defaultBlockState());
        }
    }

    /**
     * Paints a 5-wide north-south runner and a 3-wide east-west runner, each with accent edges and
     * each stopping 7 blocks short of the walls. The east-west loop runs second, so it decides the
     * tiles where the two cross.
     */
    private static void buildMainPath(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        for (int z = -radius + 7; z <= radius - 7; z++) {
            for (int x = -2; x <= 2; x++) {
                Block block = Math.abs(x) == 2 ? theme.accent : theme.secondary;
                set(level, new BlockPos(center.getX() + x, floorY, center.getZ() + z), block.defaultBlockState());
            }
        }
        for (int x = -radius + 7; x <= radius - 7; x++) {
            for (int z = -1; z <= 1; z++) {
                Block block = z == 0 ? theme.secondary : theme.accent;
                set(level, new BlockPos(center.getX() + x, floorY, center.getZ() + z), block.defaultBlockState());
            }
        }
    }

    /**
     * Marks out an 11-wide, 8-long floor panel near the negative-z wall that contains the entry
     * position. One-high wall rows sit just outside its sides, and two lights sit near its inner
     * edge. For radius 18 the panel spans z -13 to -6, which holds the entry at -12.
     */
    private static void buildEntranceFoyer(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        for (int z = -radius + 5; z <= -radius + 12; z++) {
            for (int x = -5; x <= 5; x++) {
                Block block = Math.abs(x) == 5 || z == -radius + 5 || z == -radius + 12 ? theme.accent : theme.secondary;
                set(level, new BlockPos(center.getX() + x, floorY, center.getZ() + z), block.defaultBlockState());
            }
        }
        for (int z = -radius + 7; z <= -radius + 11; z++) {
            set(level, new BlockPos(center.getX() - 6, floorY + 1, center.getZ() + z), theme.wall.defaultBlockState());
            set(level, new BlockPos(center.getX() + 6, floorY + 1, center.getZ() + z), theme.wall.defaultBlockState());
        }
        set(level, new BlockPos(center.getX() - 4, floorY + 1, center.getZ() - radius + 11), theme.light.defaultBlockState());
        set(level, new BlockPos(center.getX() + 4, floorY + 1, center.getZ() - radius + 11), theme.light.defaultBlockState());
    }

    /**
     * Builds a 7 by 11 floor panel on each side, centered at radius - 9 from the middle (x ±9 for
     * radius 18). One-high posts stand on its inner and outer edges at dz -4, 0 and 4, and an
     * accent block topped by a light marks its center.
     */
    private static void buildSideAlcoves(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        for (int side : new int[] {-1, 1}) {
            int alcoveX = side * (radius - 9);
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    Block block = Math.abs(dx) == 3 || Math.abs(dz) == 5 ? theme.accent : theme.secondary;
                    set(level, new BlockPos(center.getX() + alcoveX + dx, floorY, center.getZ() + dz), block.defaultBlockState());
                }
            }
            for (int dz = -4; dz <= 4; dz += 4) {
                set(level, new BlockPos(center.getX() + alcoveX - side * 3, floorY + 1, center.getZ() + dz), theme.wall.defaultBlockState());
                set(level, new BlockPos(center.getX() + alcoveX + side * 3, floorY + 1, center.getZ() + dz), theme.wall.defaultBlockState());
            }
            set(level, new BlockPos(center.getX() + alcoveX, floorY + 1, center.getZ()), theme.accent.defaultBlockState());
            set(level, new BlockPos(center.getX() + alcoveX, floorY + 2, center.getZ()), theme.light.defaultBlockState());
        }
    }

    /**
     * Places four pads: two on the entry side of the center and two beyond it. roomRadius never
     * yields less than 18, so both caps always win and the pads sit at x ±8, z -4 and x ±12, z 6.
     * They run after the alcoves and overwrite alcove tiles where the footprints overlap.
     */
    private static void buildSpawnPads(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        int close = Math.min(8, radius - 9);
        int far = Math.min(12, radius - 6);

        buildSpawnPad(level, center.offset(-close, 0, -4), floorY, theme);
        buildSpawnPad(level, center.offset(close, 0, -4), floorY, theme);
        buildSpawnPad(level, center.offset(-far, 0, 6), floorY, theme);
        buildSpawnPad(level, center.offset(far, 0, 6), floorY, theme);
    }

    /**
     * Lays an accent border around a 3x3 secondary core. Only floor tiles change, so the pad stays
     * walkable.
     */
    private static void buildSpawnPad(ServerLevel level, BlockPos padCenter, int floorY, DungeonTheme theme) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                Block block = Math.abs(dx) == 2 || Math.abs(dz) == 2 ? theme.accent : theme.secondary;
                set(level, new BlockPos(padCenter.getX() + dx, floorY, padCenter.getZ() + dz), block.defaultBlockState());
            }
        }
    }

    /**
     * Places one-high wall blocks at every even x from 4 to max on both sides, in rows at z -8 and
     * z 10, leaving the middle seven blocks open. With radii of 18 or more, max is 9, so the
     * blocks land at x ±4, ±6 and ±8.
     */
    private static void buildLowCover(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        int max = Math.min(9, radius - 8);
        for (int side : new int[] {-1, 1}) {
            for (int x = 4; x <= max; x++) {
                if (x % 2 == 0) {
                    set(level, new BlockPos(center.getX() + side * x, floorY + 1, center.getZ() - 8), theme.wall.defaultBlockState());
                    set(level, new BlockPos(center.getX() + side * x, floorY + 1, center.getZ() + 10), theme.wall.defaultBlockState());
                }
            }
        }
    }

    /**
     * West and east walls get a niche every 7 blocks and north and south walls every 8. Each
     * direction passed points into the room from that wall.
     */
    private static void buildWallRelief(ServerLevel level, BlockPos center, int floorY, int radius, int height, DungeonTheme theme) {
        for (int z = -radius + 7; z <= radius - 7; z += 7) {
            buildWallNiche(level, new BlockPos(center.getX() - radius, floorY, center.getZ() + z), Direction.EAST, height, theme);
            buildWallNiche(level, new BlockPos(center.getX() + radius, floorY, center.getZ() + z), Direction.WEST, height, theme);
        }
        for (int x = -radius + 8; x <= radius - 8; x += 8) {
            buildWallNiche(level, new BlockPos(center.getX() + x, floorY, center.getZ() + radius), Direction.NORTH, height, theme);
            buildWallNiche(level, new BlockPos(center.getX() + x, floorY, center.getZ() - radius), Direction.SOUTH, height, theme);
        }
    }

    /**
     * Builds the strip on the block just inside the wall, leaving the wall itself intact. It is
     * capped at 5 layers or one under the ceiling: accent at 1 and 5, secondary at 2 and 4, light
     * at 3.
     */
    private static void buildWallNiche(ServerLevel level, BlockPos wallBase, Direction inward, int height, DungeonTheme theme) {
        BlockPos face = wallBase.relative(inward);
        for (int y = 1; y <= Math.min(height - 1, 5); y++) {
            Block block = y == 3 ? theme.light : (y % 2 == 0 ? theme.secondary : theme.accent);
            set(level, new BlockPos(face.getX(), wallBase.getY() + y, face.getZ()), block.defaultBlockState());
        }
    }

    /**
     * Hangs ribs on the layer just under the ceiling, one row every 8 blocks from -radius + 6.
     * Only x values within 2 of the center or at multiples of 5 are filled, so radius 18 gives
     * blocks at x 0, ±1, ±2, ±5 and ±10.
     */
    private static void buildCeilingRibs(ServerLevel level, BlockPos center, int floorY, int radius, int height, DungeonTheme theme) {
        int ceilingY = floorY + height - 1;
        for (int z = -radius + 6; z <= radius - 6; z += 8) {
            for (int x = -radius + 4; x <= radius - 4; x++) {
                if (Math.abs(x) % 5 == 0 || Math.abs(x) <= 2) {
                    set(level, new BlockPos(center.getX() + x, ceilingY, center.getZ() + z), theme.secondary.defaultBlockState());
                }
            }
        }
    }

    /**
     * Puts a 9 by 5 platform at radius - 8 on the positive-z side, opposite the entry, flanked by
     * lights at x ±5.
     */
    private static void buildBossDais(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        int daisZ = radius - 8;
        for (int x = -4; x <= 4; x++) {
            for (int z = -2; z <= 2; z++) {
                Block block = Math.abs(x) == 4 || Math.abs(z) == 2 ? theme.accent : theme.secondary;
                set(level, new BlockPos(center.getX() + x, floorY, center.getZ() + daisZ + z), block.defaultBlockState());
            }
        }
        set(level, new BlockPos(center.getX() - 5, floorY + 1, center.getZ() + daisZ), theme.light.defaultBlockState());
        set(level, new BlockPos(center.getX() + 5, floorY + 1, center.getZ() + daisZ), theme.light.defaultBlockState());
    }

    /**
     * Stacks blocks from one above the floor to one below the ceiling, with every third layer
     * accent. The top layer is then replaced with a light.
     */
    private static void buildPillar(ServerLevel level, BlockPos base, int floorY, int height, DungeonTheme theme) {
        for (int y = 1; y < height; y++) {
            Block block = y % 3 == 0 ? theme.accent : theme.pillar;
            set(level, new BlockPos(base.getX(), floorY + y, base.getZ()), block.defaultBlockState());
        }
        set(level, new BlockPos(base.getX(), floorY + height - 1, base.getZ()), theme.light.defaultBlockState());
    }

    /**
     * Frames the exit with obsidian posts at x ±2 five blocks high and a lintel across the top.
     * Crying obsidian replaces the floor under the frame and forms a three-block strip toward
     * positive z, and two lights plus an end rod sit inside the opening. The height comes from
     * floorY, so only the exit's x and z are used.
     */
    private static void buildExitGate(ServerLevel level, BlockPos exit, int floorY, DungeonTheme theme) {
        BlockPos base = new BlockPos(exit.getX(), floorY + 1, exit.getZ());
        for (int x = -2; x <= 2; x++) {
            set(level, base.offset(x, -1, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        }
        for (int y = 0; y <= 4; y++) {
            set(level, base.offset(-2, y, 0), Blocks.OBSIDIAN.defaultBlockState());
            set(level, base.offset(2, y, 0), Blocks.OBSIDIAN.defaultBlockState());
        }
        for (int x = -2; x <= 2; x++) {
            set(level, base.offset(x, 4, 0), Blocks.OBSIDIAN.defaultBlockState());
        }
        set(level, base.offset(-1, 1, 0), theme.light.defaultBlockState());
        set(level, base.offset(1, 1, 0), theme.light.defaultBlockState());
        set(level, base.offset(0, 2, 0), Blocks.END_ROD.defaultBlockState());
        for (int z = 1; z <= 3; z++) {
            set(level, base.offset(0, -1, z), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        }
    }

    /**
     * Sets an accent tile every 6 blocks along both center lines, over whatever the path passes
     * laid. It then adds theme-only props: packed ice near the positive-z wall for frost, sculk
     * near the entry wall for sculk and monarch, and one amethyst block with a cluster for
     * amethyst. Stone hall and red fortress get only the accent tiles.
     */
    private static void buildThemeDetails(ServerLevel level, BlockPos center, int floorY, int radius, DungeonTheme theme) {
        for (int i = -radius + 6; i <= radius - 6; i += 6) {
            set(level, new BlockPos(center.getX() + i, floorY, center.getZ()), theme.accent.defaultBlockState());
            set(level, new BlockPos(center.getX(), floorY, center.getZ() + i), theme.accent.defaultBlockState());
        }
        if (theme == DungeonTheme.FROST_CAVERN) {
            for (int x = -radius + 5; x <= radius - 5; x += 7) {
                set(level, new BlockPos(center.getX() + x, floorY + 1, center.getZ() + radius - 4), Blocks.PACKED_ICE.defaultBlockState());
            }
        } else if (theme == DungeonTheme.SCULK_DEPTHS || theme == DungeonTheme.MONARCH) {
            for (int x = -radius + 7; x <= radius - 7; x += 7) {
                set(level, new BlockPos(center.getX() + x, floorY + 1, center.getZ() - radius + 4), Blocks.SCULK.defaultBlockState());
            }
        } else if (theme == DungeonTheme.AMETHYST_RUIN) {
            BlockPos crystalBase = new BlockPos(center.getX() + radius - 10, floorY + 1, center.getZ() - 3);
            set(level, crystalBase, Blocks.AMETHYST_BLOCK.defaultBlockState());
            set(level, crystalBase.above(), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }
    }

    /**
     * Air-fills a 3x3 footprint from the position's own height up two more layers.
     */
    private static void clearPlayerSpace(ServerLevel level, BlockPos pos) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 2; y++) {
                    set(level, pos.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Every placement goes through here with UPDATE_ALL, which notifies neighbouring blocks and
     * sends the change to clients.
     */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Holds positions computed by layoutFor; nothing here is written to the world.
     */
    public record DungeonLayout(BlockPos center, BlockPos entry, BlockPos exit) {
    }

    /**
     * floorY is the layer of floor tiles; radius and height come from roomRadius and roomHeight.
     */
    public record DungeonBounds(BlockPos center, int floorY, int radius, int height) {
    }

    /**
     * Block palette for a room. Constructor arguments follow field order: floor, wall, accent,
     * secondary, light, pillar. Secondary also feeds the ceiling stripes and ribs, while pillar is
     * read only by buildPillar, and displayName is what ensureBuilt stores on the gate.
     */
    private enum DungeonTheme {
        STONE_HALL("Stone Hall", Blocks.DEEPSLATE_BRICKS, Blocks.POLISHED_DEEPSLATE, Blocks.CRACKED_DEEPSLATE_BRICKS, Blocks.CHISELED_DEEPSLATE, Blocks.SEA_LANTERN, Blocks.POLISHED_DEEPSLATE),
        FROST_CAVERN("Frost Cavern", Blocks.PACKED_ICE, Blocks.POLISHED_DEEPSLATE, Blocks.BLUE_ICE, Blocks.CALCITE, Blocks.SEA_LANTERN, Blocks.PACKED_ICE),
        AMETHYST_RUIN("Amethyst Ruin", Blocks.CALCITE, Blocks.SMOOTH_BASALT, Blocks.AMETHYST_BLOCK, Blocks.POLISHED_BASALT, Blocks.PEARLESCENT_FROGLIGHT, Blocks.SMOOTH_BASALT),
        SCULK_DEPTHS("Sculk Depths", Blocks.DEEPSLATE_TILES, Blocks.SCULK, Blocks.SCULK, Blocks.CHISELED_DEEPSLATE, Blocks.SOUL_LANTERN, Blocks.POLISHED_DEEPSLATE),
        RED_FORTRESS("Red Fortress", Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.BLACKSTONE, Blocks.GILDED_BLACKSTONE, Blocks.CHISELED_POLISHED_BLACKSTONE, Blocks.SHROOMLIGHT, Blocks.POLISHED_BLACKSTONE),
        MONARCH("Monarch Trial Arena", Blocks.REINFORCED_DEEPSLATE, Blocks.POLISHED_BLACKSTONE, Blocks.SCULK, Blocks.CHISELED_POLISHED_BLACKSTONE, Blocks.SOUL_LANTERN, Blocks.OBSIDIAN);

        private final String displayName;
        private final Block floor;
        private final Block wall;
        private final Block accent;
        private final Block secondary;
        private final Block light;
        private final Block pillar;

        DungeonTheme(String displayName, Block floor, Block wall, Block accent, Block secondary, Block light, Block pillar) {
            this.displayName = displayName;
            this.floor = floor;
            this.wall = wall;
            this.accent = accent;
            this.secondary = secondary;
            this.light = light;
            this.pillar = pillar;
        }
    }
}
