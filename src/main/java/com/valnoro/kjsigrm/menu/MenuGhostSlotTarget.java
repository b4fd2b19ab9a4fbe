/*
 * Contract a menu exposes so its ghost slots can be counted, read and replaced by index.
 */
package com.valnoro.kjsigrm.menu;

import net.minecraft.world.item.ItemStack;

public interface MenuGhostSlotTarget {
    int getGhostSlotCount();
    ItemStack getGhostItem(int index);
    void setGhostItem(int index, ItemStack stack);
}
