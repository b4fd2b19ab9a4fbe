// Stand-in for Minecraft 1.21.1 (Mojang names): the integrated server's level.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(RegistryAccess registryAccess) {
        super(false, registryAccess);
    }
}
