package com.valnoro.kjsigrm;

import host.GameHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

/**
 * The one game all tests play in, started through the host in a fresh game directory. Each test
 * starts with no screen open and an empty inventory.
 */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    private static GameHost host;

    private TestGame() {}

    public static synchronized GameHost host() {
        try {
            if (host == null) {
                deleteTree(GAME_DIR);
                host = GameHost.boot(GAME_DIR);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        host.minecraft().setScreen(null);
        for (var player : java.util.List.of(host.player(), host.serverPlayer())) {
            player.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
            player.closeContainer();
        }
        return host;
    }

    /** A file under the game directory, read as text; "" when it does not exist. */
    public static String read(String relative) {
        try {
            Path p = GAME_DIR.resolve(relative);
            return Files.exists(p) ? Files.readString(p) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
