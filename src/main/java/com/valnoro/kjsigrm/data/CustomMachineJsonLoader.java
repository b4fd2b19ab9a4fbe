/*
 * Turns each Custom Machinery machine JSON file in the configured machines directory into a
 * CustomMachineDefinition for rendering. loadAll lists the files and calls loadFile on each one,
 * then keeps every result that is not null. loadFile opens and parses a single file. parse works
 * in three passes over one document: it first collects internal component ids, then sorts each GUI
 * entry by its type string into per-kind element lists while taking the size and background, and
 * last reads the core slot count. Nothing is shared between calls, because each parse builds its
 * own fresh lists.
 */
package com.valnoro.kjsigrm.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnoro.kjsigrm.KjsigrmSettings;
import com.valnoro.kjsigrm.KubeJSIGRM;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Reads Custom Machinery machine definition JSON files from disk.
 *
 * Machine files are read from the directory configured in {@link KjsigrmSettings}.
 *
 * We parse the same JSON structure that Custom Machinery itself reads, extracting
 * only what we need for rendering (GUI elements + basic layout).
 */
public class  CustomMachineJsonLoader {

    /**
     * Load all machine definitions from the configured directory.
     */
    public static List<CustomMachineDefinition> loadAll() {
        // The path is resolved again on every call, so a change to the settings takes effect on
        // the next load.
        Path MACHINES_DIR = KjsigrmSettings.get().resolveMachinesDir();
        // A missing path, or a path that is not a directory, yields an immutable empty list
        // instead of an exception, so callers must not add to it.
        if (!Files.isDirectory(MACHINES_DIR)) {
            KubeJSIGRM.LOGGER.warn("[KJSIGRM] Custom Machinery machines dir not found: {}", MACHINES_DIR);
            return Collections.emptyList();
        }

        List<CustomMachineDefinition> result = new ArrayList<>();
        // Only direct children are listed, not subdirectories, and the suffix check is
        // case-sensitive, so a file ending in ".JSON" is ignored. The order of the results follows
        // the listing order, which Files.list does not define.
        try (Stream<Path> files = Files.list(MACHINES_DIR)) {
            files.filter(p -> p.toString().endsWith(".json"))
                    .forEach(p -> {
                        CustomMachineDefinition def = loadFile(p);
                        if (def != null) result.add(def);
                    });
        } catch (IOException e) {
            // Definitions added before a listing failure stay in the returned list.
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to list machine JSON files", e);
        }
        return result;
    }

    private static CustomMachineDefinition loadFile(Path path) {
        // Any exception leads to a logged error and null, so one bad file never stops the others
        // from loading. This covers I/O errors, malformed JSON, a root that is not an object, and
        // a present key of the wrong type, such as "x":"abc" making getInt throw.
        try (Reader r = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            return parse(path, root);
        } catch (Exception e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to load machine JSON: {}", path, e);
            return null;
        }
    }

