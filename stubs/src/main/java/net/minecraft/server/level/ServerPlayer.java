// Stand-in for Minecraft 1.21.1 (Mojang names): the integrated server's player. Opening a menu
// makes the server's menu, writes the extra data and sends both to the client, which builds its
// own menu and screen from them.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** The client this player plays on; client and server share one process here. */
    public final ClientPacketListener connection;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, ClientPacketListener connection) {
        super(level);
        this.connection = connection;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(level().registryAccess());
        extraDataWriter.accept(extraData);
        containerMenu = menu;
        connection.handleOpenScreen(containerCounter, menu.getType(), provider.getDisplayName(), extraData);
        return OptionalInt.of(containerCounter);
    }
}
