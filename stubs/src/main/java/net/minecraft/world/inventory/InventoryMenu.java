// Stand-in for Minecraft 1.21.1 (Mojang names): only the block atlas id is used.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public final class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

    private InventoryMenu() {}
}
