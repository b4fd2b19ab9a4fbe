// Stand-in for FML (NeoForge 21.1): the game's directories, set by the loader at start.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path;

    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
    }

    public Path get() {
        if (path == null) throw new IllegalStateException("FMLPaths not loaded yet");
        return path;
    }
}
