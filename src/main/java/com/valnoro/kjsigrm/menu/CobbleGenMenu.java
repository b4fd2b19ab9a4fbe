package com.valnoro.kjsigrm.menu;

import com.valnoro.kjsigrm.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;

/**
 * Menu of the CobbleGen Galore editor: the player's inventory, drawn at (34, 158).
 */
public class CobbleGenMenu extends PlayerInventoryMenu {

    public CobbleGenMenu(int containerId, Inventory playerInventory) {
        super(ModMenuTypes.COBBLE_GEN.get(), containerId, playerInventory, 34, 158);
    }
}
