// Stand-in for Minecraft 1.21.1 (Mojang names): a block with its properties (none here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public Block getBlock() { return block; }
}
