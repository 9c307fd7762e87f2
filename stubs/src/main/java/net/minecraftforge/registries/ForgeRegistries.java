// Stand-in for the loader's ForgeRegistries: the entity type registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    /**
     * Only entity types, unlike Forge, which lists many registries.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new IForgeRegistry<>() {
        @Override
        public ResourceLocation getKey(EntityType<?> value) {
            return EntityType.BY_ID.containsValue(value) ? value.id() : null;
        }

        @Override
        public EntityType<?> getValue(ResourceLocation key) {
            return EntityType.BY_ID.get(key);
        }
    };

    private ForgeRegistries() {
    }
}
