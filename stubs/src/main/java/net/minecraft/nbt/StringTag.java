// Stand-in for Minecraft 1.21.1 (Mojang names): an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public String toString() {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
