/*
 * Holds the state of one recipe being built: its mode, ids, item slots, fluid entries, energy,
 * heat, stress and timing values, and an optional AdvancedData. Items are kept by slot number in
 * insertion order. setItem stores a stripped, checked ItemEntry, or removes the slot when the id
 * is blank. Fluids are kept by position in a list that setFluid grows with placeholder entries, so
 * any index can be written. isCM tells whether the mode is CUSTOM_MACHINERY.
 */
package com.valnoro.kjsigrm.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipeData {
    public enum Mode {
        MINECRAFT_SHAPED,
        MINECRAFT_SHAPELESS,
        MINECRAFT_SMELTING,
        MINECRAFT_SMOKING,
        MINECRAFT_BLASTING,
        MINECRAFT_STONECUTTING,
        MINECRAFT_SMITHING,
        CUSTOM_MACHINERY
    }

    public Mode mode;

    public String machineId = "";
    public String recipeId = "";
    public boolean noInputRequired = false;
    public boolean noOutputRequired = false;

    /**
     * The compact constructor checks and normalizes every entry: a count of 0 or less throws,
     * chance is clamped so 1.5 becomes 1.0 and -0.2 becomes 0.0, and a null nbtComponent becomes
     * empty.
     */
    public record ItemEntry(String itemId, int count, boolean output, float chance, String nbtComponent, boolean useSlotId, boolean onEnd) {
        public ItemEntry {
            if (count <= 0) throw new IllegalArgumentException("count must be > 0");
            chance = Math.max(0.0f, Math.min(1.0f, chance));
            if (nbtComponent == null) {
                nbtComponent = "";
            }
        }

        /**
         * The shorter constructors fill chance 1.0, an empty nbtComponent and false for the flags
         * they omit, and still go through the checks above.
         */
        public ItemEntry(String itemId, int count, boolean output) {
            this(itemId, count, output, 1.0f, "", false, false);
        }

        public ItemEntry(String itemId, int count, boolean output, float chance) {
            this(itemId, count, output, chance, "", false, false);
        }

        public ItemEntry(String itemId, int count, boolean output, float chance, String nbtComponent, boolean useSlotId) {
            this(itemId, count, output, chance, nbtComponent, useSlotId, false);
        }

        /**
         * An id such as "#c:ingots" counts as a tag, and tagId then returns "c:ingots"; tagId
         * always drops the first character, so it is meant for tag ids only.
         */
        public boolean isTag () { return itemId.startsWith("#"); }
        public String tagId () { return itemId.substring(1); }
        /**
         * Appends nbtComponent directly after the id when it is not blank, with no separator.
         */
        public String fullId () { return nbtComponent.isBlank() ? itemId : itemId + nbtComponent; }
    }

    /**
     * LinkedHashMap keeps slots in insertion order, and putting into an existing slot keeps its
     * original position.
     */
    public final Map<Integer, ItemEntry> items = new LinkedHashMap<>();

    public int inputEnergyAmount = 0;
    public boolean inputEnergyPerTick = true;
    public int outputEnergyAmount = 0;
    public boolean outputEnergyPerTick = true;
    public double requireHeatAmount = 0.0;
    public boolean requireHeatPerTick = false;
    public double produceHeatAmount = 0.0;
    public boolean produceHeatPerTick = false;
    public String heatTempMethod = "";
    public String heatTempRange = "";
    public String heatTempUnit = "KELVIN";

    /**
     * Unlike ItemEntry it has no checks, so amount and chance are stored as given; the shorter
     * constructors default chance to 1.0, perTick to false, type to "fluid" and useSlotId to
     * false.
     */
    public record FluidEntry(String fluidId, int amount, boolean output, float chance, boolean perTick, String type, boolean useSlotId) {
        public FluidEntry(String fluidId, int amount, boolean output) {
            this(fluidId, amount, output, 1.0f, false, "fluid", false);
        }
        public FluidEntry(String fluidId, int amount, boolean output, float chance) {
            this(fluidId, amount, output, chance, false, "fluid", false);
        }
        public FluidEntry(String fluidId, int amount, boolean output, float chance, boolean perTick) {
            this(fluidId, amount, output, chance, perTick, "fluid", false);
        }
        public FluidEntry(String fluidId, int amount, boolean output, float chance, boolean perTick, String type) {
            this(fluidId, amount, output, chance, perTick, type, false);
        }
    }

    public final List<FluidEntry> fluids = new ArrayList<>();

    public final Map<Integer, String> cmItemSlotIds = new LinkedHashMap<>();
    public final List<String> cmFluidSlotIds = new ArrayList<>();

    public int recipeTime = 200;
    public float xp = 0.0f;

    public boolean suInput = false;
    public float suInputSpeed = 0.0f;
    public float suInputStressImpact = 0.0f;
    public boolean suInputScaling = false;

    public boolean suOutput = false;
    public float suOutputSpeed = 0.0f;
    public float suOutputStressCapacity = 0.0f;

    public AdvancedData advanced = null;

    /**
     * A blank or null id removes the slot whatever the count is; otherwise the stripped id is
     * stored with chance 1.0, and a count of 0 or less makes ItemEntry throw.
     */
    public void setItem(int slot, String itemId, int count, boolean isOutput) {
        if (itemId == null || itemId.isBlank()) {
            items.remove(slot);
        } else {
            items.put(slot, new ItemEntry(itemId.strip(), count, isOutput, 1.0f, "", false));
        }
    }

    public void clearItem(int slot) { items.remove(slot); }

    public void setFluid(int index, String fluidId, int amount, boolean isOutput) {
        setFluid(index, fluidId, amount, isOutput, 1.0f, false, "fluid", false);
    }

    public void setFluid(int index, String fluidId, int amount, boolean isOutput, float chance, boolean perTick, String type) {
        setFluid(index, fluidId, amount, isOutput, chance, perTick, type, false);
    }

    public void setFluid(int index, String fluidId, int amount, boolean isOutput, float chance, boolean perTick, String type, boolean useSlotId) {
        while (fluids.size() <= index) fluids.add(new FluidEntry("", 0, true));
        if (fluidId == null || fluidId.isBlank()) {
            // A blank id writes an empty placeholder with the given isOutput instead of removing
            // the position, so later fluids keep their indices.
            if (index < fluids.size()) fluids.set(index, new FluidEntry("", 0, isOutput));
        } else {
            fluids.set(index, new FluidEntry(fluidId.strip(), amount, isOutput, chance, perTick, type, useSlotId));
        }
    }

    /**
     * Returns false when mode is still null.
     */
    public boolean isCM() { return mode == Mode.CUSTOM_MACHINERY; }

}
