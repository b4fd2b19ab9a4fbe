/*
 * Holds one custom-machinery recipe in plain fields and lists that Gson can write to and read from
 * the sidecar JSON. from() copies a RecipeData into these fields, turning map entries into
 * slot-tagged items and fluid slots into index-tagged entries, and toRecipeData() builds a new
 * RecipeData from them. Gson creates instances through the implicit no-arg constructor, so the
 * field defaults stay in place for keys missing from the JSON. An explicit null in the JSON still
 * overrides a default, which is why toRecipeData checks several fields for null. applyGhostSlots
 * only places the stored items into a menu's ghost slots.
 */
package com.valnoro.kjsigrm.recipe;

import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A saved recipe in JSON form. Stored in kjsigrm/recipes/*.json alongside
 * the corresponding .js file in kubejs/server_scripts/kjsigrm/.
 */
public class SavedRecipe {

    /**
     * Blank only in a fresh instance; from() always fills it with the recipe id or a new UUID.
     */
    public String  id               = "";
    public String  machineId        = "";
    public String  label            = "";
    /**
     * Default recipe time that is kept when the key is missing from older JSON.
     */
    public int     recipeTime       = 200;
    public boolean noInputRequired  = false;
    public boolean noOutputRequired = false;

    // Items — each entry carries its slot
    public List<SavedItem>   items = new ArrayList<>();
    // CM slot-ID strings per item slot
    public List<SavedSlotId> itemSlotIds = new ArrayList<>();

    /**
     * Holds only the non-empty fluid slots, each with its original position, so gaps between slots
     * survive a round trip.
     */
    public List<SavedFluid>  fluids = new ArrayList<>();
    /**
     * Copied whole from RecipeData, so its positions are not tied to the entries in fluids.
     */
    public List<String>      fluidSlotIds = new ArrayList<>();

    // Energy / heat / SU
    public int     inputEnergyAmount      = 0;
    public boolean inputEnergyPerTick     = true;
    public int     outputEnergyAmount     = 0;
    public boolean outputEnergyPerTick    = true;
    public double  requireHeatAmount      = 0;
    public boolean requireHeatPerTick     = false;
    public double  produceHeatAmount      = 0;
    public boolean produceHeatPerTick     = false;
    public String  heatTempMethod         = "";
    public String  heatTempRange          = "";
    public String  heatTempUnit           = "KELVIN";

    public boolean suInput         = false;
    public float   suInputSpeed    = 0;
    public float   suInputStress   = 0;
    public boolean suInputScaling  = false;
    public boolean suOutput        = false;
    public float   suOutputSpeed   = 0;
    public float   suOutputStress  = 0;

    /**
     * from() and toRecipeData() pass this object by reference, so the RecipeData and the
     * SavedRecipe share one instance.
     */
    public AdvancedData advanced   = null;   // null = no advanced data

    // ── Serialization structs ─────────────────────────────────────────────────

    public static class SavedItem {
        public int    slot        = 0;
        public String itemId      = "";
        public int    count       = 1;
        public boolean output     = false;
        public float   chance     = 1.0f;
        public String  nbtComponent = "";     // SNBT component data
        public boolean useSlotId  = false;
        public boolean onEnd      = false;
    }

    public static class SavedSlotId {
        public int    slot   = 0;
        public String slotId = "";
    }

    /**
     * One fluid slot. type falls back to "fluid" both by default and when it is null on either
     * conversion.
     */
    public static class SavedFluid {
        public int     index       = 0;       // position in the fluid list
        public String  fluidId     = "";
        public int     amount      = 0;
        public boolean output      = false;
        public float   chance      = 1.0f;
        public boolean perTick     = false;
        public String  type        = "fluid";
        public boolean useSlotId   = false;
    }

    // ── Conversion ────────────────────────────────────────────────────────────

