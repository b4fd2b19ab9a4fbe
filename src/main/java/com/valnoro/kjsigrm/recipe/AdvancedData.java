/*
 * Holds a recipe's optional extra conditions and side effects as public mutable fields: experience
 * and level amounts, redstone, weather, dimension and biome filters, and lists of nested entry
 * objects for blocks, durability, effects, entities, commands, drops, item transforms, radiation,
 * functions and working cores. Every nested entry type has a no-argument constructor that fills
 * defaults and a full constructor that copies each argument unchanged. The outer constructor sets
 * every field to its default. ensureNonNull can be called later to give any list or string field
 * that has become null that same default again, leaving structure and the primitive fields as they
 * are.
 */
package com.valnoro.kjsigrm.recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the advanced recipe settings.
 */
public class AdvancedData {

    /**
     * Defaults to null, and ensureNonNull does not replace it, so code reading it must handle
     * null.
     */
    public StructureRequirement structure;

    /**
     * Each experience amount is paired with a separate PerTick flag; amounts default to 0 and
     * flags to false.
     */
    public int xpRequire;
    public boolean xpRequirePerTick;
    public int xpProduce;
    public boolean xpProducePerTick;

    /**
     * Same amount-plus-flag pairing as the experience fields, with the same defaults.
     */
    public int levelRequire;
    public boolean levelRequirePerTick;
    public int levelProduce;
    public boolean levelProducePerTick;

    /**
     * Operator text, defaulting to ">=", used together with redstoneValue, which defaults to -1
     * rather than 0.
     */
    public String redstoneCmp;
    public int redstoneValue;

    /**
     * These filter strings default to empty, and ensureNonNull resets them to empty if they are
     * null.
     */
    public String weather;
    public String dimensionWhitelist;
    public String dimensionBlacklist;
    public String biomeWhitelist;
    public String biomeBlacklist;

    public String buttonPressed;
    public String buttonReleased;
    /**
     * Defaults to -1, not 0, unlike the other numeric settings.
     */
    public int chunkloadRadius;
    public boolean mustSeeSky;
    public String requireTime;

    /**
     * Starts empty for each new instance, and ensureNonNull recreates it if it has been set to
     * null.
     */
    public List<BlockRequirement> blockEntries = new ArrayList<>();

    /**
     * One block condition or action, selected by the method string, which defaults to
     * "requireBlock".
     */
    public static class BlockRequirement {
        public String method;
        public String block;
        public int amount;
        public String comparator;
        /**
         * Two corners of a box of coordinates; the no-argument constructor sets all six to 0.
         */
        public int startX, startY, startZ, endX, endY, endZ;
        public String breakFilter;
        public boolean whitelist;
        public String order;

        /**
         * Defaults are one block, the "==" comparator, an empty filter, whitelist off and
         * "increasing" order.
         */
        public BlockRequirement() {
            this.method        = "requireBlock";
            this.block         = "";
            this.amount        = 1;
            this.comparator    = "==";
            this.startX = 0; this.startY = 0; this.startZ = 0;
            this.endX   = 0; this.endY   = 0; this.endZ   = 0;
            this.breakFilter   = "";
            this.whitelist     = false;
            this.order         = "increasing";
        }

        public BlockRequirement(String method, String block, int amount, String comparator,
                                int sx, int sy, int sz, int ex, int ey, int ez,
                                String breakFilter, boolean whitelist, String order) {
            this.method        = method;
            this.block         = block;
            this.amount        = amount;
            this.comparator    = comparator;
            this.startX = sx; this.startY = sy; this.startZ = sz;
            this.endX   = ex; this.endY   = ey; this.endZ   = ez;
            this.breakFilter   = breakFilter;
            this.whitelist     = whitelist;
            this.order         = order;
        }
    }

    public List<DurabilityOp> durabilityOps = new ArrayList<>();

    /**
     * Defaults to type "damage" with amount 1 and empty ingredient and slot.
     */
    public static class DurabilityOp {
        public String type;
        public String ingredient;
        public int amount;
        public String slot;

        public DurabilityOp() { this.type = "damage"; this.ingredient = ""; this.amount = 1; this.slot = ""; }
        public DurabilityOp(String type, String ingredient, int amount, String slot) {
            this.type = type;
            this.ingredient = ingredient; this.amount = amount; this.slot = slot;
        }
    }

    public List<EffectEntry> effectEntries = new ArrayList<>();

    /**
     * Defaults to timing "onEnd", time 200, radius 5 and level 1 with an empty effect and filter.
     */
    public static class EffectEntry {
        public String timing;
        public String effect;
        public int time;
        public int radius;
        public int level;
        public String filter;

