// Stand-in for the game's Attributes: the attributes the mod reads and scales.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.of(null, new Attribute("max_health"));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.of(null, new Attribute("attack_damage"));

    private Attributes() {
    }
}
