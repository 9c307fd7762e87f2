/*
 * Turns kills into short-lived extraction offers and turns a successful extraction roll into a
 * stored `ShadowData`. It also summons stored shadows as real mobs and runs their upkeep.
 * `offerExtraction` puts at most one offer per player into the static `OPPORTUNITIES` map, and a
 * newer offer replaces the older one. `tryExtract` must use that offer before it expires.
 * `summonShadow` spawns a mob and marks it with persistent-data tags. Every 10 server ticks
 * `serverTick` removes expired offers and, for each tagged mob, despawns it, pulls it back to its
 * owner or picks its next target.
 */
package com.renrevik.awakeninggates.shadow;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.data.GateRank;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.ShadowData;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.NbtCompat;
import com.renrevik.awakeninggates.util.TextUtil;
import com.renrevik.awakeninggates.world.DungeonManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class ShadowManager {
    /**
     * Keys written into an entity's persistent data: `tagShadow` writes them and `isShadowEntity`
     * and `tickShadow` read them back.
     */
    public static final String SHADOW_ENTITY_TAG = "awakeninggates_shadow";
    public static final String OWNER_UUID_TAG = "awakeninggates_shadow_owner";
    public static final String SHADOW_ID_TAG = "awakeninggates_shadow_id";
    private static final String DESPAWN_TIME_TAG = "awakeninggates_shadow_despawn";
    /**
     * 600 ticks, which is thirty seconds at 20 ticks per second.
     */
    private static final int EXTRACTION_WINDOW_TICKS = 20 * 30;
    /**
     * Pending offers keyed by player UUID, held only in memory by this class.
     */
    private static final Map<UUID, ExtractionOpportunity> OPPORTUNITIES = new HashMap<>();

    private ShadowManager() {
    }

    public static void offerExtraction(ServerPlayer player, LivingEntity killed, GateRank gateRank) {
        if (!AGServerConfig.shadowArmyEnabled()) {
            return;
        }
        HunterCapability.getOptional(player).ifPresent(data -> {
            HunterProfile profile = data.getProfile();
            if (!profile.awakened() || !profile.canUseShadowExtraction() || !profile.canAddShadow()) {
                return;
            }

            // A type with no registry key falls back to the zombie id, so the offer always names a
            // base entity.
            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(killed.getType());
            if (entityId == null) {
                entityId = ResourceLocation.fromNamespaceAndPath("minecraft", "zombie");
            }

            ShadowType shadowType = shadowTypeFor(killed, gateRank);
            // Power and level both grow with the gate rank ordinal. For ordinal 2: power = level =
            // 3, cost = max(1, 1 + 2/2) = 2, and with intelligence 10 the duration is 45 + 30 + 20
            // = 95 seconds. The intelligence bonus is capped at 60.
            int power = Math.max(1, gateRank.ordinal() + 1);
            int level = Math.max(1, gateRank.ordinal() + 1);
            int duration = 45 + gateRank.ordinal() * 15 + Math.min(60, profile.stats().intelligence() * 2);
            int cost = Math.max(1, 1 + gateRank.ordinal() / 2);
            // Expiry is measured on the server tick counter, the same clock that `isExpired` is
            // checked against.
            long expireTick = player.level().getServer().getTickCount() + EXTRACTION_WINDOW_TICKS;
            // `put` overwrites any earlier offer, so only the most recent kill can be extracted.
            OPPORTUNITIES.put(player.getUUID(), new ExtractionOpportunity(shadowType, entityId, killed.getName().getString(), level, duration, cost, power, expireTick));
            profile.unlockSkill(SkillType.SHADOW_EXTRACTION);
            HunterCapability.sync(player);

            TextUtil.sendSystem(player, "Shadow Extraction available. Press V or use /ag shadow extract.");
            TextUtil.sendSystem(player, "Target: " + displayName(shadowType) + " from " + killed.getName().getString() + ".");
            player.level().sendParticles(ParticleTypes.SOUL, killed.getX(), killed.getY() + 1.0, killed.getZ(), 24, 0.6, 0.8, 0.6, 0.04);
            player.level().playSound(null, killed.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.6F, 1.4F);
        });
    }

    public static boolean tryExtract(ServerPlayer player, HunterProfile profile) {
        if (!AGServerConfig.shadowArmyEnabled()) {
            TextUtil.sendSystem(player, "Shadow Army is disabled in server config.");
            return false;
        }
        if (!profile.canUseShadowExtraction()) {
            TextUtil.sendSystem(player, "Shadow Extraction is locked. Reach A-Rank or choose Necromancer.");
            return false;
        }
        if (!profile.canAddShadow()) {
            TextUtil.sendSystem(player, "Shadow Army is full.");
            return false;
        }
        ExtractionOpportunity opportunity = OPPORTUNITIES.get(player.getUUID());
        // A missing or expired offer is cleared and nothing is attempted.
        if (opportunity == null || opportunity.isExpired(player.level().getServer().getTickCount())) {
            OPPORTUNITIES.remove(player.getUUID());
            TextUtil.sendSystem(player, "No shadow can be extracted right now.");
            return false;
        }

        // Success chance is 0.50 plus 0.015 per intelligence point plus 0.04 per rank ordinal,
        // capped at 0.90. Intelligence 10 and rank ordinal 2 give 0.50 + 0.15 + 0.08 = 0.73.
        double chance = Math.min(0.90D, 0.50D + profile.stats().intelligence() * 0.015D + profile.rank().ordinal() * 0.04D);
        if (player.getRandom().nextDouble() > chance) {
            OPPORTUNITIES.remove(player.getUUID());
            TextUtil.sendSystem(player, "Shadow Extraction failed.");
            player.level().playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.6F, 0.7F);
            // A failed roll still uses up the offer and returns true, because an attempt was made.
            // The method returns false only when nothing was attempted or the army rejected the
            // shadow.
            return true;
        }

        ShadowData shadow = ShadowData.create(opportunity.type(), opportunity.baseEntity(), displayName(opportunity.type()),
                opportunity.level(), opportunity.duration(), opportunity.summonCost(), opportunity.power());
        // If `addShadow` refuses the shadow, the offer is kept, so the player can free a slot and
        // try again before it expires.
        if (!profile.addShadow(shadow)) {
            TextUtil.sendSystem(player, "Shadow Army is full.");
            return false;
        }
        OPPORTUNITIES.remove(player.getUUID());
        profile.unlockSkill(SkillType.SHADOW_EXTRACTION);
        TextUtil.sendSystem(player, "Shadow extracted: " + shadow.name() + ".");
        player.level().sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0, player.getZ(), 36, 0.8, 0.8, 0.8, 0.03);
        player.level().playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.7F, 1.5F);
        HunterCapability.sync(player);
        return true;
    }

    public static boolean summonShadow(ServerPlayer player, HunterProfile profile, int index) {
        if (!AGServerConfig.shadowArmyEnabled()) {
            TextUtil.sendSystem(player, "Shadow Army is disabled in server config.");
            return false;
        }
        if (!profile.awakened()) {
            TextUtil.sendSystem(player, "You have not awakened yet.");
            return false;
        }
        if (index < 0 || index >= profile.shadows().size()) {
            TextUtil.sendSystem(player, "Unknown shadow index.");
            return false;
        }
        // The active count covers only shadows near the owner, as counted by `activeShadowCount`,
        // and is compared with the same capacity that limits stored shadows.
        if (activeShadowCount(player) >= profile.shadowCapacity()) {
            TextUtil.sendSystem(player, "Your active Shadow Army is full.");
            return false;
        }

        ShadowData shadow = profile.shadows().get(index);
        // An unknown base entity id falls back to a zombie.
        EntityType<?> rawType = ForgeRegistries.ENTITY_TYPES.getValue(shadow.baseEntity());
        if (rawType == null) {
            rawType = EntityType.ZOMBIE;
        }

        Entity created = rawType.create(player.level(), EntitySpawnReason.MOB_SUMMONED);
        // Types that do not create a `Mob`, such as non-living entities, cannot be summoned,
        // because the AI targeting below needs a `Mob`.
        if (!(created instanceof Mob mob)) {
            TextUtil.sendSystem(player, "This shadow cannot be summoned.");
            return false;
        }

        ServerLevel level = player.level();
        BlockPos spawnPos = findSafeSpawnPos(level, player.blockPosition(), 4);
        // The added 0.5 centres the mob on the chosen block column.
        mob.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, player.getYRot(), 0.0F);
        mob.setCustomName(Component.literal(shadow.name()).withStyle(ChatFormatting.DARK_AQUA));
        mob.setCustomNameVisible(true);
        mob.setPersistenceRequired();
        // Effect duration is the shadow's seconds times 20 ticks. Resistance amplifier is power /
        // 3, so power 3 gives Resistance II. Speed goes up to amplifier 1 from power 4. The flags
        // make the effects ambient, without particles, but with an icon.
        mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, shadow.duration() * 20, Math.max(0, shadow.power() / 3), true, false, true));
        mob.addEffect(new MobEffectInstance(MobEffects.SPEED, shadow.duration() * 20, shadow.power() >= 4 ? 1 : 0, true, false, true));
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null) {
            // Max health gains 8 per power point with a floor of 20, so a zombie base of 20 at
            // power 3 becomes 44. Health is then filled to the new maximum.
            double health = Math.max(20.0D, mob.getAttribute(Attributes.MAX_HEALTH).getBaseValue() + shadow.power() * 8.0D);
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
            mob.setHealth((float) health);
        }
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            // Attack damage gains 1.2 per power point, with a floor of 3.
            mob.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(
                    Math.max(3.0D, mob.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue() + shadow.power() * 1.2D));
        }
        // Tags are written before `addFreshEntity`, so the mob is already recognised as a shadow
        // on its first tick. The despawn time is an absolute game time.
        tagShadow(mob, player, shadow, level.getGameTime() + shadow.duration() * 20L);
        level.addFreshEntity(mob);

        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, spawnPos.getX() + 0.5, spawnPos.getY() + 1.0, spawnPos.getZ() + 0.5, 32, 0.7, 0.8, 0.7, 0.03);
        level.playSound(null, spawnPos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7F, 1.3F);
        TextUtil.sendSystem(player, "Shadow summoned: " + shadow.name() + ".");
        return true;
    }

    public static void serverTick(MinecraftServer server) {
        // Upkeep runs only every 10th server tick.
        if (server.getTickCount() % 10 != 0) {
            return;
        }
        OPPORTUNITIES.entrySet().removeIf(entry -> entry.getValue().isExpired(server.getTickCount()));
        for (ServerLevel level : server.getAllLevels()) {
            // Box spanning the whole horizontal world extent.
            List<Mob> shadows = level.getEntitiesOfClass(Mob.class,
                    new AABB(-30_000_000, level.getMinY(), -30_000_000, 30_000_000, level.getMaxY(), 30_000_000),
                    ShadowManager::isShadowEntity);
            for (Mob shadow : shadows) {
                tickShadow(server, level, shadow);
            }
        }
    }

    /**
     * True only when the boolean shadow flag written by `tagShadow` is present in the entity's
     * persistent data.
     */
    public static boolean isShadowEntity(LivingEntity entity) {
        return NbtCompat.bool(entity.getPersistentData(), SHADOW_ENTITY_TAG);
    }

    /**
     * Counts tagged mobs whose stored owner UUID matches the owner. Each level is checked with a
     * box 96 blocks around the owner's bounding box.
     */
    public static int activeShadowCount(ServerPlayer owner) {
        int count = 0;
        for (ServerLevel level : owner.level().getServer().getAllLevels()) {
            List<Mob> shadows = level.getEntitiesOfClass(Mob.class,
                    owner.getBoundingBox().inflate(96.0D), ShadowManager::isShadowEntity);
            for (Mob shadow : shadows) {
                CompoundTag tag = shadow.getPersistentData();
                if (NbtCompat.uuid(tag, OWNER_UUID_TAG).filter(owner.getUUID()::equals).isPresent()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds a level-1 shadow with fixed stats for the given type: 90 seconds, cost 1, power 2.
     * Each of the six types maps to a matching vanilla base entity.
     */
    public static ShadowData createDebugShadow(ShadowType type) {
        ResourceLocation base = switch (type) {
            case SHADOW_ARCHER -> ResourceLocation.fromNamespaceAndPath("minecraft", "skeleton");
            case SHADOW_KNIGHT -> ResourceLocation.fromNamespaceAndPath("minecraft", "wither_skeleton");
            case SHADOW_BEAST -> ResourceLocation.fromNamespaceAndPath("minecraft", "wolf");
            case SHADOW_MAGE -> ResourceLocation.fromNamespaceAndPath("minecraft", "evoker");
            case SHADOW_TANK -> ResourceLocation.fromNamespaceAndPath("minecraft", "ravager");
            case SHADOW_SOLDIER -> ResourceLocation.fromNamespaceAndPath("minecraft", "zombie");
        };
        return ShadowData.create(type, base, displayName(type), 1, 90, 1, 2);
    }

    public static String displayName(ShadowType type) {
        return switch (type) {
            case SHADOW_SOLDIER -> "Shadow Soldier";
            case SHADOW_ARCHER -> "Shadow Archer";
            case SHADOW_KNIGHT -> "Shadow Knight";
            case SHADOW_BEAST -> "Shadow Beast";
            case SHADOW_MAGE -> "Shadow Mage";
            case SHADOW_TANK -> "Shadow Tank";
        };
    }

    /**
     * The checks run in order and each one ends the tick. First comes the timed despawn, which is
     * skipped when the stored time is zero or less. Then a mob with no owner tag, an offline or
     * dead owner, or an owner in another dimension is discarded.
     */
    private static void tickShadow(MinecraftServer server, ServerLevel level, Mob shadow) {
        CompoundTag tag = shadow.getPersistentData();
        long despawnTime = NbtCompat.longValue(tag, DESPAWN_TIME_TAG);
        if (despawnTime > 0L && level.getGameTime() >= despawnTime) {
            level.sendParticles(ParticleTypes.SOUL, shadow.getX(), shadow.getY() + 1.0, shadow.getZ(), 16, 0.4, 0.5, 0.4, 0.03);
            shadow.discard();
            return;
        }
        if (!NbtCompat.hasUuid(tag, OWNER_UUID_TAG)) {
            shadow.discard();
            return;
        }
        ServerPlayer owner = server.getPlayerList().getPlayer(NbtCompat.uuidOrThrow(tag, OWNER_UUID_TAG));
        if (owner == null || !owner.isAlive()) {
            shadow.discard();
            return;
        }
        if (!owner.level().dimension().equals(level.dimension())) {
            shadow.discard();
            return;
        }
        double distance = shadow.distanceToSqr(owner);
        // Distances are compared squared: beyond 48 blocks (2304 squared) the shadow is teleported
        // next to its owner and its target is cleared.
        if (distance > 48.0D * 48.0D) {
            shadow.teleportTo(owner.getX() + 1.0, owner.getY(), owner.getZ() + 1.0);
            shadow.setTarget(null);
            return;
        }
        LivingEntity target = shadow.getTarget();
        // Neither a shadow nor the owner is kept as a target, so shadows do not fight each other
        // or their summoner.
        if (target == null || !target.isAlive() || isShadowEntity(target) || target.getUUID().equals(owner.getUUID())) {
            shadow.setTarget(findTarget(level, owner, shadow));
        }
    }

    /**
     * Picks the nearest living `Enemy` within 18 blocks that is not a shadow. It returns null when
     * there is none, which leaves the shadow without a target.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer owner, Mob shadow) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class,
                shadow.getBoundingBox().inflate(18.0), entity -> entity instanceof Enemy && entity.isAlive()
                        && !isShadowEntity(entity) && !entity.getUUID().equals(owner.getUUID()));
        for (Mob candidate : nearby) {
            double distance = candidate.distanceToSqr(shadow);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void tagShadow(Mob mob, ServerPlayer owner, ShadowData shadow, long despawnTime) {
        CompoundTag tag = mob.getPersistentData();
        tag.putBoolean(SHADOW_ENTITY_TAG, true);
        NbtCompat.putUuid(tag, OWNER_UUID_TAG, owner.getUUID());
        NbtCompat.putUuid(tag, SHADOW_ID_TAG, shadow.shadowId());
        tag.putLong(DESPAWN_TIME_TAG, despawnTime);
        // The shadow is also marked with `DungeonManager`'s dungeon mob flag.
        tag.putBoolean(DungeonManager.DUNGEON_MOB_TAG, true);
    }

    /**
     * Maps the killed mob's type to a shadow role. Beast-like mobs become tanks when the gate rank
     * ordinal is at least A's, and any unlisted type becomes a soldier.
     */
    private static ShadowType shadowTypeFor(LivingEntity entity, GateRank gateRank) {
        var type = entity.getType();
        if (type == EntityType.SKELETON || type == EntityType.STRAY) {
            return ShadowType.SHADOW_ARCHER;
        }
        if (type == EntityType.WOLF || type == EntityType.SPIDER || type == EntityType.CAVE_SPIDER || type == EntityType.RAVAGER) {
            return gateRank.ordinal() >= GateRank.A.ordinal() ? ShadowType.SHADOW_TANK : ShadowType.SHADOW_BEAST;
        }
        if (type == EntityType.EVOKER || type == EntityType.BLAZE || type == EntityType.WITCH) {
            return ShadowType.SHADOW_MAGE;
        }
        if (type == EntityType.WITHER_SKELETON || type == EntityType.VINDICATOR || type == EntityType.PIGLIN_BRUTE) {
            return ShadowType.SHADOW_KNIGHT;
        }
        return ShadowType.SHADOW_SOLDIER;
    }

    private static BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center, int radius) {
        for (int tries = 0; tries < 16; tries++) {
            // `nextInt(2r + 1) - r` gives offsets from -r to r, so radius 4 gives -4..4. The
            // `max(2, ...)` keeps the bound valid when the radius is 0.
            int x = center.getX() + level.random.nextInt(Math.max(2, radius * 2 + 1)) - radius;
            int z = center.getZ() + level.random.nextInt(Math.max(2, radius * 2 + 1)) - radius;
            // Each try tests the surface of a random column first, then the blocks from two below
            // to two above the centre height in that column.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, center.getY(), z));
            if (isSafeSpawnPos(level, surface)) {
                return surface;
            }
            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                BlockPos candidate = center.offset(x - center.getX(), yOffset, z - center.getZ());
                if (isSafeSpawnPos(level, candidate)) {
                    return candidate;
                }
            }
        }
        // After 16 failed tries this falls back to the block above the centre without checking it.
        return center.above();
    }

    /**
     * A spot is accepted when it has two air blocks for the body and a block below with a sturdy
     * upward face.
     */
    private static boolean isSafeSpawnPos(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    private record ExtractionOpportunity(ShadowType type, ResourceLocation baseEntity, String originalName, int level,
                                         int duration, int summonCost, int power, long expireTick) {
        /**
         * The check is strictly greater than, so an offer can still be used on its `expireTick`.
         */
        private boolean isExpired(int currentTick) {
            return currentTick > expireTick;
        }
    }
}
