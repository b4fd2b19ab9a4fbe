package com.valnoro.kjsigrm.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Configuration slot of RecipeCreatorMenu. It shows a ghost copy of an item, which the menu sets
 * directly; normal clicks can neither take it out as a real item nor place one in.
 */
public class GhostSlot extends Slot {

    public GhostSlot(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