    /** Snapshot the live RecipeData into a serializable SavedRecipe. */
    public static SavedRecipe from(RecipeData data, int listSize) {
        SavedRecipe sr = new SavedRecipe();
        sr.id               = data.recipeId.isBlank() ? UUID.randomUUID().toString() : data.recipeId;
        sr.machineId        = data.machineId;
        sr.recipeTime       = data.recipeTime;
        sr.noInputRequired  = data.noInputRequired;
        sr.noOutputRequired = data.noOutputRequired;
        // Auto-derive label from first output item; fall back to "Recipe N".
        // Strip namespace prefix so the label is human-readable ("iron_ingot" not "minecraft:iron_ingot").
        sr.label = data.items.values().stream()
                .filter(RecipeData.ItemEntry::output)
                .map(i -> { String id = i.itemId(); int c = id.indexOf(':'); return c >= 0 ? id.substring(c + 1) : id; })
                .findFirst()
                .orElse("Recipe " + (listSize + 1));

        // Item slots
        for (Map.Entry<Integer, RecipeData.ItemEntry> e : data.items.entrySet()) {
            RecipeData.ItemEntry ie = e.getValue();
            // Slots with a blank item id are dropped, so those slots are absent from the map that
            // toRecipeData rebuilds.
            if (ie.itemId().isBlank()) continue;
            SavedItem si = new SavedItem();
            si.slot        = e.getKey();
            si.itemId      = ie.itemId();
            si.count       = ie.count();
            si.output      = ie.output();
            si.chance      = ie.chance();
            si.nbtComponent = ie.nbtComponent();
            si.useSlotId   = ie.useSlotId();
            si.onEnd       = ie.onEnd();
            sr.items.add(si);
        }
        // Slot ids are kept for every slot in the map, including slots whose item was skipped
        // above.
        for (Map.Entry<Integer, String> e : data.cmItemSlotIds.entrySet()) {
            SavedSlotId ssi = new SavedSlotId();
            ssi.slot   = e.getKey();
            ssi.slotId = e.getValue();
            sr.itemSlotIds.add(ssi);
        }

        // Fluids — skip entirely empty slots
        for (int i = 0; i < data.fluids.size(); i++) {
            RecipeData.FluidEntry fe = data.fluids.get(i);
            // Skipped only when both the id is blank and the amount is 0; a blank id with amount
            // 100 is still saved.
            if (fe.fluidId().isBlank() && fe.amount() == 0) continue;
            SavedFluid sf = new SavedFluid();
            sf.index     = i;
            sf.fluidId   = fe.fluidId();
            sf.amount    = fe.amount();
            sf.output    = fe.output();
            sf.chance    = fe.chance();
            sf.perTick   = fe.perTick();
            sf.type      = fe.type() != null ? fe.type() : "fluid";
            sf.useSlotId = fe.useSlotId();
            sr.fluids.add(sf);
        }
        // A new list, so later changes to the RecipeData's list do not reach this recipe.
        sr.fluidSlotIds = new ArrayList<>(data.cmFluidSlotIds);

        // Energy / heat / SU
        sr.inputEnergyAmount   = data.inputEnergyAmount;
        sr.inputEnergyPerTick  = data.inputEnergyPerTick;
        sr.outputEnergyAmount  = data.outputEnergyAmount;
        sr.outputEnergyPerTick = data.outputEnergyPerTick;
        sr.requireHeatAmount   = data.requireHeatAmount;
        sr.requireHeatPerTick  = data.requireHeatPerTick;
        sr.produceHeatAmount   = data.produceHeatAmount;
        sr.produceHeatPerTick  = data.produceHeatPerTick;
        sr.heatTempMethod      = data.heatTempMethod;
        sr.heatTempRange       = data.heatTempRange;
        sr.heatTempUnit        = data.heatTempUnit;
        sr.suInput             = data.suInput;
        sr.suInputSpeed        = data.suInputSpeed;
        sr.suInputStress       = data.suInputStressImpact;
        sr.suInputScaling      = data.suInputScaling;
        sr.suOutput            = data.suOutput;
        sr.suOutputSpeed       = data.suOutputSpeed;
        sr.suOutputStress      = data.suOutputStressCapacity;
        sr.advanced            = data.advanced;   // null if no advanced data
        return sr;
    }

