/*
 * Defines an empty payload whose handler opens a SummoningAltarMenu for the player it came from.
 * Its unit codec sends no bytes and decodes every message to the same single instance, so only the
 * type id travels with it. On receipt, handle queues its work on the main thread, confirms the
 * context player is a server player, and opens a menu whose factory creates a fresh
 * SummoningAltarMenu per container id, titled with a fixed literal string.
 */
package com.valnoro.kjsigrm.network;

import com.valnoro.kjsigrm.menu.SummoningAltarMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenSummoningAltarPayload() implements CustomPacketPayload {

    /**
     * With nothing in the body, this id alone distinguishes the payload from every other.
     */
    public static final CustomPacketPayload.Type<OpenSummoningAltarPayload> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("kjsigrm", "open_summoning_altar")
        );

    public static final StreamCodec<ByteBuf, OpenSummoningAltarPayload> STREAM_CODEC =
        StreamCodec.unit(new OpenSummoningAltarPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final OpenSummoningAltarPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer gets a menu; any other context player is passed over silently.
            if (ctx.player() instanceof ServerPlayer sp) {
                sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new SummoningAltarMenu(id, inv),
                    Component.literal("Summoning Altar")
                ));
            }
        });
    }
}
