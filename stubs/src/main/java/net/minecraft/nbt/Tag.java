// Stand-in for Minecraft 1.21.1 (Mojang names): an NBT value; toString gives its SNBT text.
package net.minecraft.nbt;

public interface Tag {
}
