/*
 * Defines a payload with no fields whose handler opens a CobbleGenMenu for the player who sent it.
 * The unit codec writes no bytes and always decodes to one shared instance, so the type id alone
 * identifies the message. handle queues its work on the main thread, checks that the context
 * player is a server player, and opens a menu whose factory builds a new CobbleGenMenu for each
 * container id, under a fixed literal title.
 */
package com.valnoro.kjsigrm.network;

import com.valnoro.kjsigrm.menu.CobbleGenMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenCobbleGenPayload() implements CustomPacketPayload {

    /**
     * Because the body is empty, this id is the only thing that tells this payload apart from
     * others.
     */
    public static final CustomPacketPayload.Type<OpenCobbleGenPayload> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("kjsigrm", "open_cobble_gen")
        );

    public static final StreamCodec<ByteBuf, OpenCobbleGenPayload> STREAM_CODEC =
        StreamCodec.unit(new OpenCobbleGenPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final OpenCobbleGenPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A context player that is not a ServerPlayer is ignored and no menu opens.
            if (ctx.player() instanceof ServerPlayer sp) {
                sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new CobbleGenMenu(id, inv),
                    Component.literal("CobbleGen Galore")
                ));
            }
        });
    }
}