    private static CustomMachineDefinition parse(Path path, JsonObject root) {
        // replace strips every ".json" in the name, not only the suffix. For example,
        // "crusher.json" gives the id "custommachinery:crusher".
        String fileName = path.getFileName().toString().replace(".json", "");
        String machineId = "custommachinery:" + fileName;

        // Use the JSON "name" field when present; otherwise fall back to the machine ID
        // derived from the filename.
        String displayName = machineId;
        if (root.has("name")) {
            displayName = extractName(root.get("name"), machineId);
        }

        // These defaults stay in force unless a background element supplies a width or height
        // above 18.
        int guiWidth  = 176;
        int guiHeight = 166;

        List<CustomMachineGuiElement.SlotElement>      slots       = new ArrayList<>();
        List<CustomMachineGuiElement.EnergyElement>    energyElems = new ArrayList<>();
        List<CustomMachineGuiElement.FluidElement>     fluidElems  = new ArrayList<>();
        List<CustomMachineGuiElement.ChemicalElement>  chemicalElems = new ArrayList<>();
        List<CustomMachineGuiElement.SourceElement>    sourceElems = new ArrayList<>();
        List<CustomMachineGuiElement.HeatElement>      heatElems   = new ArrayList<>();
        List<CustomMachineGuiElement.ProgressElement>  progressElems = new ArrayList<>();
        CustomMachineGuiElement.PlayerInventoryElement playerInv   = null;
        String bgTexture = null;

        // The whole document is searched, not only the GUI section.
        boolean hasContraption = containsContraption(root);

        // First pass: collect the IDs of internal component slots (item_energy, item_upgrade,
        // item_fluid) declared in components[] so the matching GUI slots are skipped.
        Set<String> internalSlotIds = new HashSet<>();
        // This pass must run before the GUI loop, because that loop checks slot ids against
        // internalSlotIds. A component with a missing or blank id adds nothing.
        if (root.has("components") && root.get("components").isJsonArray()) {
            for (JsonElement comp : root.getAsJsonArray("components")) {
                if (!comp.isJsonObject()) continue;
                JsonObject c = comp.getAsJsonObject();
                String cType = getString(c, "type", "");
                if (cType.equals("custommachinery:item_energy") ||
                        cType.equals("custommachinery:item_upgrade") ||
                        cType.equals("custommachinery:item_fluid")) {
                    String cId = getString(c, "id", "");
                    if (!cId.isBlank()) internalSlotIds.add(cId);
                }
            }
        }

        // Support BOTH formats:
        //   object:  gui.components[]
        //   flat:    gui[] (array directly)
        JsonArray components = null;

        // If "gui" is absent, is neither an array nor an object, or has no "components", there are
        // no elements. The definition is still built, with the default size and empty lists.
        if (root.has("gui")) {
            JsonElement guiEl = root.get("gui");
            if (guiEl.isJsonArray()) {
                // Flat format — gui IS the components array
                components = guiEl.getAsJsonArray();
            } else if (guiEl.isJsonObject()) {
                // Object format — components are nested under gui.components
                JsonObject gui = guiEl.getAsJsonObject();
                if (gui.has("components"))
                    components = gui.getAsJsonArray("components");
            }
        }

        if (components != null) {
            for (JsonElement elem : components) {
                if (!elem.isJsonObject()) continue;
                JsonObject obj = elem.getAsJsonObject();
                String type = getString(obj, "type", "");

                // A missing size reads as 18. Each size check below treats 18 or less as "not
                // given", so an explicit 18 also falls back to the per-kind default.
                int x      = getInt(obj, "x", 0);
                int y      = getInt(obj, "y", 0);
                int w      = getInt(obj, "width",  18);
                int h      = getInt(obj, "height", 18);

                switch (type) {
                    case "custommachinery:slot" -> {
                        // The fallback id counts only the slots kept so far. With two slots
                        // already kept it becomes "slot_2". Skipped internal slots never advance
                        // the counter.
                        String id = getString(obj, "id", "slot_" + slots.size());
                        // Skip internal GUI components:
                        // - the item_upgrade / item_energy / item_fluid ids
                        // - Any id declared in the components[] section (internal slots)
                        if (id.equals("custommachinery:item_upgrade") ||
                                id.equals("custommachinery:item_energy") ||
                                id.equals("custommachinery:item_fluid") ||
                                internalSlotIds.contains(id)) continue;
                        // Multi-signal output detection:
                        // 1. explicit mode, explicit io, explicit output:true field
                        // 2. id contains "output"
                        // 3. id == "result"
                        String modeStr = getString(obj, "mode", "").toLowerCase();
                        String ioStr   = getString(obj, "io",   "").toLowerCase();
                        String idLower = id.toLowerCase();
                        // The checks short-circuit, and any one match marks the slot as output. An
                        // id of "OutputSlot1" lowercases to contain "output", so it counts.
                        // "results" is not equal to "result", so it does not.
                        boolean out    = getBoolean(obj, "output", false)
                                || modeStr.equals("output")
                                || ioStr.equals("output")
                                || idLower.contains("output")
                                || idLower.equals("result");
                        slots.add(new CustomMachineGuiElement.SlotElement(x, y, w, h, id, out));
                    }
                    // A width or height above 18 is kept; otherwise the bar uses 16 wide by 48
                    // tall. The default 18x18 becomes 16x48, and a width of 20 with no height
                    // becomes 20x48.
                    case "custommachinery:energy", "custommachinery:energy_storage" ->
                            energyElems.add(new CustomMachineGuiElement.EnergyElement(
                                    x, y, w > 18 ? w : 16, h > 18 ? h : 48));

                    // Unlike slots, fluids are marked as output only by the explicit output, mode
                    // or io fields, never by their id text.
                    case "custommachinery:fluid", "custommachinery:fluid_storage" -> {
                        String id   = getString(obj, "id",   "fluid_" + fluidElems.size());
                        // Check both "mode":"output" and "io":"output"
                        String fMode = getString(obj, "mode", "").toLowerCase();
                        String fIo   = getString(obj, "io",   "").toLowerCase();
                        boolean fOut = getBoolean(obj, "output", false)
                                || fMode.equals("output") || fIo.equals("output");
                        fluidElems.add(new CustomMachineGuiElement.FluidElement(
                                x, y, w > 18 ? w : 16, h > 18 ? h : 48, id, fOut));
                    }

                    // ── Mekanism / custom-machinery gas/chemical elements ──────
                    // All the known type strings used by Mekanism itself AND
                    // Custom Machinery's own chemical/gas components.
                    case "mekanism:gas",
                         "mekanism:chemical",
                         "mekanism:merged_chemical",
                         "mekanism:infuse_type",
                         "mekanism:slurry",
                         "mekanism:pigment",
                         "custommachinery:gas",
                         "custommachinery:chemical",
                         "custommachinery:mekanism_chemical",
                         "custommachinery:mekanism_gas" -> {
                        // The "gas_N" fallback counter is the same one the substring fallback in
                        // the default branch uses, since both append to chemicalElems.
                        String id = getString(obj, "id", "gas_" + chemicalElems.size());
                        String cMode = getString(obj, "mode", "").toLowerCase();
                        String cIo   = getString(obj, "io",   "").toLowerCase();
                        boolean cOut = getBoolean(obj, "output", false)
                                || cMode.equals("output") || cIo.equals("output");
                        chemicalElems.add(new CustomMachineGuiElement.ChemicalElement(
                                x, y, w > 18 ? w : 16, h > 18 ? h : 48, id, cOut));
                    }

                    // Heat bars use the same size rule as energy, but have no id or output flag.
                    case "custommachinery:heat" ->
                            heatElems.add(new CustomMachineGuiElement.HeatElement(
                                    x, y, w > 18 ? w : 16, h > 18 ? h : 48));

                    // Source elements: Ars Nouveau source storage + custommachinery source component
                    case "ars_nouveau:source",
                         "ars_nouveau:source_storage",
                         "custommachinery:ars_nouveau_source",
                         "custommachinery:source" -> {
                        // The "source_N" counter is shared with the substring fallback in the
                        // default branch.
                        String id = getString(obj, "id", "source_" + sourceElems.size());
                        String sMode = getString(obj, "mode", "").toLowerCase();
                        String sIo   = getString(obj, "io",   "").toLowerCase();
                        boolean sOut = getBoolean(obj, "output", false)
                                || sMode.equals("output") || sIo.equals("output");
                        sourceElems.add(new CustomMachineGuiElement.SourceElement(
                                x, y, w > 18 ? w : 16, h > 18 ? h : 48, id, sOut));
                    }

                    // Progress/arrow element
                    case "custommachinery:progress_arrow", "custommachinery:progress" ->
                            progressElems.add(new CustomMachineGuiElement.ProgressElement(
                                    x, y, getInt(obj, "width", 0) > 0 ? w : 22, getInt(obj, "height", 0) > 0 ? h : 16));

                    // A later player_inventory entry replaces an earlier one, so only the last one
                    // sets playerInv. Its y is used after the loop to stretch the height.
                    case "custommachinery:player_inventory" ->
                            playerInv = new CustomMachineGuiElement.PlayerInventoryElement(x, y);

                    // ── Internal machine components — intentionally not rendered ──────
                    case "custommachinery:item_energy",
                         "custommachinery:item_upgrade",
                         "custommachinery:item_fluid" -> { /* non-GUI component decorations */ }
                    // Any width above 18 replaces guiWidth, so a background can also make the GUI
                    // smaller than 176. The first texture found, from either a background or a
                    // texture entry, wins. An entry whose texture extracts to null leaves the slot
                    // open for a later one.
                    case "custommachinery:background" -> {
                        if (w > 18) guiWidth  = w;
                        if (h > 18) guiHeight = h;
                        if (bgTexture == null && obj.has("texture")) {
                            bgTexture = extractTexturePath(obj.get("texture"));
                        }
                    }
                    // This entry supplies only a texture and never changes the GUI size.
                    case "custommachinery:texture" -> {
                        if (bgTexture == null && obj.has("texture")) {
                            bgTexture = extractTexturePath(obj.get("texture"));
                        }
                    }
                    // Only types not matched by an explicit case reach this branch. The substring
                    // tests run in order, so a type containing both "source" and "gas" becomes a
                    // source element.
                    default -> {
                        // Fallback: try to catch source-like types by substring
                        String tl = type.toLowerCase();
                        if (tl.contains("source")) {
                            String id = getString(obj, "id", "source_" + sourceElems.size());
                            String sMode = getString(obj, "mode", "").toLowerCase();
                            String sIo   = getString(obj, "io",   "").toLowerCase();
                            boolean sOut = getBoolean(obj, "output", false)
                                    || sMode.equals("output") || sIo.equals("output");
                            sourceElems.add(new CustomMachineGuiElement.SourceElement(
                                    x, y, w > 18 ? w : 16, h > 18 ? h : 48, id, sOut));
                        } else if (tl.contains("gas") || tl.contains("chemical")
                                || tl.contains("slurry") || tl.contains("infuse")
                                || tl.contains("pigment")) {
                            // Generic fallback for any chemical-like element not in the explicit list
                            String id = getString(obj, "id", "gas_" + chemicalElems.size());
                            String cMode = getString(obj, "mode", "").toLowerCase();
                            String cIo   = getString(obj, "io",   "").toLowerCase();
                            boolean cOut = getBoolean(obj, "output", false)
                                    || cMode.equals("output") || cIo.equals("output");
                            chemicalElems.add(new CustomMachineGuiElement.ChemicalElement(
                                    x, y, w > 18 ? w : 16, h > 18 ? h : 48, id, cOut));
                        } else if (!type.isEmpty()) {
                            // An entry with a missing or empty type is skipped without logging.
                            // Any other unknown type is logged at debug level and skipped.
                            KubeJSIGRM.LOGGER.debug("[KJSIGRM] Unrecognised GUI element type: {}", type);
                        }
                    }
                }
            }
        }

        // Expand guiHeight to fit player inventory if present
        if (playerInv != null) {
            // The height is raised to leave 96 pixels below the inventory's y. For example, y=84
            // gives max(166, 180) = 180. It only ever grows here.
            guiHeight = Math.max(guiHeight, playerInv.y() + 96);
        }

        // Read core slot count: processor.type == "custommachinery:machine" → processor.amount
        // A missing "amount" is treated as 0 (no core slots).
        int coreCount = 0;
        // The amount is read only when processor.type exactly matches "custommachinery:machine".
        // Any other processor shape leaves coreCount at 0.
        if (root.has("processor")) {
            JsonElement procEl = root.get("processor");
            if (procEl.isJsonObject()) {
                JsonObject proc = procEl.getAsJsonObject();
                if ("custommachinery:machine".equals(getString(proc, "type", ""))) {
                    coreCount = getInt(proc, "amount", 0);
                }
            }
        }

        // parse keeps no reference to the lists after handing them to the definition.
        return new CustomMachineDefinition(machineId, displayName, guiWidth, guiHeight,
                bgTexture, hasContraption, slots, energyElems, fluidElems, chemicalElems, sourceElems,
                heatElems, progressElems, playerInv, coreCount);
    }

