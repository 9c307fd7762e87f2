// Stand-in for the game's LivingEntity: health, attributes, effects and equipment; hurt and death post
// the loader's living events and honour what their listeners set.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    protected final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(type.maxHealth()));
        if (type.attackDamage() >= 0) {
            attributes.put(Attributes.ATTACK_DAMAGE, new AttributeInstance(type.attackDamage()));
        }
        health = (float) type.maxHealth();
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) attributes.get(Attributes.MAX_HEALTH).getValue();
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** Adds the effect unless a stronger or longer one of the same kind is already running. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.getEffect());
        // A weaker effect is refused here even when it lasts longer, whereas Minecraft keeps it
        // hidden under the stronger one and resumes it when that one ends.
        if (current != null && (current.getAmplifier() > instance.getAmplifier()
                || current.getAmplifier() == instance.getAmplifier() && current.getDuration() >= instance.getDuration())) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    @Override
    public boolean isCurrentlyGlowing() {
        return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** Pushes the entity away from the given direction. */
    public void knockback(double strength, double dx, double dz) {
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length > 1.0E-4) {
            // The entity jumps to its new place at once here, while Minecraft changes its velocity
            // and Forge first posts LivingKnockBackEvent.
            setPos(getX() - dx / length * strength, getY(), getZ() - dz / length * strength);
        }
    }

    /** Counts effects down and falls a block a tick over air, down to 64 below the level. */
    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
        if (getY() > level.getMinY() - 64 && level.getBlockState(blockPosition().below()).isAir()) {
            setPos(getX(), Math.floor(getY()) - 1, getZ());
        }
    }

    /** Posts LivingHurtEvent, applies the amount its listeners leave, and dies at zero health. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) {
            return false;
        }
        LivingHurtEvent event = MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(this, source, amount));
        if (event.getAmount() <= 0.0F) {
            return false;
        }
        health = Math.max(0.0F, health - event.getAmount());
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }

    protected void die(DamageSource source) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        // A dead player keeps its inventory and drops no experience in this stub, while Minecraft
        // drops both unless keepInventory is on.
        if (this instanceof Player) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>(deathDrops());
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops));
        level.droppedItems().addAll(drops);
        Player attacker = source.getEntity() instanceof Player player ? player : null;
        LivingExperienceDropEvent xp = MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, attacker, this instanceof Enemy ? 5 : 1));
        if (attacker != null) {
            // Experience goes straight to the attacker here, while Minecraft spawns experience
            // orbs in the level.
            attacker.giveExperiencePoints(xp.getDroppedExperience());
        }
        // Removed at once here, while Minecraft keeps the body for its death animation first.
        setRemoved();
    }

    protected List<ItemStack> deathDrops() {
        return List.of();
    }
}
