/*
 * Holds the settings of one summoning altar recipe in mutable public fields: item and entity
 * inputs and outputs, a tick count, command strings, a sacrifice position and a set of conditions.
 * Free-form values are kept as strings and choices as ints. The entity input, item output and
 * entity output entries each have isBuilder(), which reports whether the entry carries settings
 * beyond its id.
 */
package com.valnoro.kjsigrm.recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for a Summoning Altar recipe.
 */
public class SummoningAltarData {

    public String altar               = "";
    public List<ItemInputEntry>   itemInputs    = new ArrayList<>();
    public List<EntityInputEntry> entityInputs  = new ArrayList<>();
    public List<ItemOutputEntry>   itemOutputs   = new ArrayList<>();
    public List<EntityOutputEntry> entityOutputs = new ArrayList<>();
    /**
     * Defaults to 0 until it is set.
     */
    public int ticks = 0;
    public List<String> commands        = new ArrayList<>();
    public List<String> commandTooltips = new ArrayList<>();

    // ── Sacrifice location ─────────────────────────────────────────────────
    // X/Y/Z stored as strings.
    public String sacX = "";
    public String sacY = "";
    public String sacZ = "";

    // ── Conditions ─────────────────────────────────────────────────────────
    public String  recipeId          = "";
    public String  condBiomes        = "";
    public String  condDimension     = "";
    public int     condFacing        = 0;
    public int     condHeightMode    = 0;
    public String  condHeightA       = "";
    public String  condHeightB       = "";
    public int     condLightMode     = 0;
    public String  condLightA        = "";
    public String  condLightB        = "";
    public String  condMoonPhase     = "";
    public int     condOpenSky       = 0;
    public int     condSmoked        = 0;
    public int     condWaterlogged   = 0;
    public String  condStructures    = "";
    public int     condTimeMode      = 0;
    public String  condTimeA         = "";
    public String  condTimeB         = "";
    public String  condTimeText      = "";
    public int     condWeatherRaining      = 0;
    public int     condWeatherThundering   = 0;

    // ── Inner entry types ───────────────────────────────────────────────────────────

    public static class ItemInputEntry {
        public String item = "";
        public int    count = 1;
        public String nbt   = "";           // SNBT component string

        /**
         * The no-arg constructor keeps every default; the one-arg form sets only the item id.
         */
        public ItemInputEntry() {}
        public ItemInputEntry(String item) { this.item = item; }
    }

    public static class EntityInputEntry {
        public String  entity  = "";
        public int     count   = 1;
        public String  data    = "";        // NBT data string
        public String  tooltip = "";
        public boolean expanded = false;

        public EntityInputEntry() {}
        public EntityInputEntry(String entity) { this.entity = entity; }

        /** Returns true if this entry has data beyond the basic fields. */
        public boolean isBuilder() {
            // Example: count 1, blank data and tooltip, and not expanded gives false; raising
            // count to 2 gives true.
            return expanded || count > 1 || !data.isBlank() || !tooltip.isBlank();
        }
    }

    public static class ItemOutputEntry {
        public String item = "";
        public int    count = 1;
        public String nbt   = "";           // SNBT component string
        public boolean expanded = false;

        // Output-only fields.
        public double offsetX = 0;
        public double offsetY = 0;
        public double offsetZ = 0;
        public double spreadX = 0;
        public double spreadY = 0;
        public double spreadZ = 0;

        public ItemOutputEntry() {}
        public ItemOutputEntry(String item) { this.item = item; }

        /**
         * Count and nbt are not checked here, so an item with count 5 and zero offsets and spreads
         * gives false unless expanded is set.
         */
        public boolean isBuilder() {
            return expanded
                || offsetX != 0 || offsetY != 0 || offsetZ != 0
                || spreadX != 0 || spreadY != 0 || spreadZ != 0;
        }
    }

    public static class EntityOutputEntry {
        public String  entity  = "";
        public int     count   = 1;
        public String  data    = "";        // NBT data string
        public String  tooltip = "";
        public boolean expanded = false;

        // Output-only fields.
        public double offsetX = 0;
        public double offsetY = 0;
        public double offsetZ = 0;
        public double spreadX = 0;
        public double spreadY = 0;
        public double spreadZ = 0;

        public EntityOutputEntry() {}
        public EntityOutputEntry(String entity) { this.entity = entity; }

        public boolean isBuilder() {
            // Combines the entity input checks with the nonzero offset and spread checks of the
            // item output entry.
            return expanded || count > 1 || !data.isBlank() || !tooltip.isBlank()
                || offsetX != 0 || offsetY != 0 || offsetZ != 0
                || spreadX != 0 || spreadY != 0 || spreadZ != 0;
        }
    }
}
