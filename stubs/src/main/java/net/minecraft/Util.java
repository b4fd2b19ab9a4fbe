// Stand-in for Minecraft 1.21.1 (Mojang names): the platform, which is asked to open files. With
// no desktop here, it prints what it would open.
package net.minecraft;

import java.io.File;

public final class Util {
    private Util() {}

    public static OS getPlatform() { return OS.LINUX; }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        public void openFile(File file) {
            System.out.println("Opening " + file.getAbsolutePath());
        }
    }
}
