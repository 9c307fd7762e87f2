/*
 * Runs a hunter's active skills on the server. tryActivate checks awakening, unlock state,
 * cooldown and spectator mode in that order, then hands off to one handler per skill. Each handler
 * scales range, duration, damage or amplifier from the profile's stats, applies its effect, sends
 * particles and sound, and returns whether the skill actually took effect. Only a true result sets
 * the skill's cooldown, which is derived from agility, and calls HunterCapability.sync. The two
 * teleporting skills share block searches that accept a spot only when isSafeTeleportPos passes.
 */
package com.renrevik.awakeninggates.skill;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.shadow.ShadowManager;
import com.renrevik.awakeninggates.util.TextUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SkillManager {
    private SkillManager() {
    }

    /**
     * Returns true only when the skill fired, and every rejection before the switch leaves the
     * cooldown untouched. Cooldown ticks are shown rounded up to whole seconds, so 41 ticks
     * reports 3 seconds.
     */
    public static boolean tryActivate(ServerPlayer player, HunterProfile profile, SkillType skill) {
        if (!profile.awakened()) {
            TextUtil.sendSystem(player, "You have not awakened yet.");
            return false;
        }
        if (!profile.skills().isUnlocked(skill)) {
            TextUtil.sendSystem(player, skillDisplay(skill) + " is locked.");
            return false;
        }
        if (profile.isSkillOnCooldown(skill)) {
            TextUtil.sendSystem(player, skillDisplay(skill) + " cooldown: " + Math.ceil(profile.cooldownTicks(skill) / 20.0) + "s.");
            return false;
        }
        // Spectators are rejected without a message, and only after the cooldown check, so a
        // spectator on cooldown still sees the cooldown text.
        if (player.isSpectator()) {
            return false;
        }

        boolean used = switch (skill) {
            case DASH -> dash(player, profile);
            case HUNTER_SENSE -> hunterSense(player, profile);
            case IRON_BODY -> ironBody(player, profile);
            case SHADOW_STEP -> shadowStep(player, profile);
            case MUTILATE -> mutilate(player, profile);
            case STEALTH -> stealth(player, profile);
            case MANA_SHIELD -> manaShield(player, profile);
            case SHADOW_EXTRACTION -> ShadowManager.tryExtract(player, profile);
            // Bloodlust yields false, so it never gets a cooldown or a sync.
            case BLOODLUST -> {
                TextUtil.sendSystem(player, "Bloodlust is a passive skill.");
                yield false;
            }
        };
        if (used) {
            // The cooldown length is computed from the agility stat at the moment of use.
            profile.setCooldown(skill, cooldownTicks(skill, profile));
            HunterCapability.sync(player);
        }
        return used;
    }

    /**
     * Player-facing names used in chat messages. The switch expression has no default, so adding a
     * SkillType constant without a case here fails to compile.
     */
    public static String skillDisplay(SkillType skill) {
        return switch (skill) {
            case DASH -> "Dash";
            case HUNTER_SENSE -> "Hunter Sense";
            case IRON_BODY -> "Iron Body";
            case SHADOW_STEP -> "Shadow Step";
            case MUTILATE -> "Mutilate";
            case STEALTH -> "Stealth";
            case MANA_SHIELD -> "Mana Shield";
            case SHADOW_EXTRACTION -> "Shadow Extraction";
            case BLOODLUST -> "Bloodlust";
        };
    }

    /**
     * Fails without effect or cooldown when no landing block is found. Departure particles are
     * sent before teleportTo so they appear at the old spot, and the sweep is sent afterwards at
     * the new one.
     */
    private static boolean dash(ServerPlayer player, HunterProfile profile) {
        ServerLevel level = player.level();
        BlockPos destination = findDashDestination(level, player, profile);
        if (destination == null) {
            TextUtil.sendSystem(player, "Dash failed. No safe path found.");
            return false;
        }

        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.2, player.getZ(), 16, 0.35, 0.15, 0.35, 0.04);
        // An empty relative set makes the coordinates absolute, and adding 0.5 centres the player
        // on the destination block.
        player.teleportTo(level, destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(), player.getY() + 1.0, player.getZ(), 4, 0.2, 0.2, 0.2, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6F, 1.4F);
        TextUtil.sendActionBar(player, "Dash");
        return true;
    }

    /**
     * Always returns true, even when zero mobs are found, so the cooldown applies regardless.
     */
    private static boolean hunterSense(ServerPlayer player, HunterProfile profile) {
        ServerLevel level = player.level();
        // Sense 5 gives 15 blocks, and the reach stops growing at sense 22.
        int range = Math.min(32, 10 + profile.stats().sense());
        // The box is the player's block cube grown by range on every side, so the search area is a
        // cube rather than a sphere.
        AABB area = new AABB(player.blockPosition()).inflate(range);
        List<Mob> mobs = level.getEntitiesOfClass(
                Mob.class,
                area,
                mob -> mob instanceof Enemy && mob.isAlive()
        );

        for (Mob mob : mobs) {
            // 100 ticks of ambient glowing, shown without particles but with an icon.
            mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, true, false, true));
        }

        level.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.8, 0.6, 0.8, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_CLICKING, SoundSource.PLAYERS, 0.6F, 1.3F);
        TextUtil.sendSystem(player, "Hunter Sense detected " + mobs.size() + " hostile mobs.");
        return true;
    }

    private static boolean ironBody(ServerPlayer player, HunterProfile profile) {
        int resistanceSeconds = Math.min(12, 5 + profile.stats().vitality() / 3);
        int absorptionSeconds = Math.min(20, 8 + profile.stats().vitality() / 2);
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, resistanceSeconds * 20, profile.stats().vitality() >= 20 ? 1 : 0));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, absorptionSeconds * 20, profile.stats().vitality() >= 15 ? 1 : 0));
        player.level().sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.7, 0.9, 0.7, 0.05);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.5F, 1.6F);
        TextUtil.sendActionBar(player, "Iron Body");
        return true;
    }

    /**
     * Picks the nearest living hostile within min(24, 12 + sense) blocks, lands behind it and
     * applies 80 ticks of Weakness, with amplifier 1 from sense 15. If either search fails the
     * method returns false, so no cooldown is spent.
     */
    private static boolean shadowStep(ServerPlayer player, HunterProfile profile) {
        ServerLevel level = player.level();
        LivingEntity target = nearestHostile(level, player, Math.min(24, 12 + profile.stats().sense()));
        if (target == null) {
            TextUtil.sendSystem(player, "Shadow Step failed. No hostile target nearby.");
            return false;
        }
        BlockPos destination = findSafePosBehindTarget(level, target, player);
        if (destination == null) {
            TextUtil.sendSystem(player, "Shadow Step failed. No safe position found.");
            return false;
        }

        level.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0, player.getZ(), 18, 0.4, 0.7, 0.4, 0.04);
        player.teleportTo(level, destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, profile.stats().sense() >= 15 ? 1 : 0));
        level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.4, 0.6, 0.4, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6F, 1.4F);
        TextUtil.sendActionBar(player, "Shadow Step");
        return true;
    }

    private static boolean mutilate(ServerPlayer player, HunterProfile profile) {
        ServerLevel level = player.level();
        // Agility 10 and strength 10 give range 5 and 8.5 damage. Range caps at 7 from agility 24.
        int range = Math.min(7, 4 + profile.stats().agility() / 8);
        float damage = 5.0F + (profile.stats().strength() * 0.35F);
        // The box query is a cube around the player's hitbox, and the distance test below trims it
        // to a sphere.
        AABB area = player.getBoundingBox().inflate(range);
        List<Mob> targets = level.getEntitiesOfClass(
                Mob.class,
                area,
                mob -> mob instanceof Enemy && mob.isAlive()
        );
        // Failing here, or with zero hits below, returns false, so a miss costs no cooldown.
        if (targets.isEmpty()) {
            TextUtil.sendSystem(player, "Mutilate failed. No hostile mobs nearby.");
            return false;
        }

        int hit = 0;
        Vec3 look = player.getLookAngle().normalize();
        for (Mob mob : targets) {
            Vec3 toMob = mob.position().subtract(player.position()).normalize();
            // Skips mobs beyond range and mobs behind the player. A dot product under -0.15 means
            // the mob is more than about 99 degrees off the look direction.
            if (player.distanceToSqr(mob) > range * range || look.dot(toMob) < -0.15) {
                continue;
            }
            // Only mobs whose hurtServer call returns true get Weakness and knockback and count as
            // hit. The knockback vector points from mob to player, which pushes the mob away from
            // the player.
            if (mob.hurtServer(level, player.damageSources().playerAttack(player), damage)) {
                mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
                mob.knockback(0.25, player.getX() - mob.getX(), player.getZ() - mob.getZ());
                hit++;
            }
        }

        if (hit <= 0) {
            TextUtil.sendSystem(player, "Mutilate failed. Face a hostile mob and try again.");
            return false;
        }

        // The particle count grows with hits, so 3 hits give 5, capped at 8.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(), player.getY() + 1.0, player.getZ(), Math.min(8, hit + 2), 0.9, 0.5, 0.9, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 0.8F);
        TextUtil.sendActionBar(player, "Mutilate hit " + hit + " target" + (hit == 1 ? "" : "s"));
        return true;
    }

    private static boolean stealth(ServerPlayer player, HunterProfile profile) {
        // Sense 8 and agility 12 give 12 s of invisibility, while Speed is capped at 8 s. Both
        // effects are ambient and hidden from particles.
        int durationSeconds = Math.min(18, 8 + profile.stats().sense() / 4 + profile.stats().agility() / 6);
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, durationSeconds * 20, 0, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, Math.min(8, durationSeconds) * 20, 0, true, false, true));
        player.level().sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 24, 0.5, 0.7, 0.5, 0.02);
        player.level().playSound(null, player.blockPosition(), SoundEvents.SCULK_CLICKING, SoundSource.PLAYERS, 0.5F, 0.8F);
        TextUtil.sendActionBar(player, "Stealth");
        return true;
    }

    private static boolean manaShield(ServerPlayer player, HunterProfile profile) {
        int durationSeconds = Math.min(16, 8 + profile.stats().intelligence() / 4);
        int amplifier = profile.stats().intelligence() >= 20 ? 1 : 0;
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, durationSeconds * 20, amplifier, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, durationSeconds * 20, amplifier, true, false, true));
        player.level().sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0, player.getZ(), 36, 0.8, 0.9, 0.8, 0.05);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.6F, 1.2F);
        TextUtil.sendActionBar(player, "Mana Shield");
        return true;
    }

    private static int cooldownTicks(SkillType skill, HunterProfile profile) {
        // Agility 1 or below removes nothing and agility 11 removes 20 ticks. From agility 21 the
        // cut is capped at 40, so Dash drops from 160 to 120 ticks. No result goes below 20 ticks.
        int agilityReduction = Math.min(40, Math.max(0, profile.stats().agility() - 1) * 2);
        int base = switch (skill) {
            case DASH -> 160;
            case HUNTER_SENSE -> 400;
            case IRON_BODY -> 900;
            case SHADOW_STEP -> 600;
            case MUTILATE -> 300;
            case STEALTH -> 700;
            case MANA_SHIELD -> 800;
            case SHADOW_EXTRACTION -> 400;
            // Reached only by BLOODLUST, which tryActivate never puts on cooldown.
            default -> 400;
        };
        return Math.max(20, base - agilityReduction);
    }

    /**
     * Returns the closest living Enemy mob by squared distance inside a cube of the given reach,
     * or null when none is found.
     */
    private static LivingEntity nearestHostile(ServerLevel level, ServerPlayer player, int range) {
        return level.getEntitiesOfClass(
                        Mob.class,
                        player.getBoundingBox().inflate(range),
                        mob -> mob instanceof Enemy && mob.isAlive()
                ).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }

    private static BlockPos findSafePosBehindTarget(ServerLevel level, LivingEntity target, ServerPlayer player) {
        // Aims 1.8 blocks opposite the direction the target faces. A near-zero look vector falls
        // back to the side facing the player.
        Vec3 behind = target.getLookAngle().normalize().scale(-1.8);
        if (behind.lengthSqr() < 0.01) {
            behind = player.position().subtract(target.position()).normalize().scale(1.8);
        }
        // The target's y is kept, so uneven ground can make this first spot fail.
        BlockPos first = BlockPos.containing(target.getX() + behind.x, target.getY(), target.getZ() + behind.z);
        if (isSafeTeleportPos(level, first)) {
            return first;
        }

        BlockPos center = target.blockPosition();
        // The fallback scans a 5x5 square at the target's height, x outer and z inner, and returns
        // the first safe block. That block may be the target's own. Returns null if none is safe.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos candidate = center.offset(x, 0, z);
                if (isSafeTeleportPos(level, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static BlockPos findDashDestination(ServerLevel level, ServerPlayer player, HunterProfile profile) {
        Vec3 look = player.getLookAngle();
        // Agility 5 gives 5 blocks, and the cap of 8 is reached at agility 20. The loop tries from
        // the full distance down to 2 blocks and returns the farthest safe spot.
        int distance = Math.min(8, 4 + profile.stats().agility() / 5);
        for (int step = distance; step >= 2; step--) {
            // Only the horizontal look components are used, without renormalising, so pitch
            // shortens the dash. Looking 60 degrees down, step 4 covers 2 blocks.
            BlockPos candidate = BlockPos.containing(
                    player.getX() + look.x * step,
                    player.getY(),
                    player.getZ() + look.z * step
            );
            if (isSafeTeleportPos(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean isSafeTeleportPos(ServerLevel level, BlockPos pos) {
        // Feet and head blocks must be air, so water or plants reject a spot. The block below must
        // have a sturdy top face.
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
