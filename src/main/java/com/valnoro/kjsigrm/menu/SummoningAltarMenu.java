package com.valnoro.kjsigrm.menu;

import com.valnoro.kjsigrm.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the Summoning Altar editor. The recipe lives in the screen, so the menu holds only the 36 player
 * inventory slots, where the screen draws them, for picking items up onto the cursor.
 */
public class SummoningAltarMenu extends AbstractContainerMenu {

    public SummoningAltarMenu(int containerId, Inventory playerInventory) {
        super(ModMenuTypes.SUMMONING_ALTAR.get(), containerId);
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 148 + col * 18, 224 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            addSlot(new Slot(playerInventory, col, 148 + col * 18, 282));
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
