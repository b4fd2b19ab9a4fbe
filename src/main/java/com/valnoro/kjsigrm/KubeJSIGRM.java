package com.valnoro.kjsigrm;

import com.valnoro.kjsigrm.network.OpenCobbleGenPayload;
import com.valnoro.kjsigrm.network.OpenSummoningAltarPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point, loaded on both dists. It registers the item, the menu types and the two
 * payloads that ask the server to open the Summoning Altar and CobbleGen Galore menus.
 */
@Mod("kjsigrm")
public class KubeJSIGRM {

    public static final Logger LOGGER = LoggerFactory.getLogger("kjsigrm");

    public KubeJSIGRM(IEventBus modEventBus) {
        ModItems.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        modEventBus.addListener(this::onRegisterPayloads);
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Both payloads go from the client to the server, which then opens the menu.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(OpenCobbleGenPayload.TYPE, OpenCobbleGenPayload.STREAM_CODEC,
                OpenCobbleGenPayload::handle);
        registrar.playToServer(OpenSummoningAltarPayload.TYPE, OpenSummoningAltarPayload.STREAM_CODEC,
                OpenSummoningAltarPayload::handle);
    }
}
