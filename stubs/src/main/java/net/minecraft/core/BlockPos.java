// Stand-in for Minecraft 1.21.1 (Mojang names): a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
