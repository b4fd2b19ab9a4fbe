/*
 * Stores custom-machinery recipes per machine in two files: a JSON list under the game directory's
 * kjsigrm/recipes and a KubeJS script under kubejs/server_scripts/kjsigrm, both named from the
 * machine id. save, update and delete rewrite the JSON list first and then patch the script,
 * finding each recipe's block by a marker comment that carries its id. rename changes only the
 * JSON, and regenerateJS rebuilds the whole script from the JSON. loadJson throws
 * IllegalStateException for an unreadable sidecar. load, delete and regenerateJS catch it; save,
 * update and rename let it propagate before either file is written.
 */
package com.valnoro.kjsigrm.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valnoro.kjsigrm.KubeJSIGRM;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

public class RecipeStore {

    /**
     * Start of each block's header line; the full header is this prefix, the id, "]", a space and
     * the label, and findBlockBounds searches for prefix + id + "]" so that id "ab" never matches
     * a block for "abc".
     */
    private static final String ID_PREFIX = "// [KJSIGRM:id=";

    /**
     * Pretty printing keeps the JSON sidecar readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both directories are resolved once, when the class loads, from the game directory.
     */
    private static final Path RECIPES_DIR =
            FMLPaths.GAMEDIR.get().resolve("kjsigrm/recipes");
    private static final Path SCRIPTS_DIR =
            FMLPaths.GAMEDIR.get().resolve("kubejs/server_scripts/kjsigrm");

    /**
     * The id from SavedRecipe.from is always replaced with a fresh UUID, so save adds a new entry
     * even when data.recipeId is set. listSize only feeds the fallback label, e.g. 2 stored
     * recipes give "Recipe 3". A failed JSON write is only logged, so the script append still
     * runs.
     */
    public static String save(RecipeData data) {
        List<SavedRecipe> list = loadJson(data.machineId);
        SavedRecipe sr = SavedRecipe.from(data, list.size());
        sr.id = UUID.randomUUID().toString();
        // Label was already auto-set from the output item in SavedRecipe.from()
        list.add(sr);
        writeJson(data.machineId, list);
        appendToJS(data.machineId, sr.id, sr.label, data);
        KubeJSIGRM.LOGGER.info("[KJSIGRM] Saved new recipe \"{}\" ({}) for {}", sr.label, sr.id, data.machineId);
        return sr.id;
    }

