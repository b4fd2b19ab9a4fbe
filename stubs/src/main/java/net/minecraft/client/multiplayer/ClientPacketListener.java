// Stand-in for Minecraft 1.21.1 (Mojang names): the client's end of the connection to its
// integrated server, which runs in the same process here.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final RegistryAccess registryAccess;
    @Nullable private ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.registryAccess = registryAccess;
    }

    /** The server's player on the other end. */
    public void setServerPlayer(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** From the server: open the menu's screen. */
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData) {
        MenuScreens.create(type, minecraft, containerId, title, extraData);
    }

    /** To the server: the client closed its menu, so the server's player closes its own. */
    public void sendContainerClose() {
        if (serverPlayer != null) serverPlayer.closeContainer();
    }

    /** To the server. */
    public void send(CustomPacketPayload payload) {
        if (serverPlayer == null) throw new IllegalStateException("Not connected to a server");
        NetworkRegistry.handleServerbound(payload, serverPlayer);
    }
}
