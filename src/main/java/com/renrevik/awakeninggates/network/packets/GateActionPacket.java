/*
 * Sends one of four gate commands from client to server. There, perform maps the command to a
 * GateManager call and then resyncs the player's hunter data.
 */
package com.renrevik.awakeninggates.network.packets;

import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.world.GateManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client -> server request for gate commands. */
public record GateActionPacket(Action action) {

    public static void encode(GateActionPacket packet, FriendlyByteBuf buf) {
        buf.writeEnum(packet.action);
    }

    public static GateActionPacket decode(FriendlyByteBuf buf) {
        return new GateActionPacket(buf.readEnum(Action.class));
    }

    /**
     * The boolean returned by perform is not used here.
     */
    public static void handle(GateActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            perform(player, packet.action);
        });
        context.setPacketHandled(true);
    }

    /**
     * Returns whether the action had an effect. ENTER_OR_EXIT passes on enterGate's result, the
     * two spawn actions report whether the returned Optional held a gate, and STATUS always counts
     * as true.
     */
    public static boolean perform(ServerPlayer player, Action action) {
        boolean changed = switch (action) {
            case ENTER_OR_EXIT -> GateManager.enterGate(player);
            case STATUS -> {
                GateManager.sendGateStatus(player);
                yield true;
            }
            case START_JOB_CHANGE -> GateManager.spawnJobChangeGate(player).isPresent();
            case START_MONARCH_TRIAL -> GateManager.spawnMonarchTrialGate(player).isPresent();
        };
        // Runs after every action, successful or not, so the client receives the current profile
        // either way.
        HunterCapability.sync(player);
        return changed;
    }

    /**
     * Sent as an ordinal, so add new constants at the end. Each new constant needs a case above,
     * because the switch expression must be exhaustive.
     */
    public enum Action {
        ENTER_OR_EXIT,
        STATUS,
        START_JOB_CHANGE,
        START_MONARCH_TRIAL
    }
}
