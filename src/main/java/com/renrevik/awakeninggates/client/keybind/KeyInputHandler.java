/*
 * Turns presses of the mod's key mappings into actions on each client key input event. Two keys
 * send a RequestSystemDataPacket to the server and then open the System or Shadow Army screen. The
 * other eight each send an ActivateSkillPacket naming one skill. Every mapping is drained with a
 * while loop over consumeClick, so each click queued since the last event is handled once, and the
 * mappings are checked in a fixed order.
 */
package com.renrevik.awakeninggates.client.keybind;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.client.gui.ShadowArmyScreen;
import com.renrevik.awakeninggates.client.gui.SystemScreen;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.renrevik.awakeninggates.network.packets.ActivateSkillPacket;
import com.renrevik.awakeninggates.network.packets.RequestSystemDataPacket;
import com.renrevik.awakeninggates.skill.SkillType;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID, value = Dist.CLIENT)
public final class KeyInputHandler {
    private KeyInputHandler() {
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // consumeClick returns true once per queued press, so two quick presses of the window key
        // send two data requests and set the screen twice.
        while (ModKeyMappings.SYSTEM_WINDOW.consumeClick()) {
            AGNetwork.sendToServer(new RequestSystemDataPacket());
            Minecraft.getInstance().setScreen(new SystemScreen());
        }
        while (ModKeyMappings.SHADOW_ARMY.consumeClick()) {
            AGNetwork.sendToServer(new RequestSystemDataPacket());
            Minecraft.getInstance().setScreen(new ShadowArmyScreen());
        }
        // No cooldown or unlock check happens on the client here; each press sends exactly one
        // packet carrying only the skill type.
        while (ModKeyMappings.DASH.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.DASH));
        }
        while (ModKeyMappings.HUNTER_SENSE.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.HUNTER_SENSE));
        }
        while (ModKeyMappings.IRON_BODY.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.IRON_BODY));
        }
        while (ModKeyMappings.SHADOW_STEP.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.SHADOW_STEP));
        }
        while (ModKeyMappings.MUTILATE.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.MUTILATE));
        }
        while (ModKeyMappings.STEALTH.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.STEALTH));
        }
        while (ModKeyMappings.MANA_SHIELD.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.MANA_SHIELD));
        }
        while (ModKeyMappings.SHADOW_EXTRACTION.consumeClick()) {
            AGNetwork.sendToServer(new ActivateSkillPacket(SkillType.SHADOW_EXTRACTION));
        }
    }
}
