/*
 * After each server tick (the Post phase), passes the server to the gate ticker, then the shadow
 * ticker, then the self-test ticker, in that order every tick.
 */
package com.renrevik.awakeninggates.events;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.shadow.ShadowManager;
import com.renrevik.awakeninggates.test.AwakeningGatesSelfTest;
import com.renrevik.awakeninggates.world.GateManager;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID)
public final class ServerTickEvents {
    private ServerTickEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent.Post event) {
        GateManager.serverTick(event.server());
        ShadowManager.serverTick(event.server());
        AwakeningGatesSelfTest.serverTick(event.server());
    }
}
