package com.valnoro.kjsigrm.menu;

import com.valnoro.kjsigrm.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the CobbleGen Galore editor. The recipe lives in the screen, so the menu holds only the
 * 36 player inventory slots, where the screen draws them, for picking items up onto the cursor.
 */
public class CobbleGenMenu extends AbstractContainerMenu {

    public CobbleGenMenu(int containerId, Inventory playerInventory) {
        super(ModMenuTypes.COBBLE_GEN.get(), containerId);
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 34 + col * 18, 158 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            addSlot(new Slot(playerInventory, col, 34 + col * 18, 216));
        }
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
