// Stand-in for Minecraft 1.21.1 (Mojang names): the outcome of a use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
