/*
 * Builds a two-pane editor: the left column is a scrollable list of requirement categories, and
 * the right pane holds the widgets for the selected category, all editing a working copy of an
 * AdvancedData. The constructor copies the incoming data into string fields and new entry objects.
 * Widget responders write edits back into those fields, and every navigation, add, remove or
 * layout-changing toggle calls rebuildWidgets, which reruns init to recreate the left buttons and
 * the selected panel only. render draws the frame, the nav scrollbar, the panel's text labels, the
 * widgets, and finally the autocomplete dropdown for the dimension and biome list fields. Save
 * turns the strings into a fresh AdvancedData, passes it to onSave and reopens the previous
 * screen; Cancel, Back and Escape reopen it without calling onSave.
 */
package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.data.IdScanner;
import com.valnoro.kjsigrm.recipe.AdvancedData;
import com.valnoro.kjsigrm.recipe.StructureRequirement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import org.lwjgl.glfw.GLFW;

/**
 * Screen for editing a recipe's advanced requirements, one component panel at a time.
 */
public class RecipeAdvancedScreen extends Screen {

    /**
     * Fixed size of the background frame; bgX and bgY centre it, so a 1000x600 window puts its
     * top-left corner at (300, 180).
     */
    private static final int BG_W = 400;
    private static final int BG_H = 240;
    /**
     * Width of the nav column; the right panel starts LEFT_W + PANEL_GAP to the right of the frame
     * edge and is BG_W - 82 - 6 - 6 = 306 px wide, the rw every build and render method works
     * with.
     */
    private static final int LEFT_W = 82;
    private static final int PANEL_GAP = 6;

    private static final int SB_W = 5; // scrollbar width

    /**
     * Colours are ARGB with a full alpha byte, except COL_LEFT_DIM, whose low alpha only darkens
     * the fill already drawn beneath it.
     */
    private static final int COL_BG_BORDER = 0xFF8B8B8B;
    private static final int COL_BG_FILL = 0xFFD0CEC8;
    private static final int COL_LEFT_DIM = 0x22000000;
    private static final int COL_SEP = 0xFF888888;
    private static final int COL_LABEL = 0xFF444444;
    private static final int COL_LABEL2 = 0xFF666666;
    private static final int COL_SB_TRACK = 0xFF666666;
    private static final int COL_SB_THUMB = 0xFFAAAAAA;
    private static final int COL_SB_ACTIVE = 0xFFCCCCCC;

    /**
     * Cycle order of the redstone comparator button; redstoneCmpIdx indexes this array and cmpIdx
     * maps an unknown string to index 0, ">=".
     */
    private static final String[] COMPARATORS = {">=", ">", "==", "<", "<="};

    /**
     * Pairs of {nav label, panel key}; each key must match a case in both the init switch and the
     * render switch, or its panel shows no widgets and no labels. The 24 entries with 13 visible
     * give a largest scroll offset of 11.
     */
    private static final String[][] LEFT_ITEMS = {
            {"Biome", "biome"},
            {"Block", "block"},
            {"Button", "button"},
            {"Chunkload", "chunkload"},
            {"Command", "command"},
            {"Dimension", "dimension"},
            {"Drop", "drop"},
            {"Durability", "durability"},
            {"Effect", "effect"},
            {"Entity", "entity"},
            {"Experience", "experience"},
            {"Fuel", "fuel"},
            {"Function", "function"},
            {"General", "general"},
            {"Item Transform", "transform"},
            {"Loot Table", "loot"},
            {"Position", "position"},
            {"Radiation", "radiation"},
            {"Redstone", "redstone"},
            {"Sky", "sky"},
            {"Structure", "structure"},
            {"Time", "time"},
            {"Weather", "weather"},
            {"Working Core", "workingcore"},
    };

    /**
     * Screen reopened by goBack, whether the user saves or cancels.
     */
    private final Screen previousScreen;
    /**
     * Receives the rebuilt AdvancedData; called only from saveAndReturn.
     */
    private final Consumer<AdvancedData> onSave;
    /**
     * The working-core panel and its labels test coreCount <= 0, so a negative count is treated
     * the same as zero.
     */
    private final int coreCount; // 0 = machine has no processor

    //  State
    private String selectedComponent = "structure";
    /**
     * Index in LEFT_ITEMS of the first visible nav button; scrolling, clicking and dragging keep
     * it within 0..11.
     */
    private int leftScrollOffset = 0;
    /**
     * Thirteen 14 px buttons at a 16 px pitch from bgY + 26 end at bgY + 232, just inside the 240
     * px frame.
     */
    private static final int NAV_MAX_VISIBLE = 13;
    // scrollbar drag state
    private boolean sbDragging = false;
    /**
     * Set when a press lands on the thumb; mouseDragged moves the offset relative to this starting
     * point and offset, and mouseReleased clears the drag.
     */
    private double sbDragStartY = 0;
    private int sbDragStartOffset = 0;

    // Structure
    private String pasteContent = "";
    /**
     * Unlike pasteContent, which only feeds the Parse button, the pattern is saved, and only when
     * it is not blank.
     */
    private String patternRaw = "";
    /**
     * Insertion order is kept, so the key rows appear in the same order after every rebuild and
     * are saved in that order.
     */
    private final Map<String, String> structureKeys = new LinkedHashMap<>();

    // Experience
    private String xpRequireStr = "0";
    /**
     * Numeric inputs are held as text so partial or invalid typing survives rebuilds;
     * saveAndReturn parses them, defaulting to 0.
     */
    private boolean xpRequirePerTick = false;
    private String xpProduceStr = "0";
    private boolean xpProducePerTick = false;
    private String levelRequireStr = "0";
    private boolean levelRequirePerTick = false;
    private String levelProduceStr = "0";
    private boolean levelProducePerTick = false;

    // Redstone
    private int redstoneCmpIdx = 0;
    /**
     * Blank means no redstone requirement and is saved as -1; other text is clamped to 0..15 on
     * save.
     */
    private String redstoneStr = "";

    // Weather
    private String weather = "";

    // Dimension
    private String dimensionWhitelist = "";
    /**
     * Comma-separated id lists, edited by typing, by the registry picker or by accepting an
     * autocomplete suggestion; stripped on save.
     */
    private String dimensionBlacklist = "";

    // Biome
    private String biomeWhitelist = "";
    /**
     * Same comma-separated format as the dimension lists, with the biome id pool used for
     * suggestions.
     */
    private String biomeBlacklist = "";

    // Button
    private String buttonPressed = "";
    /**
     * Only one of the two ids is editable at a time; buttonMode picks which one the shared box
     * shows and writes.
     */
    private String buttonReleased = "";
    /**
     * Display state only, never saved; it starts as "pressed" on every open.
     */
    private String buttonMode = "pressed";

    // Chunkload
    private boolean chunkloadEnabled = false;
    /**
     * Kept as text even while chunkloading is disabled, so re-enabling restores the last radius;
     * the save clamps it to 1..32.
     */
    private String chunkloadStr = "8";

    // Sky
    private boolean mustSeeSky = false;

    // Time
    private String requireTime = "";

    //Block
    private final List<AdvancedData.BlockRequirement> blockEntries = new ArrayList<>();

    // Drop
    private final List<AdvancedData.DropEntry> dropEntries = new ArrayList<>();

    //Durability
    private final List<AdvancedData.DurabilityOp> durabilityOps = new ArrayList<>();

    //Effect
    private final List<AdvancedData.EffectEntry> effectEntries = new ArrayList<>();

    //Entity / Command
    private final List<AdvancedData.EntityEntry> entityEntries = new ArrayList<>();
    /**
     * Like the other entry lists, holds objects that the widget lambdas mutate in place and that
     * the save hands over directly.
     */
    private final List<AdvancedData.CommandEntry> commandEntries = new ArrayList<>();

    //Fuel
    private String fuelStr = "";

    //Item Transform
    private final List<AdvancedData.ItemTransformEntry> itemTransformEntries = new ArrayList<>();

    //Loot Table
    private String lootTableStr = "";
    /**
     * Shown as text and parsed to a double on save, falling back to 0.0.
     */
    private String lootLuckStr = "0.0";

    //Position
    private String posXStr = "";
    /**
     * Position ranges are stored and saved as typed, without stripping.
     */
    private String posYStr = "";
    private String posZStr = "";

    //Radiation
    private final List<AdvancedData.RadiationEntry> radiationEntries = new ArrayList<>();

    //Function
    private final List<AdvancedData.FunctionEntry> functionEntries = new ArrayList<>();

    //Working Core
    private final List<AdvancedData.WorkingCoreEntry> workingCoreEntries = new ArrayList<>();

    // General
    private String priorityStr = "0";
    /**
     * Toggle flags for the General panel, copied straight into the saved data.
     */
    private boolean hideFromJEI = false;
    private boolean resetOnError = false;
    /**
     * Saved stripped; blank leaves the recipe without a custom id.
     */
    private String customRecipeIdStr = "";

    // Autocomplete dropdowns (Dimension + Biome)
    private EditBox dimWlBox = null;
    /**
     * init resets these to null, so only the boxes built for the current panel can be reported as
     * the focused autocomplete box.
     */
    private EditBox dimBlBox = null;
    private EditBox biomeWlBox = null;
    private EditBox biomeBlBox = null;
    /**
     * Suggestion pools, filled on the first build of the matching panel and replaced by its
     * Refresh button.
     */
    private List<String> allDimensionIds = new ArrayList<>();
    private List<String> allBiomeIds = new ArrayList<>();

    /**
     * Eight rows at SUGGEST_H px each give a dropdown 8 * 11 + 2 = 90 px tall, including the 1 px
     * border top and bottom.
     */
    private static final int SUGGEST_MAX = 8;  // max rows visible in dropdown at once
    private static final int SUGGEST_H = 11; // px height per suggestion row
    /** Index of the keyboard-highlighted suggestion (-1 = none). */
    private int suggestionIndex = -1;


    /**
     * saveAndReturn reads this box directly when it exists, so a pattern typed in the structure
     * panel is stripped before saving.
     */
    private EditBox patternBox = null;
    /**
     * Parallel lists: keyValueBoxes[i] edits structureKeys[keyChars[i]]. Only buildStructurePanel
     * fills them and init clears them, so they are empty while any other panel is shown.
     */
    private final List<EditBox> keyValueBoxes = new ArrayList<>();
    private final List<String> keyChars = new ArrayList<>();


    /**
     * A null initial leaves every field at its declared default, which is the state of a recipe
     * with no advanced requirements.
     */
    public RecipeAdvancedScreen(Screen previousScreen, AdvancedData initial, int coreCount, Consumer<AdvancedData> onSave) {
        super(Component.literal("Advanced"));
        this.previousScreen = previousScreen;
        this.onSave = onSave;
        this.coreCount = coreCount;
        if (initial != null) loadFromData(initial);
    }

    /**
     * Copies every scalar into its text or flag field and rebuilds each entry list from new entry
     * objects built from the source entry's fields, so the lists here do not share entry instances
     * with the incoming data.
     */
    private void loadFromData(AdvancedData d) {
        if (d.structure != null) {
            this.patternRaw = d.structure.patternRaw;
            // putAll adds to the map; it is empty at this point because loadFromData runs only
            // from the constructor.
            this.structureKeys.putAll(d.structure.keys);
        }
        this.xpRequireStr = String.valueOf(d.xpRequire);
        this.xpRequirePerTick = d.xpRequirePerTick;
        this.xpProduceStr = String.valueOf(d.xpProduce);
        this.xpProducePerTick = d.xpProducePerTick;
        this.levelRequireStr = String.valueOf(d.levelRequire);
        this.levelRequirePerTick = d.levelRequirePerTick;
        this.levelProduceStr = String.valueOf(d.levelProduce);
        this.levelProducePerTick = d.levelProducePerTick;
        this.redstoneCmpIdx = cmpIdx(d.redstoneCmp);
        // A negative stored value means disabled and becomes a blank box, which saveAndReturn
        // turns back into -1.
        this.redstoneStr = d.redstoneValue < 0 ? "" : String.valueOf(d.redstoneValue);
        this.weather = d.weather;
        this.dimensionWhitelist = d.dimensionWhitelist;
        this.dimensionBlacklist = d.dimensionBlacklist;
        this.biomeWhitelist = d.biomeWhitelist;
        this.biomeBlacklist = d.biomeBlacklist;
        this.buttonPressed = d.buttonPressed;
        this.buttonReleased = d.buttonReleased;
        // Any radius of 1 or more enables chunkloading; the stored -1 and other values below 1
        // leave it off.
        this.chunkloadEnabled = d.chunkloadRadius >= 1;
        // The text gets a usable default even when disabled: -1 shows "8", 0 or -5 show "1", and
        // 12 shows "12".
        this.chunkloadStr = String.valueOf(Math.max(1, d.chunkloadRadius == -1 ? 8 : d.chunkloadRadius));
        this.mustSeeSky = d.mustSeeSky;
        this.requireTime = d.requireTime;
        this.blockEntries.clear();
        for (AdvancedData.BlockRequirement b : d.blockEntries) {
            this.blockEntries.add(new AdvancedData.BlockRequirement(
                    b.method, b.block, b.amount, b.comparator,
                    b.startX, b.startY, b.startZ,
                    b.endX, b.endY, b.endZ,
                    b.breakFilter, b.whitelist, b.order));
        }
        this.dropEntries.clear();
        for (AdvancedData.DropEntry dr : d.dropEntries) {
            this.dropEntries.add(new AdvancedData.DropEntry(
                    dr.method, dr.mode, dr.item, dr.amount, dr.radius, dr.whitelist));
        }
        this.durabilityOps.clear();
        for (AdvancedData.DurabilityOp op : d.durabilityOps) {
            this.durabilityOps.add(new AdvancedData.DurabilityOp(op.type, op.ingredient, op.amount, op.slot));
        }
        this.effectEntries.clear();
        for (AdvancedData.EffectEntry e : d.effectEntries) {
            this.effectEntries.add(new AdvancedData.EffectEntry(e.timing, e.effect, e.time, e.radius, e.level, e.filter));
        }
        this.entityEntries.clear();
        for (AdvancedData.EntityEntry e : d.entityEntries) {
            this.entityEntries.add(new AdvancedData.EntityEntry(e.method, e.amount, e.radius, e.filter, e.whitelist));
        }

        this.commandEntries.clear();
        for (AdvancedData.CommandEntry c : d.commandEntries)
            this.commandEntries.add(new AdvancedData.CommandEntry(c.timing, c.command, c.permLevel, c.log));

        // A fuel amount of 0 or less shows as a blank box, which the save writes back as 0.
        this.fuelStr = d.fuelAmount > 0 ? String.valueOf(d.fuelAmount) : "";
        this.itemTransformEntries.clear();
        for (AdvancedData.ItemTransformEntry t : d.itemTransformEntries)
            this.itemTransformEntries.add(new AdvancedData.ItemTransformEntry(t.input, t.output, t.inputSlot, t.outputSlot, t.transformer));

        // Null strings from the data become empty text so the boxes and the later strip calls
        // always have a value.
        this.lootTableStr = d.lootTable != null ? d.lootTable : "";
        this.lootLuckStr = String.valueOf(d.lootTableLuck);
        this.posXStr = d.posX != null ? d.posX : "";
        this.posYStr = d.posY != null ? d.posY : "";
        this.posZStr = d.posZ != null ? d.posZ : "";

        this.radiationEntries.clear();
        for (AdvancedData.RadiationEntry r : d.radiationEntries)
            this.radiationEntries.add(new AdvancedData.RadiationEntry(r.method, r.amount, r.useRadius, r.radius));

        this.functionEntries.clear();
        for (AdvancedData.FunctionEntry f : d.functionEntries)
            this.functionEntries.add(new AdvancedData.FunctionEntry(f.timing, f.functionId));

        this.workingCoreEntries.clear();
        for (AdvancedData.WorkingCoreEntry w : d.workingCoreEntries)
            this.workingCoreEntries.add(new AdvancedData.WorkingCoreEntry(w.coreIndex, w.recipeId));

        this.priorityStr = String.valueOf(d.priority);
        this.hideFromJEI = d.hideFromJEI;
        this.resetOnError = d.resetOnError;
        this.customRecipeIdStr = d.customRecipeId != null ? d.customRecipeId : "";
    }

