// Stand-in for NeoForge 21.1: what a payload handler gets besides the payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the main thread of the side that received the payload. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The player the payload came from (on the server) or the client's player. */
    Player player();
}
