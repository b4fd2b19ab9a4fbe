// Stand-in for Minecraft 1.21.1 (Mojang names): an entry of the world's Structure registry. The mod only
// reads the ids, so the entry carries nothing.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
