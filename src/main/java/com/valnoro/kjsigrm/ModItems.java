/*
 * Registers the mod's single item, the recipe creator, in the kjsigrm namespace through a deferred
 * register. register must attach it to the mod event bus before the registry events fire.
 */
package com.valnoro.kjsigrm;

import com.valnoro.kjsigrm.item.RecipeCreatorItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "kjsigrm");

    public static final DeferredHolder<Item, RecipeCreatorItem> RECIPE_CREATOR =
            ITEMS.register("recipe_creator", RecipeCreatorItem::new);

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
