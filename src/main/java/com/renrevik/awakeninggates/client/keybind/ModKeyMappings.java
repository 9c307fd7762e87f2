/*
 * Declares the mod's ten key mappings, each with a translation key, a default GLFW key and a
 * shared controls category, and registers all ten when RegisterKeyMappingsEvent fires.
 * KeyInputHandler polls these same static instances with consumeClick. A new mapping therefore
 * needs both a field here and a register call in registerKeys before it can be bound in the
 * controls screen.
 */
package com.renrevik.awakeninggates.client.keybind;

import com.renrevik.awakeninggates.AwakeningGates;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID, value = Dist.CLIENT)
public final class ModKeyMappings {
    /**
     * The category field is declared first so it is initialized before the mappings below, which
     * all pass it to their constructors.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "main")
    );

    /**
     * The first argument is the translation key for the name shown in the controls list, and the
     * second is the default key, which players can rebind. Z, X and C here match the labels the
     * HUD cooldown line uses.
     */
    public static final KeyMapping DASH = new KeyMapping("key.awakeninggates.dash", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping HUNTER_SENSE = new KeyMapping("key.awakeninggates.hunter_sense", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping IRON_BODY = new KeyMapping("key.awakeninggates.iron_body", GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping SHADOW_STEP = new KeyMapping("key.awakeninggates.shadow_step", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping MUTILATE = new KeyMapping("key.awakeninggates.mutilate", GLFW.GLFW_KEY_H, CATEGORY);
    public static final KeyMapping STEALTH = new KeyMapping("key.awakeninggates.stealth", GLFW.GLFW_KEY_N, CATEGORY);
    public static final KeyMapping MANA_SHIELD = new KeyMapping("key.awakeninggates.mana_shield", GLFW.GLFW_KEY_M, CATEGORY);
    public static final KeyMapping SYSTEM_WINDOW = new KeyMapping("key.awakeninggates.system_window", GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping SHADOW_EXTRACTION = new KeyMapping("key.awakeninggates.shadow_extraction", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping SHADOW_ARMY = new KeyMapping("key.awakeninggates.shadow_army", GLFW.GLFW_KEY_B, CATEGORY);

    private ModKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(DASH);
        event.register(HUNTER_SENSE);
        event.register(IRON_BODY);
        event.register(SHADOW_STEP);
        event.register(MUTILATE);
        event.register(STEALTH);
        event.register(MANA_SHIELD);
        event.register(SYSTEM_WINDOW);
        event.register(SHADOW_EXTRACTION);
        event.register(SHADOW_ARMY);
    }
}
