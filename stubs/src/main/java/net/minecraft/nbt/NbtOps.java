// Stand-in for Minecraft 1.21.1 (Mojang names): DynamicOps that build NBT.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override public Tag createString(String value) { return new StringTag(value); }

    @Override public Tag createInt(int value) { return new IntTag(value); }

    @Override public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }
}