        public EffectEntry() {
            this.timing = "onEnd";
            this.effect = "";
            this.time   = 200;
            this.radius = 5;
            this.level  = 1;
            this.filter = "";
        }

        public EffectEntry(String timing, String effect, int time, int radius, int level, String filter) {
            this.timing = timing;
            this.effect = effect;
            this.time   = time;
            this.radius = radius;
            this.level  = level;
            this.filter = filter;
        }
    }

    public List<EntityEntry> entityEntries = new ArrayList<>();

    /**
     * amount and radius are doubles, so the int literals 1 and 5 in the default constructor are
     * widened to 1.0 and 5.0.
     */
    public static class EntityEntry {
        public String method;
        public double amount;
        public double radius;
        public String filter;
        public boolean whitelist;

        public EntityEntry() {
            this.method    = "requireEntities";
            this.amount    = 1;
            this.radius    = 5;
            this.filter    = "";
            this.whitelist = true;
        }

        public EntityEntry(String method, double amount, double radius, String filter, boolean whitelist) {
            this.method    = method;
            this.amount    = amount;
            this.radius    = radius;
            this.filter    = filter;
            this.whitelist = whitelist;
        }
    }

    public List<CommandEntry> commandEntries = new ArrayList<>();

    /**
     * Defaults to timing "onStart", permLevel 2 and log off.
     */
    public static class CommandEntry {
        public String timing;
        public String command;
        public int permLevel;
        public boolean log;

        public CommandEntry() {
            this.timing    = "onStart";
            this.command   = "";
            this.permLevel = 2;
            this.log       = false;
        }

        public CommandEntry(String timing, String command, int permLevel, boolean log) {
            this.timing    = timing;
            this.command   = command;
            this.permLevel = permLevel;
            this.log       = log;
        }
    }

    public List<DropEntry> dropEntries = new ArrayList<>();

    /**
     * Defaults to method "checkDrop", mode "Specific", amount 1, radius 5.0 and whitelist on.
     */
    public static class DropEntry {
        public String method;
        public String mode;
        public String item;
        public int amount;
        public double radius;
        public boolean whitelist;

        public DropEntry() {
            this.method    = "checkDrop";
            this.mode      = "Specific";
            this.item      = "";
            this.amount    = 1;
            this.radius    = 5.0;
            this.whitelist = true;
        }

        public DropEntry(String method, String mode, String item, int amount, double radius, boolean whitelist) {
            this.method    = method;
            this.mode      = mode;
            this.item      = item;
            this.amount    = amount;
            this.radius    = radius;
            this.whitelist = whitelist;
        }
    }

    public int fuelAmount;


    public List<ItemTransformEntry> itemTransformEntries = new ArrayList<>();

    /**
     * Every field defaults to an empty string, so a new entry names no items, slots or
     * transformer.
     */
    public static class ItemTransformEntry {
        public String input;
        public String output;
        public String inputSlot;
        public String outputSlot;
        public String transformer;

        public ItemTransformEntry() {
            this.input = ""; this.output = ""; this.inputSlot = ""; this.outputSlot = ""; this.transformer = "";
        }

        public ItemTransformEntry(String input, String output, String inputSlot, String outputSlot, String transformer) {
            this.input = input; this.output = output;
            this.inputSlot = inputSlot; this.outputSlot = outputSlot; this.transformer = transformer;
        }
    }

    /**
     * lootTable defaults to empty and lootTableLuck to 0.0.
     */
    public String lootTable;
    public double lootTableLuck;

    /**
     * Coordinates are kept as text, not numbers, and each defaults to empty.
     */
    public String posX;
    public String posY;
    public String posZ;

    public List<RadiationEntry> radiationEntries = new ArrayList<>();

    public static class RadiationEntry {
        public String method;
        public double amount;
        public boolean useRadius;
        public double radius;

        public RadiationEntry() {
            this.method    = "requireRadiation";
            this.amount    = 0.0;
            this.useRadius = false;
            this.radius    = 5.0;
        }

        public RadiationEntry(String method, double amount, boolean useRadius, double radius) {
            this.method    = method;
            this.amount    = amount;
            this.useRadius = useRadius;
            this.radius    = radius;
        }

        /**
         * Tests only the prefix of method: the default "requireRadiation" gives false, while a
         * method like "emitRadiation" gives true; method must not be null.
         */
        public boolean isEmit() { return method.startsWith("emit"); }
    }

    public List<FunctionEntry> functionEntries = new ArrayList<>();

