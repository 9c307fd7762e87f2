// Stand-in for the game's Mob: a living entity with a target, equipment drop chances and a simple
// chase-and-strike behaviour toward its target.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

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

    @Override
    protected List<ItemStack> deathDrops() {
        List<ItemStack> drops = new ArrayList<>();
        equipment.forEach((slot, stack) -> {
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
            double step = Math.min(0.25, distance - 1.5);
            setPos(getX() + (target.getX() - getX()) / distance * step, getY(), getZ() + (target.getZ() - getZ()) / distance * step);
        } else if (tickCount % 20 == 0) {
            AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null && level instanceof ServerLevel serverLevel) {
                target.hurtServer(serverLevel, damageSources().mobAttack(this), (float) damage.getValue());
            }
        }
    }
}
