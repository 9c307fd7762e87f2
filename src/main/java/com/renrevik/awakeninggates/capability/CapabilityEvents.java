/*
 * Keeps hunter data attached to every player and in step with that player's client. Each Player
 * entity gets a fresh HunterProvider when it is built, and on clone the old entity's data is
 * copied into the new one. After login, respawn and dimension change the server pushes the current
 * profile through HunterCapability.sync. The listeners are found on the Forge event bus by
 * annotation, with no explicit registration.
 */
package com.renrevik.awakeninggates.capability;

import com.renrevik.awakeninggates.AwakeningGates;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID)
public final class CapabilityEvents {
    private static final ResourceLocation HUNTER_DATA_ID = ResourceLocation.fromNamespaceAndPath(AwakeningGates.MOD_ID, "hunter_data");

    private CapabilityEvents() {
    }

    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<?> event) {
        // This event fires for every entity on both sides; only players get the data.
        if (event.getObject() instanceof Player) {
            HunterProvider provider = new HunterProvider();
            event.addCapability(HUNTER_DATA_ID, provider);
            // Registers provider::invalidate to run when the entity's capabilities are
            // invalidated.
            event.addListener(provider::invalidate);
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // The original's capabilities are already invalidated here, so they are revived for the
        // copy and invalidated again afterwards; without reviveCaps getOptional on the original
        // would find nothing and the new player would start blank.
        event.getOriginal().reviveCaps();
        HunterCapability.getOptional(event.getOriginal()).ifPresent(oldData ->
            HunterCapability.getOptional(event.getEntity()).ifPresent(newData -> newData.copyFrom(oldData))
        );
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The profile is prepared with the player's UUID before the first sync, so the packet
            // is built from the prepared profile.
            HunterCapability.getOptional(player).ifPresent(data -> data.getProfile().ensurePlayer(player.getUUID()));
            HunterCapability.sync(player);
        }
    }

    @SubscribeEvent
    public static void respawned(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Respawn and dimension change both end with a sync so the client view is refreshed
            // after the player entity changes.
            HunterCapability.sync(player);
        }
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HunterCapability.sync(player);
        }
    }
}