    /**
     * Matches on data.recipeId, or on a fresh UUID when it is blank, which therefore never
     * matches. A matched entry is replaced in place. An unmatched one is appended, and its script
     * block is then appended too, because replaceInJS finds no marker.
     */
    public static String update(RecipeData data) {
        List<SavedRecipe> list = loadJson(data.machineId);
        SavedRecipe updated = SavedRecipe.from(data, list.size());
        if (updated.id.isBlank()) updated.id = UUID.randomUUID().toString();
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(updated.id)) {
                // Preserve the existing label — only replace the recipe body.
                updated.label = list.get(i).label;
                list.set(i, updated);
                found = true;
                break;
            }
        }
        if (!found) {
            // Covers a blank label left by from(), e.g. when the first output entry has a blank
            // item id; with 4 stored recipes it becomes "Recipe 5".
            if (updated.label.isBlank()) updated.label = "Recipe " + (list.size() + 1);
            list.add(updated);
        }
        writeJson(data.machineId, list);
        // The label written here is the stored one, so a label changed by rename reaches the
        // script's header line on the next update.
        replaceInJS(data.machineId, updated.id, updated.label, data);
        KubeJSIGRM.LOGGER.info("[KJSIGRM] Updated recipe {} for {}", updated.id, data.machineId);
        return updated.id;
    }

    /**
     * If the sidecar cannot be read, returns before writing either file. removeIf drops every
     * entry with this id. The JSON is rewritten even when nothing matched, and only the first
     * script block with this id is removed.
     */
    public static void delete(String recipeId, String machineId) {
        List<SavedRecipe> list;
        try {
            list = loadJson(machineId);
        } catch (IllegalStateException e) {
            return; // an unreadable sidecar is left as it is
        }
        list.removeIf(sr -> sr.id.equals(recipeId));
        writeJson(machineId, list);
        removeFromJS(machineId, recipeId);
        KubeJSIGRM.LOGGER.info("[KJSIGRM] Deleted recipe {} from {}", recipeId, machineId);
    }

    /** An unreadable sidecar lists as empty; it stays on disk as it is. */
    public static List<SavedRecipe> load(String machineId) {
        try {
            return loadJson(machineId);
        } catch (IllegalStateException e) {
            return new ArrayList<>();
        }
    }

    /**
     * An unknown id leaves the list unchanged, but it is still rewritten. The script's header
     * keeps the old label until update or regenerateJS writes the block again.
     */
    public static void rename(String recipeId, String machineId, String newLabel) {
        List<SavedRecipe> list = loadJson(machineId);
        for (SavedRecipe sr : list) {
            if (sr.id.equals(recipeId)) { sr.label = newLabel; break; }
        }
        writeJson(machineId, list);
        // JS file is left unchanged — only the JSON sidecar is updated.
    }

    /**
     * Truncates and rewrites the whole script from the JSON list, so anything else in the file is
     * lost. Returns the recipe count, or -1 if reading or writing fails.
     */
    public static int regenerateJS(String machineId) {
        try {
            List<SavedRecipe> list = loadJson(machineId);
            Files.createDirectories(SCRIPTS_DIR);
            Path p = jsPath(machineId);
            StringBuilder sb = new StringBuilder();
            for (SavedRecipe sr : list) {
                // Each advanced block goes through ensureNonNull before it is converted and
                // written into a snippet.
                if (sr.advanced != null) sr.advanced.ensureNonNull();
                RecipeData data = sr.toRecipeData();
                sb.append(buildMarkedSnippet(sr.id, sr.label, data)).append("\n");
            }
            // With an empty list this leaves an empty script file rather than deleting it.
            Files.writeString(p, sb.toString(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            KubeJSIGRM.LOGGER.info("[KJSIGRM] Regenerated JS for {} ({} recipes)", machineId, list.size());
            return list.size();
        } catch (IOException | IllegalStateException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to regenerate JS for {}", machineId, e);
            return -1;
        }
    }

    /**
     * Each snippet ends in a newline, so a later append starts its marker on a fresh line. An I/O
     * failure is only logged, so the script can fall behind the JSON list.
     */
    private static void appendToJS(String machineId, String id, String label, RecipeData data) {
        try {
            Files.createDirectories(SCRIPTS_DIR);
            Path p = jsPath(machineId);
            String snippet = buildMarkedSnippet(id, label, data);
            Files.writeString(p, snippet, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to append recipe to JS for {}", machineId, e);
        }
    }

    private static void replaceInJS(String machineId, String id, String label, RecipeData data) {
        try {
            Path p = jsPath(machineId);
            // A missing file or missing block falls back to appending, so update also works for
            // recipes whose block was never written.
            if (!Files.exists(p)) { appendToJS(machineId, id, label, data); return; }
            String content = Files.readString(p, StandardCharsets.UTF_8);
            int[] bounds = findBlockBounds(content, id);
            if (bounds == null) { appendToJS(machineId, id, label, data); return; }
            String newBlock = buildMarkedSnippet(id, label, data);
            // Splices the new block into the range [start, end) that findBlockBounds returns, so
            // text before and after that range is kept.
            String newContent = content.substring(0, bounds[0]) + newBlock + content.substring(bounds[1]);
            // No CREATE option is needed, because the file was read just above.
            Files.writeString(p, newContent, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to replace recipe {} in JS for {}", id, machineId, e);
        }
    }

    private static void removeFromJS(String machineId, String recipeId) {
        try {
            Path p = jsPath(machineId);
            if (!Files.exists(p)) return;
            String content = Files.readString(p, StandardCharsets.UTF_8);
            int[] bounds = findBlockBounds(content, recipeId);
            if (bounds == null) {
                KubeJSIGRM.LOGGER.warn("[KJSIGRM] Block {} not found in JS for {} — nothing removed",
                        recipeId, machineId);
                return;
            }
            String newContent = content.substring(0, bounds[0]) + content.substring(bounds[1]);
            Files.writeString(p, newContent, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to remove recipe {} from JS for {}",
                    recipeId, machineId, e);
        }
    }

    /**
     * Returns {start, end} of the block, or null when the marker is absent. start is the beginning
     * of the marker's line; if the marker is at index 0, lastIndexOf(..., -1) gives -1 and start
     * is 0. end is the beginning of the line that holds the next marker of any id, or the end of
     * content. Example: "x\n// [KJSIGRM:id=a] L\nbody\n// [KJSIGRM:id=b] M\n" gives start 2 and
     * end at the "/" of the b marker.
     */
    private static int[] findBlockBounds(String content, String id) {
        String needle = ID_PREFIX + singleLine(id) + "]";
        int markerPos = content.indexOf(needle);
        if (markerPos == -1) return null;
        int lineStart = content.lastIndexOf('\n', markerPos - 1) + 1;
        int nextMarker = content.indexOf(ID_PREFIX, markerPos + needle.length());
        int blockEnd;
        if (nextMarker == -1) {
            blockEnd = content.length();
        } else {
            blockEnd = content.lastIndexOf('\n', nextMarker - 1) + 1;
        }
        return new int[]{lineStart, blockEnd};
    }

    /**
     * Header line, builder snippet, then a newline. Running id and label through singleLine keeps
     * the header on one line, so the marker stays intact and the label cannot spill into script
     * code.
     */
    private static String buildMarkedSnippet(String id, String label, RecipeData data) {
        return ID_PREFIX + singleLine(id) + "] " + singleLine(label) + "\n"
                + KubeJSRecipeWriter.buildCMSnippet(data) + "\n";
    }

    /**
     * Null becomes "", and CR, LF, U+2028 and U+2029 each become a space.
     */
    private static String singleLine(String text) {
        if (text == null) return "";
        return text.replace('\r', ' ').replace('\n', ' ')
                .replace('\u2028', ' ').replace('\u2029', ' ');
    }

    private static Path jsonPath(String machineId) {
        return RECIPES_DIR.resolve(safeName(machineId) + ".json");
    }

    private static Path jsPath(String machineId) {
        return SCRIPTS_DIR.resolve(safeName(machineId) + ".js");
    }

    /**
     * Only the part after the first colon is kept, so machines that differ only in namespace share
     * files. Example: "mod:a/b c" becomes "cm_a_b_c".
     */
    private static String safeName(String machineId) {
        // Strip namespace prefix — "kubejs2:vat" → "vat"
        String name = machineId.contains(":") ? machineId.substring(machineId.indexOf(':') + 1) : machineId;
        return "cm_" + name.replace("/", "_").replace("\\", "_").replace(" ", "_");
    }

    /**
     * A missing file gives an empty list, and Gson returns null for empty text. An unreadable or
     * unparsable file throws IllegalStateException, so that no caller writes a list over it.
     */
    private static List<SavedRecipe> loadJson(String machineId) {
        Path p = jsonPath(machineId);
        if (!Files.exists(p)) return new ArrayList<>();
        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds SavedRecipe
            // elements instead of maps.
            Type type = new TypeToken<List<SavedRecipe>>(){}.getType();
            List<SavedRecipe> list = GSON.fromJson(json, type);
            return list != null ? list : new ArrayList<>();
        } catch (IOException | JsonParseException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to load JSON sidecar for {}", machineId, e);
            throw new IllegalStateException("Unreadable JSON sidecar for " + machineId, e);
        }
    }

    /**
     * Failures are only logged, so callers go on to change the script even when the JSON write
     * failed.
     */
    private static void writeJson(String machineId, List<SavedRecipe> list) {
        try {
            Files.createDirectories(RECIPES_DIR);
            Files.writeString(jsonPath(machineId), GSON.toJson(list),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to write JSON sidecar for {}", machineId, e);
        }
    }
}
