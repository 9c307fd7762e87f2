/*
 * Mod entry point: Forge builds it with the loading context, and the constructor hooks common
 * setup on the mod bus and registers the common, server and client config specs. Packet
 * registration waits for common setup and goes through enqueueWork, so it runs on the main thread
 * rather than during the parallel setup phase.
 */
package com.renrevik.awakeninggates;

import com.renrevik.awakeninggates.config.AGClientConfig;
import com.renrevik.awakeninggates.config.AGCommonConfig;
import com.renrevik.awakeninggates.config.AGServerConfig;
import com.renrevik.awakeninggates.network.AGNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(AwakeningGates.MOD_ID)
public class AwakeningGates {
    public static final String MOD_ID = "awakeninggates";
    public static final Logger LOGGER = LogUtils.getLogger();

    public AwakeningGates(FMLJavaModLoadingContext context) {
        BusGroup modBusGroup = context.getModBusGroup();
        FMLCommonSetupEvent.getBus(modBusGroup).addListener(this::commonSetup);

        // Each spec goes under its own config type, so the three load at different times: common
        // at startup, server per world, client only on the client.
        context.registerConfig(ModConfig.Type.COMMON, AGCommonConfig.SPEC);
        context.registerConfig(ModConfig.Type.SERVER, AGServerConfig.SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, AGClientConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(AGNetwork::register);
    }
}
