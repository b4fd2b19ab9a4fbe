// Stand-in for Minecraft 1.21.1 (Mojang names): an NBT int.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override public String toString() { return String.valueOf(value); }
}
