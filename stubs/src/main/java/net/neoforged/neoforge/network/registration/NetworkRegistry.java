// Stand-in for NeoForge 21.1: the registered serverbound payloads. A payload sent to the server
// is written with its codec, read back, and handed to its handler with the sending player.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        // The version is kept in the record but never read here, while NeoForge compares payload
        // versions with the connecting client.
        if (SERVERBOUND.putIfAbsent(type.id(), new Registration<>(codec, handler, version)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    public static Set<ResourceLocation> serverboundPayloads() { return SERVERBOUND.keySet(); }

    public static void handleServerbound(CustomPacketPayload payload, ServerPlayer player) {
        Registration<?> registration = SERVERBOUND.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        deliver(registration, payload, player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload, ServerPlayer player) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(player.level().registryAccess());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new IPayloadContext() {
            // Runs the task at once on the calling thread and returns an already completed future,
            // unlike NeoForge, which queues the task for the main thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }

            @Override public ServerPlayer player() { return player; }
        });
    }
}
