/*
 * Client-only mod entry point that connects the configuration screen, the recipe-creator key and
 * the menu screens to NeoForge. The constructor registers a configuration screen factory. It then
 * subscribes two handlers on the mod event bus and one key-press handler on the game event bus.
 * The mod-bus handlers register the key mapping and bind each of the three menu types to its
 * screen class.
 */
package com.valnoro.kjsigrm;

import com.valnoro.kjsigrm.screen.CobbleGenScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorScreen;
import com.valnoro.kjsigrm.screen.SummoningAltarScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "kjsigrm", dist = Dist.CLIENT)
public class KubeJSIGRMClient {

    public KubeJSIGRMClient(ModContainer container, IEventBus modEventBus) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(this::onRegisterKeyMappings);
        modEventBus.addListener(this::onRegisterMenuScreens);
        NeoForge.EVENT_BUS.addListener(this::onKeyInput);
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ModKeyBindings.OPEN_RECIPE_CREATOR);
    }

    private void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.RECIPE_CREATOR_MENU.get(), RecipeCreatorScreen::new);
        event.register(ModMenuTypes.SUMMONING_ALTAR.get(),
                (menu, inv, title) -> new SummoningAltarScreen(menu, inv, title));
        event.register(ModMenuTypes.COBBLE_GEN.get(),
                (menu, inv, title) -> new CobbleGenScreen(menu, inv, title));
    }

    private void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // Returns when no player is in a world or any screen is already open, so the key does
        // nothing inside menus or on the title screen.
        if (mc.player == null || mc.screen != null) return;

        // consumeClick reports one queued press of the key at a time.
        if (ModKeyBindings.OPEN_RECIPE_CREATOR.consumeClick()) {
            // The screen change runs on the client's main thread through execute.
            mc.execute(() -> mc.setScreen(new RecipeCreatorHubScreen()));
        }
    }
}
