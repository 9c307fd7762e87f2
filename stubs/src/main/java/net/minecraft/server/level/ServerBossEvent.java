// Stand-in for the game's ServerBossEvent: a boss bar shown to a set of players.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    /**
     * In this stub the darken, music and fog flags are dropped, unlike the game, which stores each
     * flag and sends it to the bar's viewers.
     */
    public void setDarkenScreen(boolean darken) {
    }

    public void setPlayBossMusic(boolean music) {
    }

    public void setCreateWorldFog(boolean fog) {
    }

    public Collection<ServerPlayer> getPlayers() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.bossBars.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.bossBars.remove(this);
    }

    public void removeAllPlayers() {
        Set.copyOf(players).forEach(this::removePlayer);
    }

    @Override
    public String toString() {
        return name.getString() + " " + Math.round(progress * 100) + "%";
    }
}
