// Stand-in for Minecraft 1.21.1 (Mojang names): what Player.openMenu opens.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