    /**
     * Linear search over COMPARATORS; a null or unrecognised comparator returns 0, so it loads as
     * ">=".
     */
    private static int cmpIdx(String cmp) {
        for (int i = 0; i < COMPARATORS.length; i++)
            if (COMPARATORS[i].equals(cmp)) return i;
        return 0;
    }


    /**
     * Runs when the screen opens, when the window is resized and after every rebuildWidgets call,
     * so it must rebuild everything from the fields alone.
     */
    @Override
    protected void init() {
        // References to panel-specific boxes are cleared first because only the selected panel
        // recreates them; otherwise boxes from a previous panel would still be seen by
        // autocomplete, label drawing and save.
        this.patternBox = null;
        this.biomeBlBox = null;
        this.biomeWlBox = null;
        this.dimBlBox = null;
        this.dimWlBox = null;
        keyValueBoxes.clear();
        keyChars.clear();

        // The same geometry is recomputed in render, so the labels drawn there line up with the
        // widgets placed here.
        int bgX = bgX(), bgY = bgY();
        int rx = bgX + LEFT_W + PANEL_GAP;
        int ry = bgY + 10;
        int rw = BG_W - LEFT_W - PANEL_GAP - 6;

        // Back button
        addRenderableWidget(Button.builder(Component.literal("\u2190 Back"), b -> goBack())
                .bounds(bgX + 4, bgY + 4, LEFT_W - 11, 14).build());

        // Left nav buttons
        int bx = bgX + 2;
        // Nav buttons start below the Back button and step 16 px downward, 14 px tall each.
        int by = bgY + 26;
        int bw = LEFT_W - 9;
        // With 24 items and an offset of at most 11, there are always 13 buttons; the min stops
        // the loop reading past the array if the offset ever exceeds that.
        int visCount = Math.min(NAV_MAX_VISIBLE, LEFT_ITEMS.length - leftScrollOffset);
        for (int i = 0; i < visCount; i++) {
            String[] item = LEFT_ITEMS[leftScrollOffset + i];
            // Button i shows LEFT_ITEMS[leftScrollOffset + i], so scrolling by one shifts every
            // label up one row.
            addLeftBtn(item[0], item[1], bx, by + i * 16, bw, 14);
        }

        // Right panel
        switch (selectedComponent) {
            // Exactly one panel builder runs; a key with no case builds nothing, not even Save and
            // Cancel.
            case "structure" -> buildStructurePanel(rx, ry, rw, bgY);
            case "experience" -> buildExperiencePanel(rx, ry, rw, bgY);
            case "redstone" -> buildRedstonePanel(rx, ry, rw, bgY);
            case "weather" -> buildWeatherPanel(rx, ry, rw, bgY);
            case "dimension" -> buildDimensionPanel(rx, ry, rw, bgY);
            case "biome" -> buildBiomePanel(rx, ry, rw, bgY);
            case "button" -> buildButtonPanel(rx, ry, rw, bgY);
            case "chunkload" -> buildChunkloadPanel(rx, ry, rw, bgY);
            case "sky" -> buildSkyPanel(rx, ry, rw, bgY);
            case "time" -> buildTimePanel(rx, ry, rw, bgY);
            case "block" -> buildBlockPanel(rx, ry, rw, bgY);
            case "drop" -> buildDropPanel(rx, ry, rw, bgY);
            case "durability" -> buildDurabilityPanel(rx, ry, rw, bgY);
            case "effect" -> buildEffectPanel(rx, ry, rw, bgY);
            case "entity" -> buildEntityPanel(rx, ry, rw, bgY);
            case "command" -> buildCommandPanel(rx, ry, rw, bgY);
            case "fuel" -> buildFuelPanel(rx, ry, rw, bgY);
            case "transform" -> buildTransformPanel(rx, ry, rw, bgY);
            case "loot" -> buildLootPanel(rx, ry, rw, bgY);
            case "position" -> buildPositionPanel(rx, ry, rw, bgY);
            case "radiation" -> buildRadiationPanel(rx, ry, rw, bgY);
            case "function" -> buildFunctionPanel(rx, ry, rw, bgY);
            case "workingcore" -> buildWorkingCorePanel(rx, ry, rw, bgY);
            case "general" -> buildGeneralPanel(rx, ry, rw, bgY);
        }
    }

    /**
     * The selected category gets a triangle marker; clicking switches panels, drops any
     * keyboard-highlighted suggestion from the old panel and rebuilds so the marker and right pane
     * follow.
     */
    private void addLeftBtn(String label, String key, int x, int y, int w, int h) {
        boolean active = selectedComponent.equals(key);
        addRenderableWidget(Button.builder(
                        Component.literal((active ? "\u25ba" : " ") + " " + label),
                        b -> {
                            selectedComponent = key;
                            suggestionIndex = -1;
                            rebuildWidgets();
                        })
                .bounds(x, y, w, h).build());
    }


