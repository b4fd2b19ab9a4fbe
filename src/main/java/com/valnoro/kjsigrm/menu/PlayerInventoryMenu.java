package com.valnoro.kjsigrm.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of an editor whose recipe lives in the screen. It holds only the 36 player inventory
 * slots, where the screen draws them (main rows from invY, hotbar 58 below), for picking items up
 * onto the cursor.
 */
public abstract class PlayerInventoryMenu extends AbstractContainerMenu {

    protected PlayerInventoryMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                                  int invX, int invY) {
        super(type, containerId);
        RecipeCreatorMenu.addPlayerInventory(this::addSlot, playerInventory, invX, invY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
