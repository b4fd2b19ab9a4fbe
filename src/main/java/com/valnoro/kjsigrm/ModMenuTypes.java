/*
 * Registers the three menu types in the kjsigrm namespace through a deferred register that
 * register attaches to the mod event bus. The client menu screen registration looks them up by
 * these holders.
 */
package com.valnoro.kjsigrm;

import com.valnoro.kjsigrm.menu.CobbleGenMenu;
import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.menu.SummoningAltarMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "kjsigrm");

    public static final DeferredHolder<MenuType<?>, MenuType<RecipeCreatorMenu>> RECIPE_CREATOR_MENU =
            MENU_TYPES.register("recipe_creator", () ->
                    IMenuTypeExtension.create(RecipeCreatorMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<SummoningAltarMenu>> SUMMONING_ALTAR =
            MENU_TYPES.register("summoning_altar", () ->
                    IMenuTypeExtension.create((id, inv, buf) -> new SummoningAltarMenu(id, inv)));

    public static final DeferredHolder<MenuType<?>, MenuType<CobbleGenMenu>> COBBLE_GEN =
            MENU_TYPES.register("cobble_gen", () ->
                    IMenuTypeExtension.create((id, inv, buf) -> new CobbleGenMenu(id, inv)));

    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
