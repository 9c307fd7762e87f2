// Stand-in for the game's Mob: a living entity with a target, equipment drop chances and a simple
// chase-and-strike behaviour toward its target.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** What the level file keeps of the mob. */
    public CompoundTag save() {
        // Max health and attack damage are plain keys and the name bare text in this stub, while
        // Minecraft stores attributes in an attributes list and the name as a text component.
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", getType().id().toString());
        tag.putIntArray("UUID", UUIDUtil.uuidToIntArray(getUUID()));
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("Health", getHealth());
        tag.putDouble("MaxHealth", getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            tag.putDouble("AttackDamage", damage.getBaseValue());
        }
        tag.put("ForgeData", getPersistentData().copy());
        if (getCustomName() != null) {
            tag.putString("CustomName", getCustomName().getString());
        }
        tag.putBoolean("CustomNameVisible", isCustomNameVisible());
        tag.putBoolean("Glowing", hasGlowingTag());
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        return tag;
    }

    /** A mob made again from what save kept, or null for an unknown type. */
    @Nullable
    public static Mob load(Level level, CompoundTag tag) {
        EntityType<?> type = EntityType.BY_ID.get(ResourceLocation.parse(tag.getStringOr("Type", "")));
        // Created with the NATURAL reason, as this stub's reasons lack Minecraft's LOAD.
        if (type == null || !(type.create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) {
            return null;
        }
        mob.setUUID(UUIDUtil.uuidFromIntArray(tag.getIntArray("UUID").orElseThrow()));
        mob.setPos(tag.getDoubleOr("X", 0), tag.getDoubleOr("Y", 0), tag.getDoubleOr("Z", 0));
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(tag.getDoubleOr("MaxHealth", type.maxHealth()));
        mob.setHealth((float) tag.getDoubleOr("Health", type.maxHealth()));
        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(tag.getDoubleOr("AttackDamage", type.attackDamage()));
        }
        CompoundTag data = tag.getCompoundOrEmpty("ForgeData");
        data.getAllKeys().forEach(key -> mob.getPersistentData().put(key, data.get(key)));
        if (tag.contains("CustomName")) {
            mob.setCustomName(Component.literal(tag.getStringOr("CustomName", "")));
        }
        mob.setCustomNameVisible(tag.getBooleanOr("CustomNameVisible", false));
        mob.setGlowingTag(tag.getBooleanOr("Glowing", false));
        mob.persistenceRequired = tag.getBooleanOr("PersistenceRequired", false);
        return mob;
    }

    @Override
    protected List<ItemStack> deathDrops() {
        List<ItemStack> drops = new ArrayList<>();
        equipment.forEach((slot, stack) -> {
            // A stack may drop here whoever killed the mob, while Minecraft drops equipment with a
            // chance of 1 or less only after a recent player hit.
            if (!stack.isEmpty() && getRandom().nextFloat() < dropChances.getOrDefault(slot, 0.085F)) {
                drops.add(stack);
            }
        });
        return drops;
    }

    /** Walks toward a live target in the same level and strikes it once a second when close. */
    @Override
    public void tick() {
        super.tick();
        if (target == null || !target.isAlive() || target.level() != level || !isAlive()) {
            return;
        }
        double distance = Math.sqrt(distanceToSqr(target));
        if (distance > 1.5) {
            double step = Math.min(0.25, distance - 1.4);
            setPos(getX() + (target.getX() - getX()) / distance * step, getY(), getZ() + (target.getZ() - getZ()) / distance * step);
        } else if (tickCount % 20 == 0) {
            AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null && level instanceof ServerLevel serverLevel) {
                target.hurtServer(serverLevel, damageSources().mobAttack(this), (float) damage.getValue());
            }
        }
    }
}
