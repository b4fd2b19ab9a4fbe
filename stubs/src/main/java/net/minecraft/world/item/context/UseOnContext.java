// Stand-in for Minecraft 1.21.1 (Mojang names): a right-click of an item on a block.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;

    /**
     * Takes a bare position, while Minecraft's takes a hit result that also gives the clicked face
     * and hit point.
     */
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    @Nullable public Player getPlayer() { return player; }
    public BlockPos getClickedPos() { return pos; }
}
