// Stand-in for the game's EntityType: the entity kinds, with their health, damage and hostility.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();
    public static final EntityType<Mob> BLAZE = hostile("blaze", "Blaze", 20, 6);
    public static final EntityType<Mob> CAVE_SPIDER = hostile("cave_spider", "Cave Spider", 12, 2);
    public static final EntityType<Mob> EVOKER = hostile("evoker", "Evoker", 24, 1);
    public static final EntityType<Mob> HUSK = hostile("husk", "Husk", 20, 3);
    public static final EntityType<Mob> PHANTOM = hostile("phantom", "Phantom", 20, 2);
    public static final EntityType<Mob> PIGLIN_BRUTE = hostile("piglin_brute", "Piglin Brute", 50, 7);
    public static final EntityType<Mob> RAVAGER = hostile("ravager", "Ravager", 100, 12);
    public static final EntityType<Mob> SKELETON = hostile("skeleton", "Skeleton", 20, 2);
    public static final EntityType<Mob> SPIDER = hostile("spider", "Spider", 16, 2);
    public static final EntityType<Mob> STRAY = hostile("stray", "Stray", 20, 2);
    public static final EntityType<Mob> VINDICATOR = hostile("vindicator", "Vindicator", 24, 5);
    public static final EntityType<Mob> WITCH = hostile("witch", "Witch", 26, 1);
    public static final EntityType<Mob> WITHER_SKELETON = hostile("wither_skeleton", "Wither Skeleton", 20, 4);
    public static final EntityType<Mob> ZOGLIN = hostile("zoglin", "Zoglin", 40, 6);
    public static final EntityType<Mob> ZOMBIE = hostile("zombie", "Zombie", 20, 3);
    public static final EntityType<Mob> WOLF = register(new EntityType<>("wolf", "Wolf", 8, 4, false));
    public static final EntityType<Mob> COW = register(new EntityType<>("cow", "Cow", 10, -1, false));
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", "Player", 20, 1, false);

    private final ResourceLocation id;
    private final String description;
    private final double maxHealth;
    private final double attackDamage;
    private final boolean hostile;

    private EntityType(String path, String description, double maxHealth, double attackDamage, boolean hostile) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        this.description = description;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.hostile = hostile;
    }

    private static EntityType<Mob> hostile(String path, String description, double maxHealth, double attackDamage) {
        return register(new EntityType<>(path, description, maxHealth, attackDamage, true));
    }

    private static <T extends Entity> EntityType<T> register(EntityType<T> type) {
        BY_ID.put(type.id, type);
        return type;
    }

    public ResourceLocation id() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public double maxHealth() {
        return maxHealth;
    }

    /** Negative when the kind has no attack damage attribute. */
    public double attackDamage() {
        return attackDamage;
    }

    /** A hostile kind makes a Monster (an Enemy), any other a plain Mob. */
    @Nullable
    @SuppressWarnings("unchecked")
    public T create(Level level, EntitySpawnReason reason) {
        if (this == PLAYER) {
            return null;
        }
        // Hostile kinds become a plain Monster and all others a plain Mob in this stub, while
        // Minecraft builds each kind's own class, such as Zombie or Wolf, through that kind's
        // factory.
        return (T) (hostile ? new Monster(this, level) : new Mob(this, level));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
