/*
 * Checks what loading the mod leaves in a booted game: the registered item, menus, serverbound
 * payloads, key binding, screen factories, config screen and ghost handlers. It then checks when
 * the K key opens the hub.
 */
package com.valnoro.kjsigrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.item.RecipeCreatorItem;
import com.valnoro.kjsigrm.screen.CobbleGenScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorScreen;
import com.valnoro.kjsigrm.screen.SummoningAltarScreen;

import host.GameHost;

import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class ModLoadingTest {

    /**
     * Builds ids in the mod's kjsigrm namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("kjsigrm", path);
    }

    @Test
    void loadingRegistersEverythingTheModOffers() {
        GameHost host = TestGame.host();

        assertInstanceOf(RecipeCreatorItem.class, BuiltInRegistries.ITEM.get(id("recipe_creator")));
        for (String menu : new String[]{"recipe_creator", "summoning_altar", "cobble_gen"}) {
            assertTrue(BuiltInRegistries.MENU.containsKey(id(menu)), menu);
        }
        // The two payloads that KubeJSIGRM registers with playToServer must appear among the
        // serverbound ones.
        assertTrue(NetworkRegistry.serverboundPayloads().containsAll(Set.of(id("open_cobble_gen"), id("open_summoning_altar"))));
        assertTrue(host.minecraft().options.keyMappings.contains(ModKeyBindings.OPEN_RECIPE_CREATOR));
        assertTrue(MenuScreens.getScreenFactory(ModMenuTypes.RECIPE_CREATOR_MENU.get()).isPresent());
        assertTrue(MenuScreens.getScreenFactory(ModMenuTypes.SUMMONING_ALTAR.get()).isPresent());
        assertTrue(MenuScreens.getScreenFactory(ModMenuTypes.COBBLE_GEN.get()).isPresent());
        assertTrue(host.loader().mods().get("kjsigrm").getCustomExtension(IConfigScreenFactory.class).isPresent());
        // This is a set equality, so a ghost handler for any other screen class fails the test
        // just as a missing one does.
        assertEquals(Set.of(RecipeCreatorScreen.class, SummoningAltarScreen.class, CobbleGenScreen.class),
                host.loader().ghostHandlers().keySet());
    }

    @Test
    void keyKOpensTheHubOnlyInAWorldWithNoScreenOpen() {
        GameHost host = TestGame.host();
        var mc = host.minecraft();

        host.run("key K");
        var hub = assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        String shown = host.run("screen");
        // The hub's listing is checked for every category label and every Minecraft recipe button
        // label.
        for (String label : new String[]{"Minecraft", "Custom Machinery", "Summoning Altar", "CobbleGen Galore",
                "Shaped", "Shapeless", "Smelting", "Smoking", "Blasting", "Stonecutting", "Smithing"}) {
            assertTrue(shown.contains(label), label);
        }

        host.run("key K");
        assertSame(hub, host.screen(), "K with a screen open changes nothing");

        // The screen is closed first, so that only the missing player keeps K from opening the
        // hub.
        mc.setScreen(null);
        var player = mc.player;
        mc.player = null;
        try {
            host.run("key K");
            assertNull(host.screen(), "K outside a world opens nothing");
        } finally {
            mc.player = player;
            // Restores the player even if the assertion fails. It also consumes any click left on
            // the binding so that it cannot open a screen in a later test.
            ModKeyBindings.OPEN_RECIPE_CREATOR.consumeClick();
        }
    }
}