    /**
     * Builds a paste box, a Parse button, the pattern box and one row per structure key, laid out
     * top to bottom from ry + 16.
     */
    private void buildStructurePanel(int rx, int ry, int rw, int bgY) {
        EditBox paste = new EditBox(font, rx, ry + 16, rw, 14,
                Component.literal("Paste KubeJS here"));
        // The raised length limit lets a whole pasted structure definition fit in one box.
        paste.setMaxLength(16384);
        paste.setValue(pasteContent);
        paste.setResponder(s -> pasteContent = s);
        addRenderableWidget(paste);

        // Parse reads pasteContent, kept current by the responder above, rather than the box
        // itself.
        addRenderableWidget(Button.builder(Component.literal("Parse"), b -> parseStructure())
                .bounds(rx + rw - 44, ry + 33, 44, 14).build());

        // The pattern box sits 54 px below the panel top; key rows begin 22 px under it and step
        // 14 px each.
        int y = ry + 54;
        patternBox = new EditBox(font, rx, y, rw, 14, Component.literal("Pattern"));
        patternBox.setMaxLength(16384);
        patternBox.setValue(patternRaw);
        patternBox.setResponder(s -> patternRaw = s);
        addRenderableWidget(patternBox);
        y += 22;

        // Each key row is indented 22 px to leave room for the "c →" label that
        // renderStructureLabels draws from the box's own Y position.
        for (Map.Entry<String, String> entry : structureKeys.entrySet()) {
            final String kc = entry.getKey();
            keyChars.add(kc);
            EditBox kvb = new EditBox(font, rx + 22, y, rw - 26, 12,
                    Component.literal("Key " + kc));
            kvb.setMaxLength(8192);
            kvb.setValue(entry.getValue());
            // Writing into structureKeys on every keystroke keeps edits across rebuilds; put on an
            // existing key keeps its place in the LinkedHashMap.
            kvb.setResponder(s -> structureKeys.put(kc, s));
            addRenderableWidget(kvb);
            keyValueBoxes.add(kvb);
            y += 14;
        }

        // Every panel builder ends with the same Save and Cancel pair along the bottom of the
        // frame.
        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Four rows of value box plus total/per-tick toggle, at ry + 20, 38, 60 and 78;
     * renderExperienceLabels draws the row names 3 px lower.
     */
    private void buildExperiencePanel(int rx, int ry, int rw, int bgY) {
        // ReqXp at ry+20, ProdXp at ry+38, ReqLvl at ry+60, ProdLvl at ry+78
        int vx = rx + 70;
        // Value boxes start 70 px in and toggles 126 px in, leaving the left part of each row for
        // its label.
        int tx = rx + 126;
        int vw = 50;
        int tw = 44;

        // Row 1: Req XP
        EditBox reqXp = new EditBox(font, vx, ry + 20, vw, 12, Component.literal("0"));
        // The value is set before the limit; 10 characters is enough for any int, and
        // saveAndReturn falls back to 0 for text that does not parse.
        reqXp.setValue(xpRequireStr);
        reqXp.setMaxLength(10);
        reqXp.setResponder(s -> xpRequireStr = s);
        addRenderableWidget(reqXp);
        // A one-element array is a mutable holder the lambda can flip, since captured locals must
        // be effectively final; the field is updated as well so the state survives a rebuild.
        final boolean[] rxpt = {xpRequirePerTick};
        addRenderableWidget(Button.builder(Component.literal(rxpt[0] ? "/tick" : "total"),
                b -> {
                    rxpt[0] = !rxpt[0];
                    xpRequirePerTick = rxpt[0];
                    b.setMessage(Component.literal(rxpt[0] ? "/tick" : "total"));
                }).bounds(tx, ry + 20, tw, 12).build());

        // Row 2: Produce XP
        EditBox proXp = new EditBox(font, vx, ry + 38, vw, 12, Component.literal("0"));
        proXp.setValue(xpProduceStr);
        proXp.setMaxLength(10);
        proXp.setResponder(s -> xpProduceStr = s);
        addRenderableWidget(proXp);
        final boolean[] pxpt = {xpProducePerTick};
        addRenderableWidget(Button.builder(Component.literal(pxpt[0] ? "/tick" : "total"),
                b -> {
                    pxpt[0] = !pxpt[0];
                    xpProducePerTick = pxpt[0];
                    b.setMessage(Component.literal(pxpt[0] ? "/tick" : "total"));
                }).bounds(tx, ry + 38, tw, 12).build());

        // Row 3: Req Level
        EditBox reqLv = new EditBox(font, vx, ry + 60, vw, 12, Component.literal("0"));
        reqLv.setValue(levelRequireStr);
        reqLv.setMaxLength(10);
        reqLv.setResponder(s -> levelRequireStr = s);
        addRenderableWidget(reqLv);
        final boolean[] rlpt = {levelRequirePerTick};
        addRenderableWidget(Button.builder(Component.literal(rlpt[0] ? "/tick" : "total"),
                b -> {
                    rlpt[0] = !rlpt[0];
                    levelRequirePerTick = rlpt[0];
                    b.setMessage(Component.literal(rlpt[0] ? "/tick" : "total"));
                }).bounds(tx, ry + 60, tw, 12).build());

        // Row 4: Produce Level
        EditBox proLv = new EditBox(font, vx, ry + 78, vw, 12, Component.literal("0"));
        proLv.setValue(levelProduceStr);
        proLv.setMaxLength(10);
        proLv.setResponder(s -> levelProduceStr = s);
        addRenderableWidget(proLv);
        final boolean[] plpt = {levelProducePerTick};
        addRenderableWidget(Button.builder(Component.literal(plpt[0] ? "/tick" : "total"),
                b -> {
                    plpt[0] = !plpt[0];
                    levelProducePerTick = plpt[0];
                    b.setMessage(Component.literal(plpt[0] ? "/tick" : "total"));
                }).bounds(tx, ry + 78, tw, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * One comparator button cycling through COMPARATORS and a value box beside it, both at ry +
     * 24.
     */
    private void buildRedstonePanel(int rx, int ry, int rw, int bgY) {
        // Comparator button + value field beside it, at ry+24
        addRenderableWidget(Button.builder(Component.literal(COMPARATORS[redstoneCmpIdx]),
                b -> {
                    // Wraps after the last entry: "<=" (index 4) goes back to ">=" (index 0).
                    redstoneCmpIdx = (redstoneCmpIdx + 1) % COMPARATORS.length;
                    b.setMessage(Component.literal(COMPARATORS[redstoneCmpIdx]));
                }).bounds(rx, ry + 24, 24, 14).build());

        EditBox box = new EditBox(font, rx + 28, ry + 24, 36, 14, Component.literal("0"));
        box.setValue(redstoneStr);
        // Two characters allow 0..15 and also values the save then clamps, for example "20"
        // becomes 15.
        box.setMaxLength(2);
        box.setResponder(s -> redstoneStr = s);
        addRenderableWidget(box);

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * opts and lbls are parallel arrays; the empty option stands for no weather requirement and is
     * labelled "None".
     */
    private void buildWeatherPanel(int rx, int ry, int rw, int bgY) {
        // 5 buttons in two rows, at ry+24 and ry+42
        String[] opts = {"clear", "rain", "snow", "thunder", ""};
        String[] lbls = {"Clear", "Rain", "Snow", "Thunder", "None"};
        // Row 1: first 3 buttons
        for (int i = 0; i < 3; i++) {
            final String opt = opts[i];
            addRenderableWidget(Button.builder(
                            Component.literal((weather.equals(opt) ? "\u25ba " : "") + lbls[i]),
                            b -> {
                                weather = opt;
                                // Rebuilding moves the triangle marker to the chosen button, since
                                // each label is fixed when it is built.
                                rebuildWidgets();
                            })
                    .bounds(rx + i * 54, ry + 24, 50, 14).build());
        }
        // Row 2: last 2 buttons
        for (int i = 3; i < 5; i++) {
            final String opt = opts[i];
            addRenderableWidget(Button.builder(
                            Component.literal((weather.equals(opt) ? "\u25ba " : "") + lbls[i]),
                            b -> {
                                weather = opt;
                                rebuildWidgets();
                            })
                    .bounds(rx + (i - 3) * 54, ry + 42, 50, 14).build());
        }
        addSaveCancel(rx, rw, bgY);
    }

    private void buildDimensionPanel(int rx, int ry, int rw, int bgY) {
        // label at ry+12, box at ry+26, label at ry+66, box at ry+80
        if (allDimensionIds.isEmpty()) allDimensionIds = IdScanner.allDimensionIds();

        // Refresh only replaces the pool; no rebuild is needed because renderAutocomplete filters
        // the pool again every frame.
        addRenderableWidget(Button.builder(Component.literal("\u21bb Refresh"),
                b -> allDimensionIds = IdScanner.allDimensionIds())
                .bounds(rx + rw - 58, ry + 4, 56, 12).build());

        // Each list box is shortened by the picker button plus a 2 px gap: 306 - 16 - 2 = 288 px.
        int pickerBtnW = 16;
        int fieldW = rw - pickerBtnW - 2;

        dimWlBox = new EditBox(font, rx, ry + 26, fieldW, 14,
                Component.literal("namespace:id, namespace:id, ..."));
        dimWlBox.setMaxLength(4096);
        dimWlBox.setValue(dimensionWhitelist);
        dimWlBox.setResponder(s -> dimensionWhitelist = s);
        addRenderableWidget(dimWlBox);
        // The "…" button opens a registry picker with this screen as parent; its callback appends
        // the chosen id after ", ", or uses it alone when the list is blank.
        addRenderableWidget(Button.builder(Component.literal("\u2026"), b -> {
                    if (minecraft != null)
                        minecraft.setScreen(RegistryPickerScreen.forRegistry(this,
                                Registries.DIMENSION_TYPE, id -> {
                                    dimensionWhitelist = dimensionWhitelist.isBlank()
                                            ? id : dimensionWhitelist + ", " + id;
                                    // The lambda reads the dimWlBox field at callback time, so it
                                    // updates whichever whitelist box the latest panel build
                                    // created, and skips the update when there is none.
                                    if (dimWlBox != null) dimWlBox.setValue(dimensionWhitelist);
                                }));
                }).bounds(rx + fieldW + 2, ry + 26, pickerBtnW, 14).build());

        dimBlBox = new EditBox(font, rx, ry + 80, fieldW, 14,
                Component.literal("namespace:id, namespace:id, ..."));
        dimBlBox.setMaxLength(4096);
        dimBlBox.setValue(dimensionBlacklist);
        dimBlBox.setResponder(s -> dimensionBlacklist = s);
        addRenderableWidget(dimBlBox);
        // Same picker flow as the whitelist, appending to the blacklist text and its box.
        addRenderableWidget(Button.builder(Component.literal("\u2026"), b -> {
                    if (minecraft != null)
                        minecraft.setScreen(RegistryPickerScreen.forRegistry(this,
                                Registries.DIMENSION_TYPE, id -> {
                                    dimensionBlacklist = dimensionBlacklist.isBlank()
                                            ? id : dimensionBlacklist + ", " + id;
                                    if (dimBlBox != null) dimBlBox.setValue(dimensionBlacklist);
                                }));
                }).bounds(rx + fieldW + 2, ry + 80, pickerBtnW, 14).build());

        addSaveCancel(rx, rw, bgY);
    }

    private void buildBiomePanel(int rx, int ry, int rw, int bgY) {
        // same layout as dimension panel: label at ry+12, box at ry+26, label at ry+66, box at ry+80
        if (allBiomeIds.isEmpty()) allBiomeIds = IdScanner.allBiomeIds();

        // Mirrors the dimension panel exactly, with the biome registry and biome id pool in place
        // of the dimension ones.
        addRenderableWidget(Button.builder(Component.literal("\u21bb Refresh"),
                b -> allBiomeIds = IdScanner.allBiomeIds())
                .bounds(rx + rw - 58, ry + 4, 56, 12).build());

        int pickerBtnW = 16;
        int fieldW = rw - pickerBtnW - 2;

        biomeWlBox = new EditBox(font, rx, ry + 26, fieldW, 14,
                Component.literal("namespace:id, namespace:id, ..."));
        biomeWlBox.setMaxLength(4096);
        biomeWlBox.setValue(biomeWhitelist);
        biomeWlBox.setResponder(s -> biomeWhitelist = s);
        addRenderableWidget(biomeWlBox);
        // Picker results are appended to the biome whitelist with the same blank-or-comma rule
        // used for dimensions.
        addRenderableWidget(Button.builder(Component.literal("\u2026"), b -> {
                    if (minecraft != null)
                        minecraft.setScreen(RegistryPickerScreen.forRegistry(this,
                                Registries.BIOME, id -> {
                                    biomeWhitelist = biomeWhitelist.isBlank()
                                            ? id : biomeWhitelist + ", " + id;
                                    if (biomeWlBox != null) biomeWlBox.setValue(biomeWhitelist);
                                }));
                }).bounds(rx + fieldW + 2, ry + 26, pickerBtnW, 14).build());

        biomeBlBox = new EditBox(font, rx, ry + 80, fieldW, 14,
                Component.literal("namespace:id, namespace:id, ..."));
        biomeBlBox.setMaxLength(4096);
        biomeBlBox.setValue(biomeBlacklist);
        biomeBlBox.setResponder(s -> biomeBlacklist = s);
        addRenderableWidget(biomeBlBox);
        // Blacklist counterpart of the picker button above, writing biomeBlacklist and biomeBlBox.
        addRenderableWidget(Button.builder(Component.literal("\u2026"), b -> {
                    if (minecraft != null)
                        minecraft.setScreen(RegistryPickerScreen.forRegistry(this,
                                Registries.BIOME, id -> {
                                    biomeBlacklist = biomeBlacklist.isBlank()
                                            ? id : biomeBlacklist + ", " + id;
                                    if (biomeBlBox != null) biomeBlBox.setValue(biomeBlacklist);
                                }));
                }).bounds(rx + fieldW + 2, ry + 80, pickerBtnW, 14).build());

        addSaveCancel(rx, rw, bgY);
    }

    private void buildButtonPanel(int rx, int ry, int rw, int bgY) {
        // toggle + single EditBox
        int tw = 54;
        // Flipping the mode must rebuild, because the shared id box below has to be recreated
        // holding the other string.
        addRenderableWidget(Button.builder(Component.literal(buttonMode),
                b -> {
                    buttonMode = "pressed".equals(buttonMode) ? "released" : "pressed";
                    b.setMessage(Component.literal(buttonMode));
                    rebuildWidgets();
                }).bounds(rx, ry + 24, tw, 14).build());

        // The box is loaded from whichever id the current mode selects.
        String curVal = "pressed".equals(buttonMode) ? buttonPressed : buttonReleased;
        EditBox idBox = new EditBox(font, rx + tw + 4, ry + 24,
                rw - tw - 4, 14, Component.literal("button_id"));
        idBox.setMaxLength(256);
        idBox.setValue(curVal);
        // The responder checks buttonMode on each keystroke, so typing always goes to the id that
        // the mode shows.
        idBox.setResponder(s -> {
            if ("pressed".equals(buttonMode)) buttonPressed = s;
            else buttonReleased = s;
        });
        addRenderableWidget(idBox);
        addSaveCancel(rx, rw, bgY);
    }

    private void buildChunkloadPanel(int rx, int ry, int rw, int bgY) {
        //   toggle at ry+26, "Radius:" label at ry+44 (drawn in renderChunkloadLabels),
        //   EditBox at ry+56, buttons at ry+56
        final boolean[] en = {chunkloadEnabled};
        // Same array-holder toggle pattern as the experience rows; the enable flag and the radius
        // text are independent.
        addRenderableWidget(Button.builder(
                        Component.literal(en[0] ? "[X] Enable" : "[ ] Enable"),
                        b -> {
                            en[0] = !en[0];
                            chunkloadEnabled = en[0];
                            b.setMessage(Component.literal(en[0] ? "[X] Enable" : "[ ] Enable"));
                        })
                .bounds(rx, ry + 26, 80, 14).build());

        // Range EditBox at ry+56 (drawn label "Radius:" at ry+44)
        EditBox radBox = new EditBox(font, rx, ry + 56, 44, 14, Component.literal("1-32"));
        // Four characters cover the 1..32 range and a sign; the save clamps whatever is typed.
        radBox.setValue(chunkloadStr);
        radBox.setMaxLength(4);
        radBox.setResponder(s -> chunkloadStr = s);
        addRenderableWidget(radBox);

        // +1 / -1  and  +5 / -5  buttons to the right
        int bx = rx + 48;
        // Produces +1/-1 at bx and bx + 26, then +5/-5 at bx + 56 and bx + 82; each lambda
        // captures its own step value.
        for (int step : new int[]{1, 5}) {
            addRenderableWidget(Button.builder(Component.literal("+" + step),
                    b -> adjustChunkload(radBox, step)).bounds(bx, ry + 56, 24, 14).build());
            addRenderableWidget(Button.builder(Component.literal("-" + step),
                    b -> adjustChunkload(radBox, -step)).bounds(bx + 26, ry + 56, 24, 14).build());
            bx += 56;
        }

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Unparsable text counts as 8 before the step, and the result is clamped to 1..32: "abc" +5
     * gives 13, "30" +5 gives 32, "1" -5 gives 1. Setting the box value runs its responder, which
     * keeps chunkloadStr in step.
     */
    private void adjustChunkload(EditBox box, int delta) {
        int cur = 8;
        try {
            cur = Integer.parseInt(box.getValue().strip());
        } catch (NumberFormatException ignored) {
        }
        int next = clamp(cur + delta, 1, 32);
        box.setValue(String.valueOf(next));
    }

    private void buildSkyPanel(int rx, int ry, int rw, int bgY) {
        // label (drawn) + toggle button at ry+20
        final boolean[] sky = {mustSeeSky};
        // A single toggle; the prompt above it is drawn by renderSkyLabels.
        addRenderableWidget(Button.builder(
                        Component.literal(sky[0] ? "[X] Must See Sky" : "[ ] Must See Sky"),
                        b -> {
                            sky[0] = !sky[0];
                            mustSeeSky = sky[0];
                            b.setMessage(Component.literal(sky[0] ? "[X] Must See Sky" : "[ ] Must See Sky"));
                        })
                .bounds(rx, ry + 20, 124, 14).build());
        addSaveCancel(rx, rw, bgY);
    }

    private void buildTimePanel(int rx, int ry, int rw, int bgY) {
        // EditBox at ry+24
        EditBox box = new EditBox(font, rx, ry + 24, rw, 14,
                Component.literal("[6000,18000]"));
        // Free-text range, limited to 32 characters and saved stripped; renderTimeLabels shows the
        // accepted bracket forms.
        box.setValue(requireTime);
        box.setMaxLength(32);
        box.setResponder(s -> requireTime = s);
        addRenderableWidget(box);
        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Cycle order of the block method button; blockMethodIdx maps an unknown method to index 0,
     * "requireBlock".
     */
    private static final String[] BLOCK_METHODS = {
            "requireBlock",
            "placeBlockOnStart", "placeBlockOnEnd",
            "breakAndPlaceBlockOnStart", "breakAndPlaceBlockOnEnd",
            "destroyAndPlaceBlockOnStart", "destroyAndPlaceBlockOnEnd",
            "destroyBlockOnStart", "destroyBlockOnEnd",
            "breakBlockOnStart", "breakBlockOnEnd"
    };

    /**
     * True for the methods whose main field is matched against existing blocks; for the place and
     * break-and-place variants the field names the block to place.
     */
    private static boolean blockFirstIsFilter(String m) {
        return m.equals("requireBlock")
                || m.startsWith("destroyBlock")
                || m.startsWith("breakBlock");
    }

    /**
     * Every method not starting with "place" gets the whitelist/blacklist toggle.
     */
    private static boolean blockHasWhitelist(String m) {
        return !m.startsWith("place");   // place methods have no filter
    }

    /**
     * Only requireBlock compares a counted amount, so only it gets the comparator button.
     */
    private static boolean blockHasComparator(String m) {
        return "requireBlock".equals(m);
    }

    /**
     * The break-and-place and destroy-and-place variants take a second id for what they remove,
     * shown in an extra row.
     */
    private static boolean blockHasBreakFilter(String m) {
        return m.startsWith("breakAndPlace") || m.startsWith("destroyAndPlace");
    }

    /**
     * Each entry is four 22 px rows (method, id, amount/options, coordinates) plus an optional
     * break-filter row and 12 px of spacing: 100 px, or 122 px with the filter. renderBlockLabels
     * walks the same steps to place its text.
     */
    private void buildBlockPanel(int rx, int ry, int rw, int bgY) {
        // Unlike COMPARATORS, block comparators use these spellings; cmpIndexOf maps an unknown
        // one to index 2, "==".
        int ROW = 22;
        int y = ry + 22;
        int cw = 28;

        final String[] CMP = {">>", ">=", "==", "<=", "<<"};
        final String[] ORDER = {"increasing", "decreasing", "random"};

        for (int i = 0; i < blockEntries.size(); i++) {
            final AdvancedData.BlockRequirement b = blockEntries.get(i);
            final int idx = i;
            final boolean hasCmp = blockHasComparator(b.method);
            final boolean hasWl = blockHasWhitelist(b.method);
            final boolean hasBreakFlt = blockHasBreakFilter(b.method);

            // Row 1: method selector + remove
            int[] mi = {blockMethodIdx(b.method)};
            // Changing the method rebuilds because it decides which of the comparator, whitelist
            // and break-filter widgets exist.
            addRenderableWidget(Button.builder(
                            Component.literal(BLOCK_METHODS[mi[0]]),
                            btn -> {
                                mi[0] = (mi[0] + 1) % BLOCK_METHODS.length;
                                b.method = BLOCK_METHODS[mi[0]];
                                rebuildWidgets();
                            }).bounds(rx, y, rw - 20, 12).build());
            addRenderableWidget(Button.builder(Component.literal("\u2715"),
                            btn -> {
                                // idx is the position when the panel was built; rebuilding right
                                // after removal gives the remaining rows fresh indices.
                                blockEntries.remove(idx);
                                rebuildWidgets();
                            })
                    .bounds(rx + rw - 16, y, 16, 12).build());
            y += ROW;

            // Row 2: item/block field beside the icon, with red/green validation
            final String hint = blockFirstIsFilter(b.method)
                    ? "Filter  (e.g. minecraft:stone  or  #minecraft:stone)"
                    : "Block to place  (e.g. minecraft:stone)";
            // The box starts 20 px in so the 16 px icon cell that renderBlockLabels draws on this
            // row stays visible.
            EditBox idBox = new EditBox(font, rx + 20, y, rw - 20, 12, Component.empty());
            idBox.setHint(Component.literal(hint));
            idBox.setMaxLength(512);
            idBox.setValue(b.block);
            // Colour reflects blockFieldColor at build time and again on each keystroke.
            idBox.setTextColor(blockFieldColor(b.block));
            idBox.setResponder(s -> {
                b.block = s;
                idBox.setTextColor(blockFieldColor(s));
            });
            addRenderableWidget(idBox);
            y += ROW;

            // Row 3: Amount | [Comparator] | [Whitelist/Blacklist] | Order
            EditBox amtBox = new EditBox(font, rx, y, 34, 12, Component.empty());
            // The hint shows only while the box is empty.
            amtBox.setHint(Component.literal("1"));
            amtBox.setValue(String.valueOf(b.amount));
            amtBox.setMaxLength(6);
            // Negative numbers are raised to 0; text that does not parse leaves the previous
            // amount untouched.
            amtBox.setResponder(s -> {
                try {
                    b.amount = Math.max(0, Integer.parseInt(s.strip()));
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(amtBox);

            // Optional controls advance by 64 and 68 px, the same steps renderBlockLabels uses for
            // their column headings.
            int row3x = rx + 38;
            if (hasCmp) {
                int[] ci = {cmpIndexOf(b.comparator, CMP)};
                addRenderableWidget(Button.builder(Component.literal(CMP[ci[0]]),
                                btn -> {
                                    ci[0] = (ci[0] + 1) % CMP.length;
                                    b.comparator = CMP[ci[0]];
                                    btn.setMessage(Component.literal(b.comparator));
                                }).bounds(row3x, y, 28, 12).build());
                row3x += 64;
            }
            if (hasWl) {
                // Same array-holder toggle; the entry field changes too, so the choice survives a
                // rebuild.
                final boolean[] wl = {b.whitelist};
                addRenderableWidget(Button.builder(
                                Component.literal(wl[0] ? "Whitelist" : "Blacklist"),
                                btn -> {
                                    wl[0] = !wl[0];
                                    b.whitelist = wl[0];
                                    btn.setMessage(Component.literal(b.whitelist ? "Whitelist" : "Blacklist"));
                                }).bounds(row3x, y, 64, 12).build());
                row3x += 68;
            }
            // orderIndexOf sends an unknown order to "increasing"; the button cycles increasing,
            // decreasing, random.
            int[] oi = {orderIndexOf(b.order, ORDER)};
            addRenderableWidget(Button.builder(
                            Component.literal(orderShort(ORDER[oi[0]])),
                            btn -> {
                                oi[0] = (oi[0] + 1) % ORDER.length;
                                b.order = ORDER[oi[0]];
                                btn.setMessage(Component.literal(orderShort(b.order)));
                            }).bounds(row3x, y, 60, 12).build());
            y += ROW;

            // Row 4: Start coords (X Y Z) | End coords, side by side
            int[] startVals = {b.startX, b.startY, b.startZ};
            // startVals only seeds the box text; each responder writes back to the coordinate
            // chosen by jj.
            for (int j = 0; j < 3; j++) {
                final int jj = j;
                EditBox box = new EditBox(font, rx + j * (cw + 2), y, cw, 12, Component.empty());
                box.setValue(String.valueOf(startVals[j]));
                // Five characters allow values such as -1234 or 99999.
                box.setMaxLength(5);
                box.setResponder(s -> {
                    // Unlike the amount box, text that does not parse sets the coordinate to 0
                    // here.
                    int v = parseIntSafe(s, 0);
                    if (jj == 0) b.startX = v;
                    else if (jj == 1) b.startY = v;
                    else b.startZ = v;
                });
                addRenderableWidget(box);
            }
            // End fields offset to the right of start fields
            int endOff = 3 * (cw + 2) + 10;
            // End boxes begin after the three start boxes plus a 10 px gap for the arrow: 3 * 30 +
            // 10 = 100 px in.
            int[] endVals = {b.endX, b.endY, b.endZ};
            for (int j = 0; j < 3; j++) {
                final int jj = j;
                EditBox box = new EditBox(font, rx + endOff + j * (cw + 2), y, cw, 12, Component.empty());
                box.setValue(String.valueOf(endVals[j]));
                box.setMaxLength(5);
                box.setResponder(s -> {
                    int v = parseIntSafe(s, 0);
                    if (jj == 0) b.endX = v;
                    else if (jj == 1) b.endY = v;
                    else b.endZ = v;
                });
                addRenderableWidget(box);
            }
            // Paste Box button after the end coords
            // Reads the clipboard as six integers. If parsing fails nothing changes. On success
            // the rebuild refreshes all six coordinate boxes.
            addRenderableWidget(Button.builder(Component.literal("Paste Box"), btn -> {
                        // Without a client instance there is no clipboard to read, so the click
                        // does nothing.
                        if (minecraft == null) return;
                        String raw = minecraft.keyboardHandler.getClipboard().strip();
                        // The strip only trims the ends; parseBoxClipboard also removes brackets
                        // and inner whitespace.
                        int[] coords = parseBoxClipboard(raw);
                        if (coords != null) {
                            AdvancedData.BlockRequirement br = blockEntries.get(idx);
                            br.startX = coords[0];
                            br.startY = coords[1];
                            br.startZ = coords[2];
                            br.endX = coords[3];
                            br.endY = coords[4];
                            br.endZ = coords[5];
                            rebuildWidgets();
                        }
                    }).bounds(rx + endOff + 3 * (cw + 2) + 4, y, 66, 12).build());
            y += ROW;

            // Optional: break filter
            if (hasBreakFlt) {
                // Break filter box, only built for the break-and-place and destroy-and-place
                // methods, with the same live validation colouring as the main id box.
                EditBox bfBox = new EditBox(font, rx, y, rw, 12, Component.empty());
                bfBox.setHint(Component.literal("Break filter  (e.g. minecraft:dirt  or  #minecraft:stone)"));
                bfBox.setMaxLength(512);
                bfBox.setValue(b.breakFilter);
                bfBox.setTextColor(blockFieldColor(b.breakFilter));
                bfBox.setResponder(s -> {
                    b.breakFilter = s;
                    bfBox.setTextColor(blockFieldColor(s));
                });
                addRenderableWidget(bfBox);
                y += ROW;
            }

            // Extra gap between entries, also added in renderBlockLabels.
            y += 12;
        }

        // Add entry button
        addRenderableWidget(Button.builder(
                        Component.literal("+ Add Block"),
                        btn -> {
                            // A new entry takes AdvancedData.BlockRequirement's defaults and
                            // appears after the rebuild.
                            blockEntries.add(new AdvancedData.BlockRequirement());
                            rebuildWidgets();
                        })
                .bounds(rx, y, 80, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Unknown or null methods land on index 0, so the method button shows "requireBlock".
     */
    private static int blockMethodIdx(String method) {
        for (int i = 0; i < BLOCK_METHODS.length; i++)
            if (BLOCK_METHODS[i].equals(method)) return i;
        return 0;
    }

    private static int cmpIndexOf(String cmp, String[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i].equals(cmp)) return i;
        return 2; // default ==
    }

    /**
     * Falls back to index 0, "increasing", for unknown values.
     */
    private static int orderIndexOf(String order, String[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i].equals(order)) return i;
        return 0;
    }

    /**
     * Maps each order to its button caption; any unrecognised value reads "Increasing", matching
     * orderIndexOf's fallback.
     */
    private static String orderShort(String order) {
        return switch (order) {
            case "decreasing" -> "Decreasing";
            case "random" -> "Random";
            default -> "Increasing";
        };
    }

    /**
     * Returns 0x55FF55 (green) if the string is a known block ID or a tag reference (#id),
     * 0xFF5555 (red) otherwise. Returns 0xFFFFFF for blank.
     */
    private static int blockFieldColor(String val) {
        // Blank or null input is shown white rather than red, so an empty field reads as unset
        // instead of invalid.
        if (val == null || val.isBlank()) return 0xFFFFFF;
        // For tags only the syntax of the id after '#' is checked, not whether the tag exists:
        // "#minecraft:logs" is green, "#Bad Tag" is red.
        if (val.startsWith("#")) {
            // Tags: validate the part after '#' as a resource location
            ResourceLocation loc = ResourceLocation.tryParse(val.substring(1));
            return loc != null ? 0x55FF55 : 0xFF5555;
        }
        // Plain ids must parse and be present in the block registry; "minecraft:stone" is green,
        // while text with characters an id may not contain fails to parse and is red.
        ResourceLocation loc = ResourceLocation.tryParse(val);
        if (loc == null) return 0xFF5555;
        return BuiltInRegistries.BLOCK.containsKey(loc) ? 0x55FF55 : 0xFF5555;
    }

    /**
     * Parses a box coordinate clipboard string that looks like {@code [x, y, z, x2, y2, z2]}.
     * Returns an int[6] of {startX, startY, startZ, endX, endY, endZ} or {@code null} on failure.
     */
    private static int[] parseBoxClipboard(String text) {
        // Strip brackets and whitespace, then split on commas
        String cleaned = text.replaceAll("[\\[\\]\\s]", "");
        // "[10, 64, -3, 20, 70, 5]" becomes "10,64,-3,20,70,5" and splits into six parts. "1 2 3 4
        // 5 6" has no commas left after cleaning, so it is one part and is rejected. A trailing
        // comma still yields six parts, since split drops trailing empty strings.
        String[] parts = cleaned.split(",");
        if (parts.length != 6) return null;
        try {
            int[] result = new int[6];
            // Any part that is empty or not an integer throws and makes the whole result null.
            for (int i = 0; i < 6; i++) result[i] = Integer.parseInt(parts[i]);
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }


    /**
     * Draws the block panel's text and icons by repeating buildBlockPanel's row arithmetic;
     * changing a row height or optional widget in one method needs the same change here.
     */
    private void renderBlockLabels(GuiGraphics g, int rx, int ry) {
        int ROW = 22;
        int cw = 28;
        int endOff = 3 * (cw + 2) + 10;

        g.drawString(font, "Block / Filter requirements", rx, ry + 10, COL_LABEL, false);

        int y = ry + 22;
        for (AdvancedData.BlockRequirement b : blockEntries) {
            final boolean hasCmp = blockHasComparator(b.method);
            final boolean hasWl = blockHasWhitelist(b.method);
            final boolean hasBreakFlt = blockHasBreakFilter(b.method);

            // The first step moves onto the id row, so the icon cell lines up with the id box
            // built at rx + 20.
            y += ROW; // item row
            // Item icon box
            g.fill(rx - 1, y - 1, rx + 17, y + 13, 0xFF555555);
            g.fill(rx, y, rx + 16, y + 12, 0xFF111111);
            // Render item icon if the block id resolves
            if (!b.block.isBlank() && !b.block.startsWith("#")) {
                ResourceLocation loc = ResourceLocation.tryParse(b.block.strip());
                if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc)) {
                    Block blk = BuiltInRegistries.BLOCK.get(loc);
                    // Blocks without an item form map to air and are left without an icon.
                    if (blk.asItem() != Items.AIR) {
                        g.renderItem(new ItemStack(blk.asItem()), rx, y - 2);
                    }
                }
            }
            y += ROW; // amount/whitelist/order row
            // Column headings sit 9 px above the row they name.
            g.drawString(font, "Amount", rx, y - 9, COL_LABEL2, false);
            int lx = rx + 38;
            if (hasCmp) {
                g.drawString(font, "Comparator", lx, y - 9, COL_LABEL2, false);
                lx += 64;
            }
            if (hasWl) {
                g.drawString(font, "Whitelist", lx, y - 9, COL_LABEL2, false);
                lx += 68;
            }
            g.drawString(font, "Order", lx, y - 9, COL_LABEL2, false);

            // Start/end headings go above the coordinate row, and the axis letters sit on the row
            // beside the boxes.
            y += ROW; // start/end coord row
            g.drawString(font, "Start", rx, y - 9, COL_LABEL2, false);
            g.drawString(font, "X", rx, y + 2, COL_LABEL2, false);
            g.drawString(font, "Y", rx + cw + 2, y + 2, COL_LABEL2, false);
            g.drawString(font, "Z", rx + 2 * (cw + 2), y + 2, COL_LABEL2, false);
            g.drawString(font, "→", rx + 3 * (cw + 2) + 2, y + 2, COL_LABEL2, false);
            g.drawString(font, "End", rx + endOff, y - 9, COL_LABEL2, false);
            g.drawString(font, "X", rx + endOff, y + 2, COL_LABEL2, false);
            g.drawString(font, "Y", rx + endOff + cw + 2, y + 2, COL_LABEL2, false);
            g.drawString(font, "Z", rx + endOff + 2 * (cw + 2), y + 2, COL_LABEL2, false);
            y += ROW;

            // Skips the break-filter row only for the methods that build it, keeping later entries
            // aligned.
            if (hasBreakFlt) {
                y += ROW;
            }

            y += 12; // spacing
        }
    }


    /**
     * Cycle order of the drop method button; the last two only drop a named item, with no mode or
     * radius.
     */
    private static final String[] DROP_METHODS = {
            "checkDrop",
            "consumeDropOnStart", "consumeDropOnEnd",
            "dropItemOnStart", "dropItemOnEnd"
    };
    /**
     * Mode strings are stored on the entry and decide the row layout: Any asks for amount and
     * radius, Specific for an item plus amount and radius, List for an ingredient with a whitelist
     * toggle plus radius.
     */
    private static final String[] DROP_MODES = {"Specific", "Any", "List"};

    /**
     * True only for the two dropItem methods; their entries ignore the mode.
     */
    private static boolean dropIsItemOnly(String m) {
        return m.equals("dropItemOnStart") || m.equals("dropItemOnEnd");
    }

    /**
     * Each entry takes a method row, a main data row, and for Specific and List a third row, then
     * 10 px of spacing; renderDropLabels repeats these steps.
     */
    private void buildDropPanel(int rx, int ry, int rw, int bgY) {
        int ROW = 22;
        int y = ry + 22;

        for (int i = 0; i < dropEntries.size(); i++) {
            final AdvancedData.DropEntry dr = dropEntries.get(i);
            final int idx = i;
            final boolean isItemOnly = dropIsItemOnly(dr.method);
            // The mode only counts for methods that are not item-only, so a stale "Any" or "List"
            // on a dropItem entry lays out as Specific.
            final boolean isAny = dr.mode.equals("Any") && !isItemOnly;
            final boolean isList = dr.mode.equals("List") && !isItemOnly;

            // Row 1: method | mode | remove
            int[] mIdx = {dropMethodIdx(dr.method)};
            // Item-only methods get the full width minus the remove button (286 px); the others
            // leave room for the 56 px mode button at rx + 226 (222 px).
            int methodW = isItemOnly ? rw - 20 : rw - 84;
            addRenderableWidget(Button.builder(
                            Component.literal(DROP_METHODS[mIdx[0]]),
                            btn -> {
                                mIdx[0] = (mIdx[0] + 1) % DROP_METHODS.length;
                                dr.method = DROP_METHODS[mIdx[0]];
                                // Reset mode if switching to an ItemOnly method
                                if (dropIsItemOnly(dr.method)) dr.mode = "Specific";
                                rebuildWidgets();
                            }).bounds(rx, y, methodW, 12).build());

            if (!isItemOnly) {
                int[] moIdx = {dropModeIdx(dr.mode)};
                addRenderableWidget(Button.builder(
                                Component.literal(DROP_MODES[moIdx[0]]),
                                btn -> {
                                    moIdx[0] = (moIdx[0] + 1) % DROP_MODES.length;
                                    dr.mode = DROP_MODES[moIdx[0]];
                                    // Rebuilds because the mode changes which boxes the following
                                    // rows contain.
                                    rebuildWidgets();
                                }).bounds(rx + methodW + 4, y, 56, 12).build());
            }

            addRenderableWidget(Button.builder(Component.literal("\u2715"),
                            btn -> {
                                dropEntries.remove(idx);
                                rebuildWidgets();
                            })
                    .bounds(rx + rw - 16, y, 16, 12).build());
            y += ROW;

            // Row 2: primary data area
            if (isAny) {
                // Amount + Radius
                EditBox amtBox = new EditBox(font, rx, y, 40, 12, Component.empty());
                // Any mode puts amount and radius straight on the second row, with no item field.
                amtBox.setHint(Component.literal("1"));
                amtBox.setValue(String.valueOf(dr.amount));
                amtBox.setMaxLength(6);
                amtBox.setResponder(s -> {
                    try {
                        // Amounts below 1 are raised to 1; unparsable text keeps the previous
                        // amount.
                        dr.amount = Math.max(1, Integer.parseInt(s.strip()));
                    } catch (NumberFormatException ignored) {
                    }
                });
                addRenderableWidget(amtBox);

                EditBox radBox = new EditBox(font, rx + 44, y, 50, 12, Component.empty());
                radBox.setHint(Component.literal("5.0"));
                // fmtDbl shows a whole radius without a decimal part, for example 5.0 as "5".
                radBox.setValue(fmtDbl(dr.radius));
                radBox.setMaxLength(8);
                radBox.setResponder(s -> {
                    try {
                        dr.radius = Double.parseDouble(s.strip());
                    } catch (NumberFormatException ignored) {
                    }
                });
                addRenderableWidget(radBox);
            } else {
                // Item / ingredient field (full width, or narrower with the wl button)
                int fieldW = isList ? rw - 64 : rw;
                // List mode narrows the field to 242 px to fit the 56 px whitelist toggle after a
                // 4 px gap.
                final String hint = isList
                        ? "Ingredient / tag  (e.g. minecraft:diamond  or  #minecraft:logs)"
                        : "Item ID  (e.g. minecraft:diamond)";
                EditBox itemBox = new EditBox(font, rx, y, fieldW, 12, Component.empty());
                itemBox.setHint(Component.literal(hint));
                itemBox.setMaxLength(512);
                itemBox.setValue(dr.item);
                // Item ids are checked with the block validator, so the colour follows the same
                // green, red and white rules.
                itemBox.setTextColor(blockFieldColor(dr.item));
                itemBox.setResponder(s -> {
                    dr.item = s;
                    itemBox.setTextColor(blockFieldColor(s));
                });
                addRenderableWidget(itemBox);
                if (isList) {
                    final boolean[] wl = {dr.whitelist};
                    addRenderableWidget(Button.builder(
                                    Component.literal(wl[0] ? "Whitelist" : "Blacklist"),
                                    btn -> {
                                        wl[0] = !wl[0];
                                        dr.whitelist = wl[0];
                                        btn.setMessage(Component.literal(dr.whitelist ? "Whitelist" : "Blacklist"));
                                    }).bounds(rx + fieldW + 4, y, 56, 12).build());
                }
            }
            y += ROW;

            if (!isItemOnly && !isAny) {
                // Third row: amount (if not List) + radius
                if (!isList) {
                    // Specific mode gets an amount box; List mode skips it and moves the radius
                    // box to the row start.
                    EditBox amtBox = new EditBox(font, rx, y, 40, 12, Component.empty());
                    amtBox.setHint(Component.literal("1"));
                    amtBox.setValue(String.valueOf(dr.amount));
                    amtBox.setMaxLength(6);
                    amtBox.setResponder(s -> {
                        try {
                            dr.amount = Math.max(1, Integer.parseInt(s.strip()));
                        } catch (NumberFormatException ignored) {
                        }
                    });
                    addRenderableWidget(amtBox);
                }
                int radX = isList ? rx : rx + 44;
                EditBox radBox = new EditBox(font, radX, y, 50, 12, Component.empty());
                radBox.setHint(Component.literal("5.0"));
                radBox.setValue(fmtDbl(dr.radius));
                radBox.setMaxLength(8);
                radBox.setResponder(s -> {
                    try {
                        dr.radius = Double.parseDouble(s.strip());
                    } catch (NumberFormatException ignored) {
                    }
                });
                addRenderableWidget(radBox);
                y += ROW;
            }

            // Spacing between entries, matched in renderDropLabels.
            y += 10; // spacing between entries
        }

        addRenderableWidget(Button.builder(
                        Component.literal("+ Add Drop"),
                        btn -> {
                            dropEntries.add(new AdvancedData.DropEntry());
                            rebuildWidgets();
                        })
                .bounds(rx, y, 80, 12).build());

        addSaveCancel(rx, rw, bgY);
    }


    /**
     * Recomputes each entry's layout flags and steps y exactly as buildDropPanel does, drawing
     * headings 9 px above the boxes they name.
     */
    private void renderDropLabels(GuiGraphics g, int rx, int ry) {
        int ROW = 22;
        g.drawString(font, "Drop requirements / actions", rx, ry + 10, COL_LABEL, false);
        int y = ry + 22;
        for (AdvancedData.DropEntry dr : dropEntries) {
            final boolean isItemOnly = dropIsItemOnly(dr.method);
            final boolean isAny = dr.mode.equals("Any") && !isItemOnly;
            final boolean isList = dr.mode.equals("List") && !isItemOnly;

            y += ROW; // method row
            if (isAny) {
                g.drawString(font, "Amount", rx, y - 9, COL_LABEL2, false);
                g.drawString(font, "Radius", rx + 44, y - 9, COL_LABEL2, false);
            } else {
                String lbl = isList ? "Ingredient / Tag" : "Item";
                g.drawString(font, lbl, rx, y - 9, COL_LABEL2, false);
            }
            y += ROW;
            if (!isItemOnly && !isAny) {
                if (!isList)
                    g.drawString(font, "Amount", rx, y - 9, COL_LABEL2, false);
                int radX = isList ? rx : rx + 44;
                g.drawString(font, "Radius", radX, y - 9, COL_LABEL2, false);
                y += ROW;
            }
            y += 10;
        }
    }

    private static int dropMethodIdx(String m) {
        for (int i = 0; i < DROP_METHODS.length; i++) if (DROP_METHODS[i].equals(m)) return i;
        return 0;
    }

    private static int dropModeIdx(String m) {
        for (int i = 0; i < DROP_MODES.length; i++) if (DROP_MODES[i].equals(m)) return i;
        return 0;
    }

    /**
     * Whole values print without a decimal part: 5.0 gives "5" and 2.5 gives "2.5".
     */
    private static String fmtDbl(double v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    //Fuel
    private void buildFuelPanel(int rx, int ry, int rw, int bgY) {
        // "Fuel amount:" label at ry+10 (drawn in render)
        int y = ry + 8;
        // The amount box starts 60 px in, leaving room for the "Fuel amount:" label drawn at the
        // row start; blank text saves as 0.
        EditBox box = new EditBox(font, rx + 60, y, 80, 12, Component.empty());
        box.setHint(Component.literal("amount"));
        box.setValue(fuelStr);
        box.setMaxLength(10);
        box.setResponder(s -> fuelStr = s);
        addRenderableWidget(box);

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Fixed text only; nothing here depends on the entered value.
     */
    private void renderFuelLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Fuel amount:", rx, ry + 10, 0x404040, false);
        g.drawString(font, "(empty = disabled)", rx, ry + 24, 0x888888, false);
    }

    //Item Transform
    private void buildTransformPanel(int rx, int ry, int rw, int bgY) {
        // Each transform entry uses three rows at y, y + 14 and y + 28 inside a 48 px step. With
        // rw = 306, half is (306 - 20) / 2 = 143, so the output box sits at rx + 163 and is 127 px
        // wide.
        int ROW = 48;
        int y = ry + 8;
        int half = (rw - 20) / 2;

        for (int i = 0; i < itemTransformEntries.size(); i++) {
            final AdvancedData.ItemTransformEntry t = itemTransformEntries.get(i);
            final int idx = i;

            // Row 1: input item | output item | remove
            EditBox inBox = new EditBox(font, rx, y, half, 12, Component.empty());
            inBox.setHint(Component.literal("input item/tag"));
            inBox.setMaxLength(80);
            inBox.setValue(t.input);
            // Transform fields are stored exactly as typed, with no parsing or stripping.
            inBox.setResponder(s -> t.input = s);
            addRenderableWidget(inBox);

            EditBox outBox = new EditBox(font, rx + half + 20, y, half - 16, 12, Component.empty());
            outBox.setHint(Component.literal("output item"));
            outBox.setMaxLength(80);
            outBox.setValue(t.output);
            outBox.setResponder(s -> t.output = s);
            addRenderableWidget(outBox);

            // Same index-then-rebuild removal used by every list panel.
            addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> {
                itemTransformEntries.remove(idx);
                rebuildWidgets();
            }).bounds(rx + rw - 14, y, 14, 12).build());

            // Row 2: inputSlot | outputSlot
            int slotW = (rw - 4) / 2;
            // The two slot boxes split the width evenly: (306 - 4) / 2 = 151 px each.
            EditBox inSlot = new EditBox(font, rx, y + 14, slotW, 12, Component.empty());
            inSlot.setHint(Component.literal("inputSlot (opt)"));
            inSlot.setMaxLength(40);
            inSlot.setValue(t.inputSlot);
            inSlot.setResponder(s -> t.inputSlot = s);
            addRenderableWidget(inSlot);

            EditBox outSlot = new EditBox(font, rx + slotW + 4, y + 14, slotW, 12, Component.empty());
            outSlot.setHint(Component.literal("outputSlot (opt)"));
            outSlot.setMaxLength(40);
            outSlot.setValue(t.outputSlot);
            outSlot.setResponder(s -> t.outputSlot = s);
            addRenderableWidget(outSlot);

            // Row 3: transformer
            EditBox trBox = new EditBox(font, rx, y + 28, rw, 12, Component.empty());
            trBox.setHint(Component.literal("transformer (opt)"));
            trBox.setMaxLength(80);
            trBox.setValue(t.transformer);
            trBox.setResponder(s -> t.transformer = s);
            addRenderableWidget(trBox);

            y += ROW;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add Transform"), b -> {
            itemTransformEntries.add(new AdvancedData.ItemTransformEntry());
            rebuildWidgets();
        }).bounds(rx, y, 110, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Steps y by the same 48 px per entry as buildTransformPanel; half is recomputed from the
     * constants because rw is not passed in.
     */
    private void renderTransformLabels(GuiGraphics g, int rx, int ry) {
        int ROW = 48;
        int y = ry + 8;
        for (AdvancedData.ItemTransformEntry t : itemTransformEntries) {
            int half = (BG_W - LEFT_W - PANEL_GAP - 6 - 20) / 2;
            int mid = rx + half;
            g.drawString(font, "→", mid + 4, y + 2, 0x404040, false);
            g.drawString(font, "in:", rx, y + 15, 0x606060, false);
            g.drawString(font, "out:", rx + half + 10 + 20, y + 15, 0x606060, false);
            g.drawString(font, "transformer:", rx, y + 29, 0x606060, false);
            y += ROW;
        }
    }

    //Loot Table
    private void buildLootPanel(int rx, int ry, int rw, int bgY) {
        // Table id on the first row and a luck box 16 px below it, starting 40 px in after the
        // "Luck:" label.
        int y = ry + 8;
        EditBox tableBox = new EditBox(font, rx, y, rw, 12, Component.empty());
        tableBox.setHint(Component.literal("loot_table id  e.g. minecraft:chests/simple_dungeon"));
        tableBox.setMaxLength(120);
        tableBox.setValue(lootTableStr);
        tableBox.setResponder(s -> lootTableStr = s);
        addRenderableWidget(tableBox);

        EditBox luckBox = new EditBox(font, rx + 40, y + 16, 60, 12, Component.empty());
        luckBox.setHint(Component.literal("0.0"));
        luckBox.setValue(lootLuckStr);
        luckBox.setMaxLength(8);
        // Luck stays text until the save parses it, defaulting to 0.0.
        luckBox.setResponder(s -> lootLuckStr = s);
        addRenderableWidget(luckBox);

        addSaveCancel(rx, rw, bgY);
    }

    private void renderLootLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Loot table:", rx, ry + 10, 0x404040, false);
        g.drawString(font, "Luck:", rx, ry + 26, 0x404040, false);
        g.drawString(font, "(empty = disabled)", rx, ry + 40, 0x888888, false);
    }

    //Position
    private void buildPositionPanel(int rx, int ry, int rw, int bgY) {
        // Three equal boxes: (306 - 8) / 3 = 99 px wide at rx, rx + 103 and rx + 206, the x
        // offsets renderPositionLabels uses for its letters.
        int y = ry + 8;
        int fw = (rw - 8) / 3;

        EditBox xBox = new EditBox(font, rx, y, fw, 12, Component.empty());
        EditBox yBox = new EditBox(font, rx + fw + 4, y, fw, 12, Component.empty());
        EditBox zBox = new EditBox(font, rx + (fw + 4) * 2, y, fw, 12, Component.empty());

        xBox.setHint(Component.literal("x range  e.g. \"\""));
        yBox.setHint(Component.literal("y range  e.g. (,128)"));
        zBox.setHint(Component.literal("z range"));

        xBox.setMaxLength(40);
        xBox.setValue(posXStr);
        xBox.setResponder(s -> posXStr = s);
        yBox.setMaxLength(40);
        yBox.setValue(posYStr);
        yBox.setResponder(s -> posYStr = s);
        zBox.setMaxLength(40);
        zBox.setValue(posZStr);
        zBox.setResponder(s -> posZStr = s);

        addRenderableWidget(xBox);
        addRenderableWidget(yBox);
        addRenderableWidget(zBox);

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Rebuilds rw and fw from the constants so the axis letters line up with the three boxes.
     */
    private void renderPositionLabels(GuiGraphics g, int rx, int ry) {
        int rw = BG_W - LEFT_W - PANEL_GAP - 6;
        int fw = (rw - 8) / 3;
        g.drawString(font, "X", rx, ry + 22, 0x404040, false);
        g.drawString(font, "Y", rx + fw + 4, ry + 22, 0x404040, false);
        g.drawString(font, "Z", rx + (fw + 4) * 2, ry + 22, 0x404040, false);
        g.drawString(font, ".requirePosition(x, y, z)  — empty string = any", rx, ry + 36, 0x888888, false);
    }

    // Radiation
    private static final String[] RAD_METHODS = {
            "requireRadiation", "requireRadiationPerTick",
            "emitRadiation", "emitRadiationPerTick"
    };

    /**
     * Each radiation entry has a method row and an amount row 14 px below, stepped by 28 + 6 = 34
     * px; renderRadiationLabels uses the same step.
     */
    private void buildRadiationPanel(int rx, int ry, int rw, int bgY) {
        int ROW = 28;
        int y = ry + 8;

        for (int i = 0; i < radiationEntries.size(); i++) {
            final AdvancedData.RadiationEntry r = radiationEntries.get(i);
            final int idx = i;

            // Row 1: method + remove
            addRenderableWidget(Button.builder(
                            Component.literal(radMethodShort(r.method)),
                            b -> {
                                // radNextMethod advances through RAD_METHODS, and the rebuild
                                // updates whether the radius controls are shown.
                                r.method = radNextMethod(r.method);
                                b.setMessage(Component.literal(radMethodShort(r.method)));
                                rebuildWidgets();
                            })
                    .bounds(rx, y, rw - 16, 12).build());
            addRenderableWidget(Button.builder(Component.literal("\u2715"),
                            b -> {
                                radiationEntries.remove(idx);
                                rebuildWidgets();
                            })
                    .bounds(rx + rw - 14, y, 14, 12).build());

            // Row 2: amount + (for requireRadiation) useRadius toggle + radius
            EditBox amtBox = new EditBox(font, rx, y + 14, 80, 12, Component.empty());
            // The hint shows only while empty; unparsable text leaves the stored amount unchanged.
            amtBox.setHint(Component.literal("amount"));
            amtBox.setValue(fmtDbl(r.amount));
            amtBox.setMaxLength(12);
            amtBox.setResponder(s -> {
                try {
                    r.amount = Double.parseDouble(s.strip());
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(amtBox);

            // The radius toggle and box are built only when the entry is not an emit method.
            if (!r.isEmit()) {
                // emit* methods have no radius; require* do
                addRenderableWidget(Button.builder(
                                Component.literal(r.useRadius ? "radius: ON" : "radius: OFF"),
                                b -> {
                                    // Toggling rebuilds so the radius box at rx + 168 appears or
                                    // disappears.
                                    r.useRadius = !r.useRadius;
                                    b.setMessage(Component.literal(r.useRadius ? "radius: ON" : "radius: OFF"));
                                    rebuildWidgets();
                                }).bounds(rx + 84, y + 14, 80, 12).build());

                if (r.useRadius) {
                    EditBox radBox = new EditBox(font, rx + 168, y + 14, 60, 12, Component.empty());
                    radBox.setHint(Component.literal("5.0"));
                    radBox.setValue(fmtDbl(r.radius));
                    radBox.setMaxLength(8);
                    radBox.setResponder(s -> {
                        try {
                            r.radius = Double.parseDouble(s.strip());
                        } catch (NumberFormatException ignored) {
                        }
                    });
                    addRenderableWidget(radBox);
                }
            }

            y += ROW + 6;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add Radiation"), b -> {
            radiationEntries.add(new AdvancedData.RadiationEntry());
            rebuildWidgets();
        }).bounds(rx, y, 110, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Draws only the "amount:" caption for each entry at the same 34 px step as the builder.
     */
    private void renderRadiationLabels(GuiGraphics g, int rx, int ry) {
        int ROW = 28;
        int y = ry + 8;
        for (AdvancedData.RadiationEntry r : radiationEntries) {
            g.drawString(font, "amount:", rx, y + 15, 0x606060, false);
            y += ROW + 6;
        }
    }

    /**
     * Only the per-tick methods get shortened captions; any other value is shown as stored.
     */
    private static String radMethodShort(String m) {
        return switch (m) {
            case "requireRadiation" -> "requireRadiation";
            case "requireRadiationPerTick" -> "requireRadiation/Tick";
            case "emitRadiation" -> "emitRadiation";
            case "emitRadiationPerTick" -> "emitRadiation/Tick";
            default -> m;
        };
    }

    /**
     * Moves to the next method in RAD_METHODS, wrapping from the last to the first; an unknown
     * method restarts at the first.
     */
    private static String radNextMethod(String m) {
        for (int i = 0; i < RAD_METHODS.length; i++)
            if (RAD_METHODS[i].equals(m)) return RAD_METHODS[(i + 1) % RAD_METHODS.length];
        return RAD_METHODS[0];
    }

    //Function
    private static final String[] FUNC_TIMINGS = {"toStart", "onStart", "eachTick", "onEnd"};

    /**
     * One 16 px row per function entry: timing button, id box and remove button; the id box is rw
     * - 94 = 212 px wide, ending at rx + 292 where the remove button begins.
     */
    private void buildFunctionPanel(int rx, int ry, int rw, int bgY) {
        // "Function requirements:" label at ry+10 (drawn), start buttons at ry+22
        int y = ry + 22;

        for (int i = 0; i < functionEntries.size(); i++) {
            final AdvancedData.FunctionEntry f = functionEntries.get(i);
            final int idx = i;

            // Timing toggle button
            addRenderableWidget(Button.builder(
                            Component.literal(funcTimingLabel(f.timing)),
                            b -> {
                                // Only the caption changes, so no rebuild is needed.
                                f.timing = funcNextTiming(f.timing);
                                b.setMessage(Component.literal(funcTimingLabel(f.timing)));
                            })
                    .bounds(rx, y, 76, 12).build());

            // Function ID field
            EditBox idBox = new EditBox(font, rx + 80, y, rw - 94, 12, Component.empty());
            // The id is stored as typed, without stripping.
            idBox.setHint(Component.literal("function id"));
            idBox.setMaxLength(256);
            idBox.setValue(f.functionId);
            idBox.setResponder(s -> f.functionId = s);
            addRenderableWidget(idBox);

            // Remove button
            addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> {
                functionEntries.remove(idx);
                rebuildWidgets();
            }).bounds(rx + rw - 14, y, 14, 12).build());

            y += 16;
        }

        // Add Function button
        addRenderableWidget(Button.builder(Component.literal("+ Add Function"), b -> {
            functionEntries.add(new AdvancedData.FunctionEntry());
            rebuildWidgets();
        }).bounds(rx, y, 100, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    private void renderFunctionLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Function requirements:", rx, ry + 10, COL_LABEL, false);
        int y = ry + 22;
        for (int i = 0; i < functionEntries.size(); i++) {
            g.drawString(font, "id:", rx + 62, y + 2, COL_LABEL2, false);
            y += 16;
        }
    }

    /**
     * Capitalises the known timings for display; unknown values appear unchanged.
     */
    private static String funcTimingLabel(String t) {
        return switch (t) {
            case "toStart" -> "ToStart";
            case "onStart" -> "OnStart";
            case "eachTick" -> "EachTick";
            case "onEnd" -> "OnEnd";
            default -> t;
        };
    }

    /**
     * Cycles toStart, onStart, eachTick, onEnd and back; an unknown timing restarts at toStart.
     */
    private static String funcNextTiming(String t) {
        for (int i = 0; i < FUNC_TIMINGS.length; i++)
            if (FUNC_TIMINGS[i].equals(t)) return FUNC_TIMINGS[(i + 1) % FUNC_TIMINGS.length];
        return FUNC_TIMINGS[0];
    }

    //Working Core
    private void buildWorkingCorePanel(int rx, int ry, int rw, int bgY) {
        // With no cores the panel builds only Save and Cancel, and any existing entries are still
        // saved untouched.
        if (coreCount <= 0) {
            // No processor on this machine — nothing to configure
            addSaveCancel(rx, rw, bgY);
            return;
        }
        // "Working Core (N cores):" label at ry+10 (drawn), rows at ry+32
        int y = ry + 32;

        // Rows start 32 px down, below the heading and the core-range hint drawn by
        // renderWorkingCoreLabels.
        for (int i = 0; i < workingCoreEntries.size(); i++) {
            final AdvancedData.WorkingCoreEntry w = workingCoreEntries.get(i);
            final int idx = i;
            final int cc = coreCount;

            // Core number field
            EditBox coreBox = new EditBox(font, rx + 50, y, 38, 12, Component.empty());
            // An index below 0 is shown as an empty box, which reads as any core.
            coreBox.setHint(Component.literal("any"));
            coreBox.setValue(w.coreIndex >= 0 ? String.valueOf(w.coreIndex) : "");
            coreBox.setMaxLength(4);
            // Blank or unparsable text means any core (-1); numbers are clamped to 0..cc-1, so
            // with 4 cores "9" stores 3 and "-2" stores 0.
            coreBox.setResponder(s -> {
                if (s.isBlank()) {
                    w.coreIndex = -1;
                } else {
                    try {
                        w.coreIndex = Math.max(0, Math.min(cc - 1, Integer.parseInt(s.strip())));
                    } catch (NumberFormatException ignored) {
                        w.coreIndex = -1;
                    }
                }
            });
            addRenderableWidget(coreBox);

            // Recipe ID field
            EditBox recipeBox = new EditBox(font, rx + 140, y, rw - 154, 12, Component.empty());
            // The recipe id is stripped on every keystroke, unlike most text fields here, which
            // are stripped only on save or not at all.
            recipeBox.setHint(Component.literal("any recipe"));
            recipeBox.setMaxLength(256);
            recipeBox.setValue(w.recipeId);
            recipeBox.setResponder(s -> w.recipeId = s.strip());
            addRenderableWidget(recipeBox);

            // Remove button
            addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> {
                workingCoreEntries.remove(idx);
                rebuildWidgets();
            }).bounds(rx + rw - 14, y, 14, 12).build());

            y += 16;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add Core Req"), b -> {
            workingCoreEntries.add(new AdvancedData.WorkingCoreEntry());
            rebuildWidgets();
        }).bounds(rx, y, 100, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * With no processor it shows a notice instead of column labels; otherwise the heading says
     * "core" or "cores" depending on the count.
     */
    private void renderWorkingCoreLabels(GuiGraphics g, int rx, int ry) {
        if (coreCount <= 0) {
            g.drawString(font, "Working Core", rx, ry + 10, COL_LABEL, false);
            g.drawString(font, "Machine has no processor \u2014 Working Core unavailable.", rx, ry + 26, 0xAA4444, false);
            return;
        }
        g.drawString(font, "Working Core  (machine has " + coreCount + " core" + (coreCount > 1 ? "s" : "") + ")",
                rx, ry + 10, COL_LABEL, false);
        g.drawString(font, "Core (0-" + (coreCount - 1) + ", empty=any)", rx, ry + 22, COL_LABEL2, false);
        int y = ry + 32;
        for (int i = 0; i < workingCoreEntries.size(); i++) {
            g.drawString(font, "Recipe ID:", rx + 94, y + 2, COL_LABEL2, false);
            y += 16;
        }
    }

    //Durability
    private void buildDurabilityPanel(int rx, int ry, int rw, int bgY) {
        // Each operation is one 20 px row at fixed x offsets (type 0, ingredient 64, amount 178,
        // slot 216, remove 292) that match renderDurabilityLabels.
        int y = ry + 22;

        for (int i = 0; i < durabilityOps.size(); i++) {
            final AdvancedData.DurabilityOp op = durabilityOps.get(i);
            final int idx = i;

            // type toggle
            addRenderableWidget(Button.builder(Component.literal(durTypeLabel(op.type)), b -> {
                // Only the caption changes, so the row is not rebuilt.
                op.type = durNextType(op.type);
                b.setMessage(Component.literal(durTypeLabel(op.type)));
            }).bounds(rx, y, 60, 12).build());

            EditBox ingBox = new EditBox(font, rx + 64, y, 110, 12, Component.literal("ingredient"));
            ingBox.setMaxLength(256);
            ingBox.setValue(op.ingredient);
            ingBox.setResponder(s -> op.ingredient = s);
            addRenderableWidget(ingBox);

            EditBox amtBox = new EditBox(font, rx + 178, y, 34, 12, Component.literal("1"));
            amtBox.setValue(String.valueOf(op.amount));
            amtBox.setMaxLength(6);
            amtBox.setResponder(s -> {
                try {
                    // Amounts below 1 are raised to 1; unparsable text keeps the previous value.
                    op.amount = Math.max(1, Integer.parseInt(s.strip()));
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(amtBox);

            EditBox slotBox = new EditBox(font, rx + 216, y, 72, 12, Component.literal("slot"));
            slotBox.setMaxLength(64);
            slotBox.setValue(op.slot);
            slotBox.setResponder(s -> op.slot = s);
            addRenderableWidget(slotBox);

            addRenderableWidget(Button.builder(Component.literal("X"), b -> {
                durabilityOps.remove(idx);
                rebuildWidgets();
            }).bounds(rx + 292, y, 12, 12).build());

            y += 20;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
            durabilityOps.add(new AdvancedData.DurabilityOp());
            rebuildWidgets();
        }).bounds(rx, y, 44, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Unknown types are captioned "damage", matching durNextType's fallback.
     */
    private static String durTypeLabel(String type) {
        return switch (type) {
            case "damageNoBreak" -> "noBreak";
            case "repair" -> "repair";
            default -> "damage";
        };
    }

    /**
     * Cycles damage, damageNoBreak, repair and back to damage; any unknown type restarts at
     * damage.
     */
    private static String durNextType(String type) {
        return switch (type) {
            case "damage" -> "damageNoBreak";
            case "damageNoBreak" -> "repair";
            default -> "damage";
        };
    }

    //Effect
    private void buildEffectPanel(int rx, int ry, int rw, int bgY) {
        // One 20 px row per effect, with the same fixed column offsets that renderEffectLabels
        // uses for its headings.
        int y = ry + 22;

        for (int i = 0; i < effectEntries.size(); i++) {
            final AdvancedData.EffectEntry eff = effectEntries.get(i);
            final int idx = i;

            // timing toggle (eachTick / onEnd)
            addRenderableWidget(Button.builder(
                            Component.literal("eachTick".equals(eff.timing) ? "eachTick" : "onEnd"),
                            b -> {
                                // Only "onEnd" turns into "eachTick"; every other value, including
                                // an unknown one, becomes "onEnd".
                                eff.timing = "onEnd".equals(eff.timing) ? "eachTick" : "onEnd";
                                b.setMessage(Component.literal("eachTick".equals(eff.timing) ? "eachTick" : "onEnd"));
                            }).bounds(rx, y, 52, 12).build());

            EditBox effBox = new EditBox(font, rx + 56, y, 80, 12, Component.literal("effect:id"));
            effBox.setMaxLength(256);
            effBox.setValue(eff.effect);
            effBox.setResponder(s -> eff.effect = s);
            addRenderableWidget(effBox);

            EditBox timeBox = new EditBox(font, rx + 140, y, 32, 12, Component.literal("ticks"));
            timeBox.setValue(String.valueOf(eff.time));
            timeBox.setMaxLength(8);
            timeBox.setResponder(s -> {
                try {
                    // Duration and level must be at least 1 and radius at least 0; unparsable text
                    // keeps the previous value in each box.
                    eff.time = Math.max(1, Integer.parseInt(s.strip()));
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(timeBox);

            EditBox radBox = new EditBox(font, rx + 176, y, 28, 12, Component.literal("radius"));
            radBox.setValue(String.valueOf(eff.radius));
            radBox.setMaxLength(4);
            radBox.setResponder(s -> {
                try {
                    eff.radius = Math.max(0, Integer.parseInt(s.strip()));
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(radBox);

            EditBox lvlBox = new EditBox(font, rx + 208, y, 24, 12, Component.literal("level"));
            lvlBox.setValue(String.valueOf(eff.level));
            lvlBox.setMaxLength(4);
            lvlBox.setResponder(s -> {
                try {
                    eff.level = Math.max(1, Integer.parseInt(s.strip()));
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(lvlBox);

            EditBox filBox = new EditBox(font, rx + 236, y, 46, 12, Component.literal("filter"));
            filBox.setMaxLength(128);
            filBox.setValue(eff.filter);
            filBox.setResponder(s -> eff.filter = s);
            addRenderableWidget(filBox);

            addRenderableWidget(Button.builder(Component.literal("X"), b -> {
                effectEntries.remove(idx);
                rebuildWidgets();
            }).bounds(rx + 286, y, 12, 12).build());

            y += 20;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
            effectEntries.add(new AdvancedData.EffectEntry());
            rebuildWidgets();
        }).bounds(rx, y, 44, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * Widget rows at ry + 26, 80, 134 and 182 sit under the headings that renderGeneralLabels
     * draws 14 px higher in each section.
     */
    private void buildGeneralPanel(int rx, int ry, int rw, int bgY) {
        EditBox priBox = new EditBox(font, rx, ry + 26, 50, 14, Component.literal("0"));
        priBox.setValue(priorityStr);
        priBox.setMaxLength(6);
        priBox.setResponder(s -> priorityStr = s);
        addRenderableWidget(priBox);

        // Same array-holder toggle as elsewhere; both General flags are written to their fields at
        // once.
        final boolean[] hide = {hideFromJEI};
        addRenderableWidget(Button.builder(
                        Component.literal(hide[0] ? "[X] Enable" : "[ ] Enable"),
                        b -> {
                            hide[0] = !hide[0];
                            hideFromJEI = hide[0];
                            b.setMessage(Component.literal(hide[0] ? "[X] Enable" : "[ ] Enable"));
                        })
                .bounds(rx, ry + 80, 80, 14).build());

        final boolean[] roe = {resetOnError};
        addRenderableWidget(Button.builder(
                        Component.literal(roe[0] ? "[X] Enable" : "[ ] Enable"),
                        b -> {
                            roe[0] = !roe[0];
                            resetOnError = roe[0];
                            b.setMessage(Component.literal(roe[0] ? "[X] Enable" : "[ ] Enable"));
                        })
                .bounds(rx, ry + 134, 80, 14).build());

        // Recipe ID field
        EditBox idBox = new EditBox(font, rx, ry + 182, rw - 4, 14, Component.literal("custommachinery:my_recipe"));
        idBox.setMaxLength(128);
        idBox.setValue(customRecipeIdStr);
        idBox.setResponder(s -> customRecipeIdStr = s);
        addRenderableWidget(idBox);

        addSaveCancel(rx, rw, bgY);
    }

    // Entity

    private static final String[] ENTITY_METHODS = {
            "requireEntities", "requireEntityHealth",
            "consumeEntityHealthOnStart", "consumeEntityHealthOnEnd",
            "killEntitiesOnStart", "killEntitiesOnEnd"
    };

    /**
     * Advances through ENTITY_METHODS with wrap-around; an unknown method restarts at the first
     * one.
     */
    private static String entityNextMethod(String m) {
        for (int i = 0; i < ENTITY_METHODS.length; i++)
            if (ENTITY_METHODS[i].equals(m)) return ENTITY_METHODS[(i + 1) % ENTITY_METHODS.length];
        return ENTITY_METHODS[0];
    }

    private void buildEntityPanel(int rx, int ry, int rw, int bgY) {
        int ROW = 22;
        int y = ry + 22;
        int amtW = 40;
        int radW = 40;
        int wlW = 64; // whitelist button width

        // With rw = 306 the filter box starts at rx + 88 and is 306 - 156 = 150 px wide, ending at
        // rx + 238, 4 px before the whitelist button at rx + 242.
        int radX = rx + amtW + 4;
        int filterX = radX + radW + 4;
        int filterW = rw - (amtW + 4 + radW + 4 + 4 + wlW); // fill remaining space
        int wlX = rx + rw - wlW;

        for (int i = 0; i < entityEntries.size(); i++) {
            final AdvancedData.EntityEntry ent = entityEntries.get(i);
            final int idx = i;

            // Row 1: method toggle + remove
            addRenderableWidget(Button.builder(
                            Component.literal(ent.method),
                            b -> {
                                // The rebuild reformats the amount box, since fmtAmt depends on
                                // whether the method deals with health.
                                ent.method = entityNextMethod(ent.method);
                                b.setMessage(Component.literal(ent.method));
                                rebuildWidgets();
                            })
                    .bounds(rx, y, rw - 20, 12).build());
            addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> {
                entityEntries.remove(idx);
                rebuildWidgets();
            }).bounds(rx + rw - 16, y, 16, 12).build());

            y += ROW;

            // Row 2: Amount | Radius | Filter | Whitelist
            EditBox amtBox = new EditBox(font, rx, y, amtW, 12, Component.empty());
            amtBox.setHint(Component.literal("1"));
            // fmtAmt shows fractions only for health methods; other methods display the amount as
            // a whole number.
            amtBox.setValue(fmtAmt(ent.amount, ent.method));
            amtBox.setMaxLength(8);
            amtBox.setResponder(s -> {
                try { ent.amount = Double.parseDouble(s.strip()); } catch (NumberFormatException ignored) {}
            });
            addRenderableWidget(amtBox);

            EditBox radBox = new EditBox(font, radX, y, radW, 12, Component.empty());
            radBox.setHint(Component.literal("5"));
            // The radius is shown truncated, so 5.7 displays as "5"; the responder is attached
            // afterwards, so the stored 5.7 is only replaced once the box is edited.
            radBox.setValue(String.valueOf((int) ent.radius));
            radBox.setMaxLength(4);
            radBox.setResponder(s -> {
                try { ent.radius = Double.parseDouble(s.strip()); } catch (NumberFormatException ignored) {}
            });
            addRenderableWidget(radBox);

            EditBox filterBox = new EditBox(font, filterX, y, filterW, 12, Component.empty());
            filterBox.setHint(Component.literal("minecraft:zombie"));
            filterBox.setMaxLength(256);
            filterBox.setValue(ent.filter);
            filterBox.setResponder(s -> ent.filter = s);
            addRenderableWidget(filterBox);

            addRenderableWidget(Button.builder(
                            Component.literal(ent.whitelist ? "Whitelist" : "Blacklist"),
                            b -> {
                                ent.whitelist = !ent.whitelist;
                                b.setMessage(Component.literal(ent.whitelist ? "Whitelist" : "Blacklist"));
                            })
                    .bounds(wlX, y, wlW, 12).build());

            y += ROW + 6;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add Entity"), b -> {
            entityEntries.add(new AdvancedData.EntityEntry());
            rebuildWidgets();
        }).bounds(rx, y, 80, 12).build());

        addSaveCancel(rx, rw, bgY);
    }

    /**
     * For methods containing "health", 2.5 stays "2.5" and 3.0 becomes "3"; for the rest 2.5 is
     * shown as "2".
     */
    private static String fmtAmt(double v, String method) {
        boolean isHealth = method.toLowerCase().contains("health");
        if (isHealth) return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
        return String.valueOf((long) v);
    }

    /**
     * Draws the column headings for each entity entry at the same 28 px row plus 6 px gap step as
     * buildEntityPanel.
     */
    private void renderEntityLabels(GuiGraphics g, int rx, int ry) {
        int ROW = 22;
        g.drawString(font, "Entity requirements", rx, ry + 10, COL_LABEL, false);
        int y = ry + 22;
        int amtW = 40, radW = 40;
        int radX = rx + amtW + 4;
        int filterX = radX + radW + 4;
        for (AdvancedData.EntityEntry ent : entityEntries) {
            y += ROW; // method row
            g.drawString(font, "Amount", rx, y - 9, COL_LABEL2, false);
            g.drawString(font, "Radius", radX, y - 9, COL_LABEL2, false);
            g.drawString(font, "Filter", filterX, y - 9, COL_LABEL2, false);
            y += ROW + 6;
        }
    }

    // Commands

    private static String cmdNextTiming(String t) {
        // Cycles onStart, eachTick, onEnd and back; any other timing restarts at onStart.
        return switch (t) {
            case "onStart" -> "eachTick";
            case "eachTick" -> "onEnd";
            default -> "onStart";
        };
    }

    /**
     * One 20 px row per command: timing, command text, permission level, log toggle and remove, at
     * the x offsets that renderCommandLabels uses.
     */
    private void buildCommandPanel(int rx, int ry, int rw, int bgY) {
        int y = ry + 22;

        for (int i = 0; i < commandEntries.size(); i++) {
            final AdvancedData.CommandEntry cmd = commandEntries.get(i);
            final int idx = i;

            // timing button
            addRenderableWidget(Button.builder(Component.literal(cmd.timing), b -> {
                cmd.timing = cmdNextTiming(cmd.timing);
                b.setMessage(Component.literal(cmd.timing));
            }).bounds(rx, y, 52, 12).build());

            EditBox cmdBox = new EditBox(font, rx + 56, y, 166, 12, Component.literal("say hello"));
            cmdBox.setMaxLength(512);
            cmdBox.setValue(cmd.command);
            cmdBox.setResponder(s -> cmd.command = s);
            addRenderableWidget(cmdBox);

            EditBox permBox = new EditBox(font, rx + 226, y, 24, 12, Component.literal("2"));
            permBox.setValue(String.valueOf(cmd.permLevel));
            permBox.setMaxLength(1);
            permBox.setResponder(s -> {
                try {
                    // The one-character box allows a single digit, and the clamp keeps it within
                    // 0..4, so "7" stores 4.
                    cmd.permLevel = Math.min(4, Math.max(0, Integer.parseInt(s.strip())));
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(permBox);

            addRenderableWidget(Button.builder(
                            Component.literal(cmd.log ? "log\u2713" : "log\u2717"),
                            b -> {
                                cmd.log = !cmd.log;
                                b.setMessage(Component.literal(cmd.log ? "log\u2713" : "log\u2717"));
                            }).bounds(rx + 254, y, 36, 12).build());

            addRenderableWidget(Button.builder(Component.literal("X"), b -> {
                commandEntries.remove(idx);
                rebuildWidgets();
            }).bounds(rx + 294, y, 12, 12).build());

            y += 20;
        }

        addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
            commandEntries.add(new AdvancedData.CommandEntry());
            rebuildWidgets();
        }).bounds(rx, y, 44, 12).build());

        addSaveCancel(rx, rw, bgY);
    }


    /**
     * Column headings are drawn once above all rows, not once per entry.
     */
    private void renderCommandLabels(GuiGraphics g, int rx, int ry) {

        g.drawString(font, "Run commands:", rx, ry + 5, COL_LABEL, false);

        g.drawString(font, "timing", rx, ry + 12, COL_LABEL2, false);
        g.drawString(font, "command", rx + 56, ry + 12, COL_LABEL2, false);
        g.drawString(font, "perm", rx + 226, ry + 12, COL_LABEL2, false);
        g.drawString(font, "log", rx + 254, ry + 12, COL_LABEL2, false);
    }

    /**
     * Heading and hint offsets interleave with the widget rows placed by buildGeneralPanel.
     */
    private void renderGeneralLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Priority:", rx, ry + 12, COL_LABEL, false);
        g.drawString(font, "default 0", rx + 54, ry + 30, COL_LABEL2, false);
        g.drawString(font, "higher priority = loaded first", rx, ry + 46, COL_LABEL2, false);

        g.drawString(font, "Hide (JEI):", rx, ry + 66, COL_LABEL, false);
        g.drawString(font, "hides this recipe in JEI", rx, ry + 100, COL_LABEL2, false);

        g.drawString(font, "ResetOnError:", rx, ry + 120, COL_LABEL, false);
        g.drawString(font, "resets machine on error", rx, ry + 154, COL_LABEL2, false);

        g.drawString(font, "Recipe ID (.id()):", rx, ry + 170, COL_LABEL, false);
        g.drawString(font, "blank = omit  e.g. custommachinery:my_recipe", rx, ry + 198, COL_LABEL2, false);
    }



    /**
     * Both buttons sit 20 px above the frame's bottom edge; Save at rx + 212 and Cancel at rx +
     * 260, 44 px wide each.
     */
    private void addSaveCancel(int rx, int rw, int bgY) {
        int saveY = bgY + BG_H - 20;
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> saveAndReturn())
                .bounds(rx + rw - 94, saveY, 44, 14).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> goBack())
                .bounds(rx + rw - 46, saveY, 44, 14).build());
    }


    private static String shortLabel(String id) {
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return s.length() > 10 ? s.substring(0, 9) + "~" : s;
    }

    private static String appendId(String current, String id) {
        String t = current.strip();
        if (t.isEmpty()) return id;
        return t.endsWith(",") ? t + " " + id : t + ", " + id;
    }

    /**
     * The parsed result replaces the pattern and every key only when it contains a pattern or at
     * least one key, so an unparsable paste leaves the current structure unchanged.
     */
    private void parseStructure() {
        var parsed = StructureRequirement.parse(pasteContent);
        if (!parsed.patternRaw.isBlank() || !parsed.keys.isEmpty()) {
            patternRaw = parsed.patternRaw;
            // Clearing first drops keys that the new paste does not define.
            structureKeys.clear();
            structureKeys.putAll(parsed.keys);
            // Rebuilds so the pattern box and one key row per parsed key show the new values.
            rebuildWidgets();
        }
    }


    private void saveAndReturn() {
        // Final values are read straight from the structure boxes when that panel is open, which
        // also strips them; on other panels these boxes are absent and the fields already hold
        // what the responders wrote.
        if (patternBox != null) patternRaw = patternBox.getValue().strip();
        for (int i = 0; i < keyValueBoxes.size() && i < keyChars.size(); i++) {
            structureKeys.put(keyChars.get(i), keyValueBoxes.get(i).getValue().strip());
        }

        AdvancedData d = new AdvancedData();
        // The structure is saved only with a pattern; keys on their own are dropped.
        if (!patternRaw.isBlank()) {
            d.structure = new StructureRequirement();
            d.structure.patternRaw = patternRaw;
            d.structure.keys = new LinkedHashMap<>(structureKeys);
        }

        // Unparsable or blank experience text saves as 0.
        d.xpRequire = parseIntSafe(xpRequireStr, 0);
        d.xpRequirePerTick = xpRequirePerTick;
        d.xpProduce = parseIntSafe(xpProduceStr, 0);
        d.xpProducePerTick = xpProducePerTick;
        d.levelRequire = parseIntSafe(levelRequireStr, 0);
        d.levelRequirePerTick = levelRequirePerTick;
        d.levelProduce = parseIntSafe(levelProduceStr, 0);
        d.levelProducePerTick = levelProducePerTick;

        d.redstoneCmp = COMPARATORS[redstoneCmpIdx];
        // Blank saves as -1, meaning disabled; "20" saves as 15, and text that does not parse
        // becomes -1 and is then clamped up to 0.
        d.redstoneValue = redstoneStr.isBlank() ? -1 : clamp(parseIntSafe(redstoneStr, -1), 0, 15);

        d.weather = weather;
        d.dimensionWhitelist = dimensionWhitelist.strip();
        d.dimensionBlacklist = dimensionBlacklist.strip();
        d.biomeWhitelist = biomeWhitelist.strip();
        d.biomeBlacklist = biomeBlacklist.strip();
        d.buttonPressed = buttonPressed.strip();
        d.buttonReleased = buttonReleased.strip();
        // Disabled saves -1; when enabled, "40" saves as 32 and blank or invalid text as 8.
        d.chunkloadRadius = chunkloadEnabled ? clamp(parseIntSafe(chunkloadStr, 8), 1, 32) : -1;
        d.mustSeeSky = mustSeeSky;
        d.requireTime = requireTime.strip();

        // Entry objects are handed over by reference, not copied
        d.blockEntries.addAll(blockEntries);
        // The same entry lists and their objects are handed to the new data, so nothing is rebuilt
        // from the widgets here.
        d.durabilityOps.addAll(durabilityOps);
        d.effectEntries.addAll(effectEntries);
        d.entityEntries.addAll(entityEntries);
        d.commandEntries.addAll(commandEntries);
        d.dropEntries.addAll(dropEntries);

        // Blank saves 0, and negative numbers such as "-5" are raised to 0.
        d.fuelAmount = fuelStr.isBlank() ? 0 : Math.max(0, parseIntSafe(fuelStr, 0));
        d.itemTransformEntries.addAll(itemTransformEntries);

        d.radiationEntries.addAll(radiationEntries);
        d.functionEntries.addAll(functionEntries);
        d.workingCoreEntries.addAll(workingCoreEntries);
        d.lootTable = lootTableStr.strip();
        // Invalid luck text saves as 0.0.
        d.lootTableLuck = parseDblSafe(lootLuckStr, 0.0);
        d.posX = posXStr;
        d.posY = posYStr;
        d.posZ = posZStr;

        d.priority = parseIntSafe(priorityStr, 0);
        d.hideFromJEI = hideFromJEI;
        d.resetOnError = resetOnError;
        d.customRecipeId = customRecipeIdStr.strip();

        // The callback runs before the previous screen is reopened.
        onSave.accept(d);
        goBack();
    }

    /**
     * minecraft is null before the screen is first initialised, so the call does nothing then.
     */
    private void goBack() {
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }


    /**
     * Drawing order matters: background, frame, nav scrollbar, panel labels, then widgets, and the
     * autocomplete dropdown last so it covers the widgets beneath it.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int bgX = bgX(), bgY = bgY();
        int rx = bgX + LEFT_W + PANEL_GAP;
        int ry = bgY + 10;
        int rw = BG_W - LEFT_W - PANEL_GAP - 6;

        // Draws the standard screen background before the frame fills on top of it.
        renderBackground(g, mouseX, mouseY, partial);

        // Main background
        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, COL_BG_BORDER);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, COL_BG_FILL);

        // Left panel background
        g.fill(bgX, bgY, bgX + LEFT_W, bgY + BG_H, COL_LEFT_DIM);

        // Separator line between left nav and right panel
        g.fill(bgX + LEFT_W, bgY + 20, bgX + LEFT_W + 1, bgY + BG_H - 4, COL_SEP);

        // Scrollbar
        int sbX = bgX + LEFT_W - SB_W - 1;
        // Track geometry matches mouseClicked and mouseDragged. With a 210 px track, the thumb is
        // max(16, 210 * 13 / 24) = 113 px, leaving 97 px of travel over 11 offsets, so offset 5
        // puts it 5 * 97 / 11 = 44 px down.
        int sbTrackY = bgY + 26;
        int sbTrackH = BG_H - 30;
        int maxOff = Math.max(0, LEFT_ITEMS.length - NAV_MAX_VISIBLE);
        int thumbH = Math.max(16, sbTrackH * NAV_MAX_VISIBLE / LEFT_ITEMS.length);
        int usable = sbTrackH - thumbH;
        // With no scroll range the thumb stays at the top of the track instead of dividing by
        // zero.
        int thumbY = sbTrackY + (maxOff > 0 ? leftScrollOffset * usable / maxOff : 0);
        g.fill(sbX, sbTrackY, sbX + SB_W, sbTrackY + sbTrackH, COL_SB_TRACK);
        int thumbCol = sbDragging ? COL_SB_ACTIVE : COL_SB_THUMB;
        g.fill(sbX + 1, thumbY, sbX + SB_W - 1, thumbY + thumbH, thumbCol);

        // Section labels
        switch (selectedComponent) {
            // Mirrors init's switch so each panel's labels are drawn with the panel it belongs to.
            case "structure" -> renderStructureLabels(g, rx, ry);
            case "experience" -> renderExperienceLabels(g, rx, ry);
            case "redstone" -> renderRedstoneLabels(g, rx, ry);
            case "weather" -> renderWeatherLabels(g, rx, ry);
            case "dimension" -> renderDimensionLabels(g, rx, ry);
            case "biome" -> renderBiomeLabels(g, rx, ry);
            case "button" -> renderButtonLabels(g, rx, ry);
            case "chunkload" -> renderChunkloadLabels(g, rx, ry);
            case "sky" -> renderSkyLabels(g, rx, ry);
            case "time" -> renderTimeLabels(g, rx, ry);
            case "block" -> renderBlockLabels(g, rx, ry);
            case "drop" -> renderDropLabels(g, rx, ry);
            case "durability" -> renderDurabilityLabels(g, rx, ry);
            case "effect" -> renderEffectLabels(g, rx, ry);
            case "entity" -> renderEntityLabels(g, rx, ry);
            case "command" -> renderCommandLabels(g, rx, ry);
            case "fuel" -> renderFuelLabels(g, rx, ry);
            case "transform" -> renderTransformLabels(g, rx, ry);
            case "loot" -> renderLootLabels(g, rx, ry);
            case "position" -> renderPositionLabels(g, rx, ry);
            case "radiation" -> renderRadiationLabels(g, rx, ry);
            case "function" -> renderFunctionLabels(g, rx, ry);
            case "workingcore" -> renderWorkingCoreLabels(g, rx, ry);
            case "general" -> renderGeneralLabels(g, rx, ry);
        }

        // Draw widgets (buttons, edit boxes) on top
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partial);

        // Draw autocomplete suggestion dropdown (must be after widgets so it renders on top)
        renderAutocomplete(g, mouseX, mouseY);
    }


    /**
     * Label positions come from the boxes' own Y values, so they follow the structure layout
     * without repeating its arithmetic.
     */
    private void renderStructureLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Paste KubeJS structure:", rx, ry + 5, COL_LABEL, false);
        if (patternBox != null)
            g.drawString(font, "Pattern:", rx, patternBox.getY() - 10, COL_LABEL, false);
        if (!keyValueBoxes.isEmpty())
            g.drawString(font, "Keys:", rx, keyValueBoxes.get(0).getY() - 10, COL_LABEL, false);
        for (int i = 0; i < keyValueBoxes.size() && i < keyChars.size(); i++)
            g.drawString(font, keyChars.get(i) + " →", rx, keyValueBoxes.get(i).getY() + 2, COL_LABEL2, false);
    }

    private void renderExperienceLabels(GuiGraphics g, int rx, int ry) {
        // Labels sit 3px below the top of their widget rows
        g.drawString(font, "Req XP:", rx, ry + 23, COL_LABEL, false);
        // Each label sits 3 px below the top of its row, as noted above.
        g.drawString(font, "Prod XP:", rx, ry + 41, COL_LABEL, false);
        g.drawString(font, "Req Level:", rx, ry + 63, COL_LABEL, false);
        g.drawString(font, "Prod Level:", rx, ry + 81, COL_LABEL, false);
    }

    private void renderRedstoneLabels(GuiGraphics g, int rx, int ry) {
        // Fixed text: the range, and a caption under the comparator and value widgets.
        g.drawString(font, "Redstone power (0-15):", rx, ry + 9, COL_LABEL, false);
        // Value EditBox is at ry+24
        g.drawString(font, "comparator  value  (empty = disabled)", rx, ry + 42, COL_LABEL2, false);
    }

    private void renderWeatherLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Weather condition:", rx, ry + 12, COL_LABEL, false);
        String sel = weather.isBlank() ? "none" : weather;
        g.drawString(font, "Selected: " + sel, rx, ry + 62, COL_LABEL2, false);
    }

    private void renderDimensionLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Whitelist:", rx, ry + 12, COL_LABEL, false);
        g.drawString(font, "Blacklist:", rx, ry + 66, COL_LABEL, false);
    }

    private void renderBiomeLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Whitelist:", rx, ry + 12, COL_LABEL, false);
        g.drawString(font, "Blacklist:", rx, ry + 66, COL_LABEL, false);
    }

    private void renderButtonLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "button  ID:", rx, ry + 12, COL_LABEL, false);
    }

    private void renderChunkloadLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Chunkload radius (1-32):", rx, ry + 9, COL_LABEL, false);
        g.drawString(font, "Radius:", rx, ry + 44, COL_LABEL2, false);
    }

    private void renderSkyLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Require open sky above machine:", rx, ry + 9, COL_LABEL, false);
    }

    private void renderTimeLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Require time range (0-24000):", rx, ry + 9, COL_LABEL, false);
        g.drawString(font, "e.g.  [6000,)  (,12000]  [6000,18000]  (empty=off)", rx, ry + 42, COL_LABEL2, false);
    }

    private void renderDurabilityLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Durability operations:", rx, ry + 5, COL_LABEL, false);
        g.drawString(font, "type", rx, ry + 12, COL_LABEL2, false);
        g.drawString(font, "ingredient", rx + 64, ry + 12, COL_LABEL2, false);
        g.drawString(font, "amount", rx + 178, ry + 12, COL_LABEL2, false);
        g.drawString(font, "slot", rx + 216, ry + 12, COL_LABEL2, false);
    }

    private void renderEffectLabels(GuiGraphics g, int rx, int ry) {
        g.drawString(font, "Effect operations:", rx, ry + 5, COL_LABEL, false);
        g.drawString(font, "timing", rx, ry + 12, COL_LABEL2, false);
        g.drawString(font, "effect id", rx + 56, ry + 12, COL_LABEL2, false);
        g.drawString(font, "ticks", rx + 140, ry + 12, COL_LABEL2, false);
        g.drawString(font, "radius", rx + 176, ry + 12, COL_LABEL2, false);
        g.drawString(font, "level", rx + 208, ry + 12, COL_LABEL2, false);
        g.drawString(font, "filter", rx + 236, ry + 12, COL_LABEL2, false);
    }

    /**
     * Filters the pool for the focused list box by the token after its last comma and draws up to
     * eight matches under the box, with a scrollbar and a position counter when more match.
     */
    private void renderAutocomplete(GuiGraphics g, int mouseX, int mouseY) {
        EditBox focused = getActiveAutocompleteBox();
        if (focused == null) return;
        List<String> pool = (focused == dimWlBox || focused == dimBlBox)
                ? allDimensionIds : allBiomeIds;
        List<String> suggestions = getFilteredSuggestions(focused.getValue(), pool);
        if (suggestions.isEmpty()) return;

        int total  = suggestions.size();
        int count  = Math.min(total, SUGGEST_MAX);
        // If a suggestion is keyboard-selected, scroll so it stays near the bottom
        int startIdx = 0;
        // Keeps the highlighted row near the bottom: with 20 matches and 8 rows, index 12 shows
        // rows 5..12, and index 3 clamps to a start of 0.
        if (suggestionIndex >= 0) {
            startIdx = clamp(suggestionIndex - (count - 1), 0, total - count);
        }

        int x  = focused.getX();
        int y  = focused.getY() + focused.getHeight() + 1;
        int w  = focused.getWidth();
        // Height includes a 1 px border top and bottom around the visible rows.
        int h  = count * SUGGEST_H + 2;

        g.fill(x, y, x + w, y + h, 0xFF555555);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF1E2030);

        // Draw scrollbar on the right edge of the dropdown
        int dropdownSbW = 3;
        // A scrollbar is drawn only when more suggestions match than fit.
        if (total > count) {
            int sbX     = x + w - dropdownSbW - 1;
            int sbH     = h - 2;
            int sbY     = y + 1;
            int thumbH  = Math.max(4, sbH * count / total);
            int thumbY  = sbY + (total > count ? startIdx * (sbH - thumbH) / (total - count) : 0);
            g.fill(sbX, sbY, sbX + dropdownSbW, sbY + sbH, 0xFF333333);
            g.fill(sbX, thumbY, sbX + dropdownSbW, thumbY + thumbH, 0xFF888888);
        }
        int textW = w - dropdownSbW - 4;

        for (int i = 0; i < count; i++) {
            int si = startIdx + i;
            int sy = y + 1 + i * SUGGEST_H;
            // The hover area stops short of the scrollbar strip on the right.
            boolean hover = mouseX >= x + 1 && mouseX < x + w - dropdownSbW - 2
                         && mouseY >= sy && mouseY < sy + SUGGEST_H;
            boolean kbSel = si == suggestionIndex;
            if (kbSel) {
                g.fill(x + 1, sy, x + w - dropdownSbW - 2, sy + SUGGEST_H, 0xFF1E5F2E);
            } else if (hover) {
                g.fill(x + 1, sy, x + w - dropdownSbW - 2, sy + SUGGEST_H, 0xFF2D4F7C);
            }
            String label = suggestions.get(si);
            int labelW = font.width(label);
            // Labels too wide for the text area are cut 6 px short of it and given an ellipsis.
            if (labelW > textW) {
                label = font.plainSubstrByWidth(label, textW - 6) + "\u2026";
            }
            g.drawString(font, label, x + 3, sy + 2, (hover || kbSel) ? 0xFFFFFFFF : 0xFFCCCCCC, false);
        }

        // Show count indicator below the dropdown
        if (total > count) {
            // Shows the highlighted suggestion's position, or the first visible one when nothing
            // is highlighted, out of the total.
            String counter = (suggestionIndex >= 0 ? suggestionIndex + 1 : startIdx + 1)
                    + " / " + total;
            int cw = font.width(counter);
            g.fill(x + w - cw - 6, y + h, x + w, y + h + 10, 0xFF1E2030);
            g.drawString(font, counter, x + w - cw - 3, y + h + 1, 0xFF888888, false);
        }
    }

    /**
     * Returning false keeps a single-player world running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Scrolling first moves the suggestion highlight when a list box is focused and has matches,
     * then scrolls the nav column when the pointer is over it, and otherwise falls back to the
     * default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While an autocomplete box is focused, scrolling moves its highlighted entry
        EditBox acFocused = getActiveAutocompleteBox();
        if (acFocused != null) {
            List<String> pool = (acFocused == dimWlBox || acFocused == dimBlBox)
                    ? allDimensionIds : allBiomeIds;
            List<String> suggestions = getFilteredSuggestions(acFocused.getValue(), pool);
            if (!suggestions.isEmpty()) {
                int total = suggestions.size();
                // Scrolling down moves forward with wrap-around, so with 5 matches -1 becomes 0
                // and 4 becomes 0; scrolling up from -1 or 0 jumps to the last match.
                if (scrollY < 0) {
                    suggestionIndex = (suggestionIndex + 1) % total;
                } else {
                    suggestionIndex = suggestionIndex <= 0 ? total - 1 : suggestionIndex - 1;
                }
                return true;
            }
        }
        // Any height over the left column counts, and each scroll step moves the list by one
        // entry, clamped to 0..11.
        if (mouseX >= bgX() && mouseX < bgX() + LEFT_W) {
            int maxOffset = Math.max(0, LEFT_ITEMS.length - NAV_MAX_VISIBLE);
            if (scrollY < 0) leftScrollOffset = Math.min(maxOffset, leftScrollOffset + 1);
            else leftScrollOffset = Math.max(0, leftScrollOffset - 1);
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Handles clicks in order: a suggestion row, the nav scrollbar, defocusing a list box when the
     * click is outside it and its dropdown, then the widgets.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check autocomplete dropdown click first
        EditBox focused = getActiveAutocompleteBox();
        // Recomputes the dropdown geometry exactly as renderAutocomplete does, so a click lands on
        // the row the user sees.
        if (focused != null) {
            List<String> pool = (focused == dimWlBox || focused == dimBlBox)
                    ? allDimensionIds : allBiomeIds;
            List<String> suggestions = getFilteredSuggestions(focused.getValue(), pool);
            if (!suggestions.isEmpty()) {
                int ax = focused.getX();
                int ay = focused.getY() + focused.getHeight() + 1;
                int aw = focused.getWidth();
                int total = suggestions.size();
                int count = Math.min(total, SUGGEST_MAX);
                // Same start formula as renderAutocomplete, so visible row i maps to suggestion
                // startIdx + i.
                int startIdx = suggestionIndex >= 0 ? clamp(suggestionIndex - (count - 1), 0, total - count) : 0;
                int ah = count * SUGGEST_H + 2;
                if (mouseX >= ax && mouseX < ax + aw && mouseY >= ay && mouseY < ay + ah) {
                    // Row index from the offset below the top border: a click 25 px under ay gives
                    // (25 - 1) / 11 = 2, the third visible row.
                    int idx = (int) ((mouseY - ay - 1) / SUGGEST_H);
                    if (idx >= 0 && idx < count) {
                        String sel = suggestions.get(startIdx + idx);
                        // Completes the token after the last comma and keeps the earlier entries.
                        String newVal = replaceLastToken(focused.getValue(), sel);
                        focused.setValue(newVal);
                        // The matching text field is set explicitly along with the box.
                        if (focused == dimWlBox) dimensionWhitelist = newVal;
                        else if (focused == dimBlBox) dimensionBlacklist = newVal;
                        else if (focused == biomeWlBox) biomeWhitelist = newVal;
                        else if (focused == biomeBlBox) biomeBlacklist = newVal;
                        suggestionIndex = -1;
                        return true;
                    }
                }
            }
            // Any other click while a list box is focused drops the keyboard highlight.
            suggestionIndex = -1;
        }
        // Scrollbar click — drag the thumb, or step one entry toward the click position
        int sbX = bgX() + LEFT_W - SB_W - 1;
        // Track geometry matches render, so the thumb hit test uses the same numbers that placed
        // the thumb on screen.
        int sbTrackY = bgY() + 26;
        int sbTrackH = BG_H - 30;
        if (mouseX >= sbX && mouseX < sbX + SB_W && mouseY >= sbTrackY && mouseY < sbTrackY + sbTrackH) {
            int maxOff = Math.max(0, LEFT_ITEMS.length - NAV_MAX_VISIBLE);
            int thumbH = Math.max(16, sbTrackH * NAV_MAX_VISIBLE / LEFT_ITEMS.length);
            int usable = sbTrackH - thumbH;
            int thumbY = sbTrackY + (maxOff > 0 ? leftScrollOffset * usable / maxOff : 0);
            // A press on the thumb starts a drag; a press elsewhere on the track moves the list
            // one entry toward the click.
            if (mouseY >= thumbY && mouseY < thumbY + thumbH) {
                // start drag
                sbDragging = true;
                sbDragStartY = mouseY;
                sbDragStartOffset = leftScrollOffset;
            } else {
                // step one entry toward the click
                if (mouseY < thumbY) leftScrollOffset = Math.max(0, leftScrollOffset - 1);
                else leftScrollOffset = Math.min(maxOff, leftScrollOffset + 1);
                rebuildWidgets();
            }
            return true;
        }
        // Only defocus the active autocomplete box when the click lands outside
        // both the box itself AND its dropdown overlay.
        if (focused != null) {
            // A click on the box itself keeps focus, letting the user place the cursor or keep
            // typing.
            boolean overBox = focused.isMouseOver(mouseX, mouseY);
            if (!overBox) {
                List<String> pool = (focused == dimWlBox || focused == dimBlBox)
                        ? allDimensionIds : allBiomeIds;
                List<String> suggestions = getFilteredSuggestions(focused.getValue(), pool);
                boolean overDropdown = false;
                if (!suggestions.isEmpty()) {
                    int ax = focused.getX(), ay = focused.getY() + focused.getHeight() + 1;
                    int aw = focused.getWidth();
                    int count = Math.min(suggestions.size(), SUGGEST_MAX);
                    int ah = count * SUGGEST_H + 2;
                    overDropdown = mouseX >= ax && mouseX < ax + aw && mouseY >= ay && mouseY < ay + ah;
                }
                if (!overDropdown) {
                    // Both the box and the screen's focus are cleared, so getActiveAutocompleteBox
                    // finds nothing and the dropdown closes.
                    focused.setFocused(false);
                    setFocused(null);
                    suggestionIndex = -1;
                }
            }
        }
        // Reached for every click that was not consumed above, so widgets still receive it.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * While dragging, the offset follows the pointer in proportion to thumb travel and is clamped
     * to 0..11.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (sbDragging) {
            int sbTrackH = BG_H - 30;
            int maxOff = Math.max(0, LEFT_ITEMS.length - NAV_MAX_VISIBLE);
            int thumbH = Math.max(16, sbTrackH * NAV_MAX_VISIBLE / LEFT_ITEMS.length);
            int usable = sbTrackH - thumbH;
            if (usable > 0) {
                double delta = mouseY - sbDragStartY;
                // The offset moves by the drag distance times 11 offsets per 97 px of travel: 40
                // px down from offset 0 gives 40 * 11 / 97 = 4.54, rounded to 5.
                int newOff = (int) Math.round(sbDragStartOffset + delta * maxOff / usable);
                int clamped = clamp(newOff, 0, maxOff);
                // Rebuilding only when the offset actually changes avoids recreating every widget
                // on each small mouse move.
                if (clamped != leftScrollOffset) {
                    leftScrollOffset = clamped;
                    rebuildWidgets();
                }
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends any scrollbar drag on every release, before the normal release handling.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        sbDragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC clears the suggestion highlight, otherwise closes the screen
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape first drops an active suggestion highlight; only a second press, or one with
            // nothing highlighted, leaves the editor.
            EditBox focused = getActiveAutocompleteBox();
            if (focused != null && suggestionIndex >= 0) {
                suggestionIndex = -1;
                return true;
            }
            // Leaves without calling onSave, the same as Cancel.
            goBack();
            return true;
        }
        // Autocomplete dropdown navigation
        EditBox focused = getActiveAutocompleteBox();
        // With a list box focused and matches present, Up and Down move the highlight with
        // wrap-around, and Enter or Tab accept the highlighted match.
        if (focused != null) {
            List<String> pool = (focused == dimWlBox || focused == dimBlBox)
                    ? allDimensionIds : allBiomeIds;
            List<String> suggestions = getFilteredSuggestions(focused.getValue(), pool);
            if (!suggestions.isEmpty()) {
                int total = suggestions.size();
                if (keyCode == GLFW.GLFW_KEY_DOWN) {
                    suggestionIndex = (suggestionIndex + 1) % total;
                    return true;
                } else if (keyCode == GLFW.GLFW_KEY_UP) {
                    suggestionIndex = suggestionIndex <= 0 ? total - 1 : suggestionIndex - 1;
                    return true;
                } else if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_TAB)
                        && suggestionIndex >= 0 && suggestionIndex < total) {
                    String sel = suggestions.get(suggestionIndex);
                    String newVal = replaceLastToken(focused.getValue(), sel);
                    focused.setValue(newVal);
                    if (focused == dimWlBox) dimensionWhitelist = newVal;
                    else if (focused == dimBlBox) dimensionBlacklist = newVal;
                    else if (focused == biomeWlBox) biomeWhitelist = newVal;
                    else if (focused == biomeBlBox) biomeBlacklist = newVal;
                    suggestionIndex = -1;
                    return true;
                }
            }
        }
        // Any other key, such as Backspace, drops the highlight since the match list may change,
        // then goes to the focused widget.
        suggestionIndex = -1;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returns whichever of the four autocomplete EditBoxes currently has focus, or null.
     */
    private EditBox getActiveAutocompleteBox() {
        // Checks the four list boxes in a fixed order and returns the first focused one; boxes not
        // built for the current panel are null and skipped.
        for (EditBox b : new EditBox[]{dimWlBox, dimBlBox, biomeWlBox, biomeBlBox}) {
            if (b != null && b.isFocused()) return b;
        }
        return null;
    }

    /**
     * Returns the subset of {@code pool} that matches the last (partial) token in
     * the comma-separated field value. If the filter text is empty, returns the whole pool.
     */
    private static List<String> getFilteredSuggestions(String currentText, List<String> pool) {
        // Case-insensitive substring match on the token after the last comma: in
        // "minecraft:overworld, NETH" the token "neth" matches "minecraft:the_nether". An empty
        // token returns the pool list itself, not a copy.
        String token = getLastToken(currentText).toLowerCase(Locale.ROOT);
        if (token.isEmpty()) return pool;
        List<String> result = new ArrayList<>();
        for (String id : pool) {
            if (id.toLowerCase(Locale.ROOT).contains(token)) result.add(id);
        }
        return result;
    }

    /**
     * Extracts the last comma-separated token (partial entry) from a field value,
     * stripped of surrounding whitespace.
     */
    private static String getLastToken(String text) {
        // "a, b" gives "b", and "a," gives an empty token, which makes every pool entry a
        // suggestion.
        int comma = text.lastIndexOf(',');
        return comma < 0 ? text.strip() : text.substring(comma + 1).strip();
    }

    /**
     * Replaces the last token in a comma-separated field with the given completion.
     */
    private static String replaceLastToken(String text, String replacement) {
        // With no comma the whole value is replaced; otherwise everything up to the last comma is
        // kept, followed by one space and the completion: "minecraft:overworld, neth" becomes
        // "minecraft:overworld, " plus the chosen id.
        int comma = text.lastIndexOf(',');
        if (comma < 0) return replacement;
        return text.substring(0, comma + 1) + " " + replacement;
    }


    /**
     * Left edge of the centred frame; it is recomputed on each call, so it follows window resizes.
     */
    private int bgX() {
        return (width - BG_W) / 2;
    }

    /**
     * Top edge of the centred frame, recomputed on each call like bgX.
     */
    private int bgY() {
        return (height - BG_H) / 2;
    }

    /**
     * Surrounding whitespace is stripped before parsing; any text that is not an int, including
     * blank text, yields the caller's default.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            return Integer.parseInt(s.strip());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Same strip-then-parse rule for doubles, returning the default on failure.
     */
    private static double parseDblSafe(String s, double def) {
        try {
            return Double.parseDouble(s.strip());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Caps v at max, then raises it to min: clamp(40, 1, 32) is 32 and clamp(-3, 0, 15) is 0.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