    /** Rebuild a RecipeData from this saved recipe. */
    public RecipeData toRecipeData() {
        RecipeData data = new RecipeData();
        data.mode           = RecipeData.Mode.CUSTOM_MACHINERY;
        data.machineId      = machineId;
        data.recipeId       = id;
        data.recipeTime     = recipeTime;
        data.noInputRequired  = noInputRequired;
        data.noOutputRequired = noOutputRequired;

        // Later entries with the same slot overwrite earlier ones, and a null nbtComponent read
        // from JSON becomes "".
        for (SavedItem si : items)
            data.items.put(si.slot, new RecipeData.ItemEntry(
                    si.itemId, si.count, si.output, si.chance,
                    si.nbtComponent != null ? si.nbtComponent : "", si.useSlotId, si.onEnd));
        for (SavedSlotId ssi : itemSlotIds)
            data.cmItemSlotIds.put(ssi.slot, ssi.slotId);

        // Rebuild fluid list — ensure list is large enough for all indices
        if (!fluids.isEmpty()) {
            // Pads the list with empty ("", 0, false) entries until every saved index fits. For
            // example, saved indices 0 and 3 give four entries, with empties at 1 and 2.
            int maxIndex = fluids.stream().mapToInt(f -> f.index).max().orElse(-1);
            while (data.fluids.size() <= maxIndex)
                data.fluids.add(new RecipeData.FluidEntry("", 0, false));
            for (SavedFluid sf : fluids) {
                String t = sf.type != null ? sf.type : "fluid";
                data.fluids.set(sf.index, new RecipeData.FluidEntry(
                        sf.fluidId, sf.amount, sf.output, sf.chance, sf.perTick, t, sf.useSlotId));
            }
        }
        // Appended after whatever the new RecipeData's list already holds.
        data.cmFluidSlotIds.addAll(fluidSlotIds);

        data.inputEnergyAmount   = inputEnergyAmount;
        data.inputEnergyPerTick  = inputEnergyPerTick;
        data.outputEnergyAmount  = outputEnergyAmount;
        data.outputEnergyPerTick = outputEnergyPerTick;
        data.requireHeatAmount   = requireHeatAmount;
        data.requireHeatPerTick  = requireHeatPerTick;
        data.produceHeatAmount   = produceHeatAmount;
        data.produceHeatPerTick  = produceHeatPerTick;
        // These three strings can be null when the JSON holds an explicit null, so they fall back
        // to the same defaults as the fields.
        data.heatTempMethod      = heatTempMethod != null ? heatTempMethod : "";
        data.heatTempRange       = heatTempRange  != null ? heatTempRange  : "";
        data.heatTempUnit        = heatTempUnit   != null ? heatTempUnit   : "KELVIN";
        data.suInput             = suInput;
        data.suInputSpeed        = suInputSpeed;
        data.suInputStressImpact = suInputStress;
        data.suInputScaling      = suInputScaling;
        data.suOutput            = suOutput;
        data.suOutputSpeed       = suOutputSpeed;
        data.suOutputStressCapacity = suOutputStress;
        data.advanced            = advanced;   // null if no advanced data
        return data;
    }

    /**
     * Write this saved recipe's items back into the ghost slots of the given menu
     * (in-memory only — does NOT touch saved JS files or recipe data).
     */
    public void applyGhostSlots(RecipeCreatorMenu menu) {
        for (SavedItem si : items) {
            if (si.itemId.isBlank()) continue;
            if (si.itemId.startsWith("#")) {
                menu.setGhostTag(si.slot, si.itemId);
                continue;
            }
            ResourceLocation loc = ResourceLocation.tryParse(si.itemId);
            if (loc == null) continue;
            Optional<Item> itemOpt = BuiltInRegistries.ITEM.getOptional(loc);
            if (itemOpt.isEmpty() || itemOpt.get() == Items.AIR) continue;
            menu.setGhostItem(si.slot, new ItemStack(itemOpt.get(), Math.max(1, si.count)));
        }
    }
}
