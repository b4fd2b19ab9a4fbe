// Stand-in for NeoForge 21.1: sends payloads over the client's connection.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Unlike NeoForge's class, this one has no server-to-player sends, only sendToServer.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send serverbound payloads on the server");
        connection.send(payload);
        for (CustomPacketPayload p : payloads) connection.send(p);
    }
}
