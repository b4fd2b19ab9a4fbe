package com.valnoro.kjsigrm.data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Scans for dynamic Minecraft registry IDs (biomes, dimensions) at runtime.
 * <p>
 * Layers three lookup strategies so IDs from mods, datapacks and custom
 * packs are discovered without relying on a hand-curated list:
 * <ol>
 *   <li><b>Client connection</b> — {@code getConnection().registryAccess()}
 *       populated by the server.</li>
 *   <li><b>Client world</b> — {@code Minecraft.level.registryAccess()}.</li>
 *   <li><b>Data directories</b> — walks the KubeJS data dir, the game's
 *       data dir, world datapacks and resource packs on disk.</li>
 * </ol>
 * Safe to call at any time: for dimensions, the vanilla dimensions are
 * always included.
 */
public class IdScanner {

    // ── Public API ────────────────────────────────────────────────────────────

    /** All biome IDs from the client registry and the scanned data directories. */
    public static List<String> allBiomeIds() {
        // The TreeSet drops duplicates across all strategies and returns the ids sorted.
        TreeSet<String> ids = new TreeSet<>();
        registryLookup(ids, Registries.BIOME);
        scanDataDirs(ids, "worldgen/biome");
        return new ArrayList<>(ids);
    }

    /** All dimension IDs from the client registry and the scanned data directories. */
    public static List<String> allDimensionIds() {
        TreeSet<String> ids = new TreeSet<>();
        // Vanilla defaults — always included.
        ids.add("minecraft:overworld");
        ids.add("minecraft:the_nether");
        ids.add("minecraft:the_end");
        registryLookup(ids, Registries.LEVEL_STEM);
        scanDataDirs(ids, "dimension");
        return new ArrayList<>(ids);
    }

    // ── Lookup strategies ─────────────────────────────────────────────────────

    /**
     * Strategy 1 + 2: ask the client registry-access for this registry type.
     * Works when a world / connection is active. Returns silently (no-op) if
     * the registry can't be read — strategy 3 will cover that case.
     */
    private static <T> void registryLookup(Set<String> out, ResourceKey<Registry<T>> regKey) {
        Minecraft mc = Minecraft.getInstance();
        // With no client instance, only the disk scan contributes ids.
        if (mc == null) return;

        // Strategy 1 — connection / server-provided registries
        if (mc.getConnection() != null) {
            // Failures are swallowed so the disk scan still runs.
            try {
                mc.getConnection().registryAccess()
                        .lookup(regKey)
                        .ifPresent(reg -> reg.listElementIds()
                                .map(k -> k.location().toString())
                                .forEach(out::add));
                // For dimensions the set already holds the three vanilla ids, so the connection
                // must add something new before the world registry is skipped. For biomes it must
                // supply more than three ids.
                if (out.size() > 3) return; // got real data, done
            } catch (Exception ignored) {}
        }

        // Strategy 2 — client-world registries
        if (mc.level != null) {
            try {
                mc.level.registryAccess()
                        .lookup(regKey)
                        .ifPresent(reg -> reg.listElementIds()
                                .map(k -> k.location().toString())
                                .forEach(out::add));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Strategy 3: scan physical data directories.
     *
     * <p>Covers these sources in a single pass:
     * <ul>
     *   <li>KubeJS data: {@code kubejs/data/{ns}/{category}/*.json}</li>
     *   <li>Game data dir: {@code data/{ns}/{category}/*.json}</li>
     *   <li>World datapacks: {@code saves/{world}/datapacks/{pack}/data/{ns}/{category}/*.json}</li>
     *   <li>Resource packs: {@code resourcepacks/{pack}/data/{ns}/{category}/*.json}</li>
     * </ul>
     *
     * @param category  sub-directory under {@code data/{ns}/} to walk
     *                  (e.g. {@code "worldgen/biome"}, {@code "dimension"})
     */
    private static void scanDataDirs(Set<String> out, String category) {
        Path gameDir = FMLPaths.GAMEDIR.get();

        // KubeJS data directory.
        scanNamespaceRoot(out, gameDir.resolve("kubejs").resolve("data"), category);

        // Plain data/ directory in the game folder.
        scanNamespaceRoot(out, gameDir.resolve("data"), category);

        // World datapacks — walk every save folder.
        Path savesDir = gameDir.resolve("saves");
        if (Files.isDirectory(savesDir)) {
            // A world with no datapacks folder is passed over, because forEachDir returns early on
            // a missing directory.
            forEachDir(savesDir, worldDir ->
                    forEachDir(worldDir.resolve("datapacks"), packDir ->
                            scanNamespaceRoot(out, packDir.resolve("data"), category)));
        }

        // Resource packs directly on disk.
        Path rpDir = gameDir.resolve("resourcepacks");
        if (Files.isDirectory(rpDir)) {
            forEachDir(rpDir, packDir ->
                    scanNamespaceRoot(out, packDir.resolve("data"), category));
        }
    }

    /** Walk every {@code .json} file under {@code dataRoot/{namespace}/{category}} and collect IDs. */
    private static void scanNamespaceRoot(Set<String> out, Path dataRoot, String category) {
        if (!Files.isDirectory(dataRoot)) return;
        forEachDir(dataRoot, nsDir -> {
            // The namespace is the directory name exactly as it appears on disk.
            String namespace = nsDir.getFileName().toString();
            Path catDir = nsDir.resolve(category);
            if (!Files.isDirectory(catDir)) return;
            // An IOException partway through drops only the remaining files of this namespace.
            try (Stream<Path> walk = Files.walk(catDir)) {
                walk.filter(p -> p.toString().endsWith(".json"))
                        .forEach(p -> {
                            // Subdirectories become path segments. For example,
                            // mymod/worldgen/biome/cave/deep.json gives "mymod:cave/deep", and
                            // Windows separators become '/'.
                            String rel = catDir.relativize(p).toString()
                                    .replace(".json", "")
                                    .replace(File.separatorChar, '/');
                            out.add(namespace + ":" + rel);
                        });
            } catch (IOException ignored) {}
        });
    }

    /** Iterate direct children of {@code parent} that are directories, calling {@code action}. */
    private static void forEachDir(Path parent, Consumer<Path> action) {
        if (!Files.isDirectory(parent)) return;
        try (Stream<Path> entries = Files.list(parent)) {
            // Only directories are passed on, so zipped packs and datapacks are not scanned.
            entries.filter(Files::isDirectory).forEach(action);
        } catch (IOException ignored) {}
    }
}