    /**
     * Extract a name from either a plain string or a text component object:
     *   1. Plain string → returned as-is.
     *   2. {"text":"..."} → returned as-is.
     *   3. {"text":{"translate":"key"}} → the key; {"text":{"text":"..."}} → the inner text.
     *   4. Anything else → fallback.
     */
    private static String extractName(JsonElement el, String fallback) {
        // A primitive yields its text form, so a number 5 gives "5". A JSON null is neither a
        // primitive nor an object, so it gives the fallback.
        if (el.isJsonPrimitive()) {
            return el.getAsString();
        }
        if (!el.isJsonObject()) {
            return fallback;
        }
        JsonObject obj = el.getAsJsonObject();
        if (obj.has("text")) {
            JsonElement textEl = obj.get("text");
            // A plain "text" value wins. Inside a nested object, "translate" is chosen over
            // "text". An object with only a top-level "translate" key falls back to the machine
            // id.
            if (textEl.isJsonPrimitive()) return textEl.getAsString();
            // The "text" field itself may be a component object
            if (textEl.isJsonObject()) {
                JsonObject textObj = textEl.getAsJsonObject();
                if (textObj.has("translate")) return textObj.get("translate").getAsString();
                if (textObj.has("text"))      return textObj.get("text").getAsString();
            }
        }
        return fallback;
    }

