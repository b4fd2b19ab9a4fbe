/*
 * Registers the mod with JEI under a fixed plugin id and attaches one ghost-ingredient handler to
 * each of the mod's three drag-and-drop screens: the Recipe Creator, the summoning altar and the
 * cobble generator. JEI finds the class through its @JeiPlugin annotation and calls
 * registerGuiHandlers during setup.
 */
package com.valnoro.kjsigrm.jei;

import com.valnoro.kjsigrm.screen.CobbleGenScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorScreen;
import com.valnoro.kjsigrm.screen.SummoningAltarScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class KubeJSIGRMJeiPlugin implements IModPlugin {

    /**
     * The plugin id is "kjsigrm:jei_plugin"; JEI uses it to tell this plugin apart from the others
     * it loads.
     */
    private static final ResourceLocation PLUGIN_ID =
            ResourceLocation.fromNamespaceAndPath("kjsigrm", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() { return PLUGIN_ID; }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Ghost ingredient (drag-to-slot) handlers
        registration.addGhostIngredientHandler(RecipeCreatorScreen.class,     new ContainerSlotGhostIngredientHandler());
        registration.addGhostIngredientHandler(SummoningAltarScreen.class,    new SummoningAltarGhostIngredientHandler());
        registration.addGhostIngredientHandler(CobbleGenScreen.class,         new CobbleGenGhostIngredientHandler());
    }
}
