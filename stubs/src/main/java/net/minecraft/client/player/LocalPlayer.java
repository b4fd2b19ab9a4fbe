// Stand-in for Minecraft 1.21.1 (Mojang names): the client's player. Closing its menu tells the
// server, as the game's container-close packet does.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) connection.sendContainerClose();
    }
}
