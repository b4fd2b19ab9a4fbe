/*
 * Keeps one settings object for the whole process, whose only value is the custom machine folder
 * path, and stores it as pretty-printed JSON in the game directory. get() loads it on first use
 * through reload(). reload() builds a fresh object, fills it from the file if it can, and only
 * then swaps it in. So a missing, empty or unreadable file leaves the default path in place.
 * save() writes the current value back to the same file, and resolveMachinesDir() turns the stored
 * string into an absolute path.
 */
package com.valnoro.kjsigrm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Persists simple per-install KJSIGRM settings (currently just the custom machine
 * folder path) to {@code <gameDir>/kjsigrm_settings.json}.
 */
public class KjsigrmSettings {
    /**
     * Relative to the game directory, and kept whenever the file is absent or has no machinePath
     * key.
     */
    public static final String DEFAULT_MACHINE_PATH = "kubejs/data/custommachinery/machine";

    private static final Path SETTINGS_FILE = FMLPaths.GAMEDIR.get().resolve("kjsigrm_settings.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static KjsigrmSettings instance;

    /** Custom machine folder path — relative paths resolve against the game directory. */
    public String machinePath = DEFAULT_MACHINE_PATH;

    public static KjsigrmSettings get() {
        if (instance == null) reload();
        return instance;
    }

    public static void reload() {
        KjsigrmSettings settings = new KjsigrmSettings();
        if (Files.exists(SETTINGS_FILE)) {
            try (Reader reader = Files.newBufferedReader(SETTINGS_FILE)) {
                JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                if (obj != null && obj.has("machinePath")) {
                    // getAsString throws if the value is not a JSON primitive; the catch below
                    // logs it and the default path stays.
                    settings.machinePath = obj.get("machinePath").getAsString();
                }
            } catch (Exception e) {
                KubeJSIGRM.LOGGER.warn("[KJSIGRM] Could not read settings: {}", e.getMessage());
            }
        }
        // Assigned even after a read failure, so get() will not try the file again until reload()
        // is called.
        instance = settings;
    }

    private KjsigrmSettings() {
    }

    public void save() {
        try (Writer writer = Files.newBufferedWriter(SETTINGS_FILE)) {
            JsonObject obj = new JsonObject();
            obj.addProperty("machinePath", machinePath);
            GSON.toJson(obj, writer);
            KubeJSIGRM.LOGGER.info("[KJSIGRM] Settings saved to {}", SETTINGS_FILE);
        } catch (Exception e) {
            KubeJSIGRM.LOGGER.warn("[KJSIGRM] Could not save settings: {}", e.getMessage());
        }
    }

    /** Resolve the configured machine folder to an absolute path. */
    public Path resolveMachinesDir() {
        Path path = Path.of(machinePath);
        // Example: the default value becomes the game directory plus
        // kubejs/data/custommachinery/machine, while an absolute path comes back unchanged.
        return path.isAbsolute() ? path : FMLPaths.GAMEDIR.get().resolve(path);
    }
}
