// Stand-in for Minecraft 1.21.1 (Mojang names): an entry of the server's LevelStem (dimension)
// registry, which the client is not sent. The mod only reads the ids, so the entry carries nothing.
package net.minecraft.world.level.dimension;

public class LevelStem {
}
