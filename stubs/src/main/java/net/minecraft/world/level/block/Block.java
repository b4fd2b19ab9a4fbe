// Stand-in for Minecraft 1.21.1 (Mojang names): a block type.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private final BlockState defaultState = new BlockState(this);
    private Item item;

    public BlockState defaultBlockState() { return defaultState; }

    /** Set by the block's BlockItem; a block without one gives air. */
    public void setItem(Item item) { this.item = item; }

    @Override public Item asItem() { return item != null ? item : Items.AIR; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
