package com.valnoro.kjsigrm.menu;

import com.valnoro.kjsigrm.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;

/**
 * Menu of the Summoning Altar editor: the player's inventory, drawn at (148, 224).
 */
public class SummoningAltarMenu extends PlayerInventoryMenu {

    public SummoningAltarMenu(int containerId, Inventory playerInventory) {
        super(ModMenuTypes.SUMMONING_ALTAR.get(), containerId, playerInventory, 148, 224);
    }
}