    /**
     * The default timing is "toStart", a different literal from the "onStart" used by
     * CommandEntry.
     */
    public static class FunctionEntry {
        public String timing;
        public String functionId;

        public FunctionEntry() { this.timing = "toStart"; this.functionId = ""; }
        public FunctionEntry(String timing, String functionId) {
            this.timing = timing; this.functionId = functionId;
        }
    }

    public List<WorkingCoreEntry> workingCoreEntries = new ArrayList<>();

    /**
     * coreIndex defaults to -1 and recipeId to empty.
     */
    public static class WorkingCoreEntry {
        public int coreIndex;
        public String recipeId;

        public WorkingCoreEntry() { this.coreIndex = -1; this.recipeId = ""; }
        public WorkingCoreEntry(int coreIndex, String recipeId) {
            this.coreIndex = coreIndex; this.recipeId = recipeId;
        }
    }

    /**
     * priority defaults to 0 and the three later flags and id to false and empty.
     */
    public int priority;
    public boolean hideFromJEI;
    public boolean resetOnError;
    public String customRecipeId;

    /**
     * Assigns every field explicitly, including lists that are already set by their declarations,
     * so each new instance starts from the same defaults.
     */
    public AdvancedData() {
        this.structure = null;

        this.xpRequire           = 0;
        this.xpRequirePerTick    = false;
        this.xpProduce           = 0;
        this.xpProducePerTick    = false;

        this.levelRequire          = 0;
        this.levelRequirePerTick   = false;
        this.levelProduce          = 0;
        this.levelProducePerTick   = false;

        this.redstoneCmp   = ">=";
        this.redstoneValue = -1;

        this.weather           = "";
        this.dimensionWhitelist = "";
        this.dimensionBlacklist = "";
        this.biomeWhitelist     = "";
        this.biomeBlacklist     = "";

        this.buttonPressed   = "";
        this.buttonReleased  = "";
        this.chunkloadRadius = -1;
        this.mustSeeSky      = false;
        this.requireTime     = "";

        this.blockEntries = new ArrayList<>();

        this.durabilityOps = new ArrayList<>();

        this.effectEntries = new ArrayList<>();

        this.entityEntries = new ArrayList<>();

        this.commandEntries = new ArrayList<>();

        this.dropEntries = new ArrayList<>();

        this.fuelAmount = 0;
        this.itemTransformEntries = new ArrayList<>();

        this.lootTable      = "";
        this.lootTableLuck  = 0.0;
        this.posX           = "";
        this.posY           = "";
        this.posZ           = "";

        this.radiationEntries = new ArrayList<>();
        this.functionEntries  = new ArrayList<>();
        this.workingCoreEntries = new ArrayList<>();

        this.priority     = 0;
        this.hideFromJEI  = false;
        this.resetOnError = false;
        this.customRecipeId = "";
    }

    /**
     * Only replaces fields that are null, so values already set are kept; the defaults it uses
     * match the constructor's, such as ">=" for redstoneCmp.
     */
    public void ensureNonNull() {
        if (blockEntries == null)  blockEntries  = new ArrayList<>();
        if (dropEntries == null) dropEntries = new ArrayList<>();
        if (durabilityOps == null) durabilityOps = new ArrayList<>();
        if (effectEntries == null)    effectEntries    = new ArrayList<>();
        if (entityEntries == null)    entityEntries    = new ArrayList<>();
        if (commandEntries == null)   commandEntries   = new ArrayList<>();
        if (itemTransformEntries == null) itemTransformEntries = new ArrayList<>();
        if (radiationEntries  == null) radiationEntries = new ArrayList<>();
        if (functionEntries  == null) functionEntries  = new ArrayList<>();
        if (workingCoreEntries == null) workingCoreEntries = new ArrayList<>();
        if (redstoneCmp == null) redstoneCmp = ">=";
        if (weather == null) weather = "";
        if (dimensionWhitelist == null) dimensionWhitelist = "";
        if (dimensionBlacklist == null) dimensionBlacklist = "";
        if (biomeWhitelist == null) biomeWhitelist = "";
        if (biomeBlacklist == null) biomeBlacklist = "";
        if (buttonPressed == null) buttonPressed = "";
        if (buttonReleased == null) buttonReleased = "";
        if (requireTime == null) requireTime = "";
        if (customRecipeId == null) customRecipeId = "";
        if (lootTable == null) lootTable = "";
        if (posX == null) posX = "";
        if (posY == null) posY = "";
        if (posZ == null) posZ = "";
    }

}
