// Stand-in for Minecraft 1.21.1 (Mojang names): a kind of structure. The mod only reads the ids.
package net.minecraft.world.level.levelgen.structure;

public interface StructureType<S extends Structure> {
}