    /**
     * The texture is accepted either as a string or as an object with its own "texture" key.
     * Anything else returns null, which lets the caller keep looking at later entries.
     */
    private static String extractTexturePath(JsonElement el) {
        if (el.isJsonPrimitive()) return el.getAsString();
        if (el.isJsonObject()) {
            JsonObject obj = el.getAsJsonObject();
            if (obj.has("texture")) return obj.get("texture").getAsString();
        }
        return null;
    }

    /**
     * Recursively scan a JSON element for any object with {@code "type": "custommachinery:contraption"}.
     * CM contraptions can be nested anywhere in the JSON tree (components, state_events, etc.)
     * so a full walk is the only reliable detection strategy.
     */
    private static boolean containsContraption(JsonElement el) {
        // The search is depth-first and stops at the first match. It checks the object's own type
        // before descending into its values.
        if (el.isJsonObject()) {
            JsonObject obj = el.getAsJsonObject();
            if (obj.has("type") && "custommachinery:contraption".equals(obj.get("type").getAsString())) {
                return true;
            }
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                if (containsContraption(entry.getValue())) return true;
            }
        } else if (el.isJsonArray()) {
            for (JsonElement child : el.getAsJsonArray()) {
                if (containsContraption(child)) return true;
            }
        }
        return false;
    }

    /**
     * The default applies only when the key is absent. A present key of the wrong type throws, and
     * loadFile then logs the error and drops the whole file.
     */
    private static String  getString (JsonObject o, String k, String def) { return o.has(k) ? o.get(k).getAsString()  : def; }
    private static int     getInt    (JsonObject o, String k, int def)    { return o.has(k) ? o.get(k).getAsInt()     : def; }
    private static boolean getBoolean(JsonObject o, String k, boolean def){ return o.has(k) ? o.get(k).getAsBoolean() : def; }
}
