/*
 * Lets the player build one recipe on the client. A container screen draws either a machine
 * definition's slots, tanks, energy, heat and progress elements, or a fixed vanilla background.
 * Clicks open modal screens whose callbacks write the chosen values back into this screen's
 * fields. Items live in the menu's ghost slots, while chances, output flags, component strings and
 * the fluid, chemical and source rows are kept here in index-aligned lists and maps. Saving asks
 * the menu for a RecipeData, overlays those fields, validates it and hands it to RecipeStore or
 * KubeJSRecipeWriter. loadFrom fills the same fields from a SavedRecipe and rebuilds the widgets.
 */
package com.valnoro.kjsigrm.screen;

import com.mojang.serialization.DynamicOps;
import com.valnoro.kjsigrm.KubeJSIGRM;
import com.valnoro.kjsigrm.data.CustomMachineDefinition;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement;
import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.recipe.AdvancedData;
import com.valnoro.kjsigrm.recipe.KubeJSRecipeWriter;
import com.valnoro.kjsigrm.recipe.RecipeData;
import com.valnoro.kjsigrm.recipe.RecipeStore;
import com.valnoro.kjsigrm.recipe.SavedRecipe;
import com.valnoro.kjsigrm.render.ChemicalRenderer;

import fr.frinn.custommachinery.client.render.FluidRenderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Creatore ricette visuale.
 * Costruito su AbstractContainerScreen per sfruttare il menu container.
 * Supporta slot item con tipo (ingrediente/risultato) + chance,
 * e serbatoi liquidi/chimici/energia configurabili via click.
 */
public class RecipeCreatorScreen extends AbstractContainerScreen<RecipeCreatorMenu> {

    // ── Texture base ───────────────────────────────────────────────────

    private static final ResourceLocation TEX_BG = rl("textures/gui/base_background.png");
    /**
     * The storage textures are each drawn as one whole image, 16×48 for tanks and 22×16 for
     * progress, stretched to the size of each definition element in renderCMGui.
     */
    private static final ResourceLocation TEX_ENERGY = rl("textures/gui/base_energy_storage.png");
    private static final ResourceLocation TEX_FLUID = rl("textures/gui/base_fluid_storage.png");
    private static final ResourceLocation TEX_CHEMICAL = rl("textures/gui/base_chemical_storage.png");
    private static final ResourceLocation TEX_SOURCE = rl("textures/gui/base_source_storage_empty.png");
    private static final ResourceLocation TEX_PROGRESS = rl("textures/gui/base_progress_empty.png");

    // ── Vanilla texture ────────────────────────────────────────────────

    private static final ResourceLocation TEX_CRAFTING = rl("textures/gui/crafting.png");
    /**
     * Backgrounds for the vanilla modes, picked per mode in renderVanillaGui and always drawn at a
     * fixed 176×166.
     */
    private static final ResourceLocation TEX_SMELTING = rl("textures/gui/smelting.png");
    private static final ResourceLocation TEX_SMITHING = rl("textures/gui/smithing.png");
    private static final ResourceLocation TEX_STONECUTTING = rl("textures/gui/stonecutting.png");

    /**
     * Every texture resolves under the kjsigrm namespace, so each path here is relative to that
     * namespace's assets folder.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("kjsigrm", path);
    }

    // ── Colori ──────────────────────────────────────────────────────────

    private static final int COL_SLOT_DARK = 0xFF555555;
    /**
     * These three colours make the bevel that drawSlot paints: dark on the top and left edges,
     * light on the bottom and right edges, and the fill inside.
     */
    private static final int COL_SLOT_LIGHT = 0xFFFFFFFF;
    private static final int COL_SLOT_FILL = 0xFF8B8B8B;
    private static final int COL_NRJ_BG = 0xFF2A2A2A;
    private static final int COL_NRJ_BORD = 0xFF555555;

    private static final int COL_PROG = 0xFF888888;

    // ── Riferimenti ai dati del machine ─────────────────────────────────

    @Nullable
    private final Screen previousScreen;

    // ── Dati ricetta ────────────────────────────────────────────────────

    private final List<Boolean> fluidPerTick = new ArrayList<>();
    private final List<Boolean> chemicalPerTick = new ArrayList<>();

    // Tipo per ogni slot fluido

    private final List<String> fluidTypes = new ArrayList<>();

    // ── Slot gas (entry editabili, stile identico a fluid) ────────────

    private final List<RecipeData.FluidEntry> chemicalEntries = new ArrayList<>();
    /**
     * Chemical and source chances live in lists parallel to their entry lists, while fluid chances
     * use the fluidChances map keyed by row index. Wherever a value is missing, it is read as 1.0.
     */
    private final List<Float> chemicalChances = new ArrayList<>();

    // ── Slot sources (entry editabili, stile identico a fluid/gas) ────
    private final List<RecipeData.FluidEntry> sourceEntries = new ArrayList<>();
    private final List<Float> sourceChances = new ArrayList<>();
    /**
     * Sources keep their own parallel lists. init pads them to the definition's source count, but
     * clearAll leaves them empty until a source modal or loadFrom adds rows.
     */
    private final List<Boolean> sourcePerTick = new ArrayList<>();

    /**
     * Energy amounts and their per-tick flags change only through the energy modal, loadFrom or
     * clearAll. clearAll sets both per-tick flags back to true.
     */
    private int recipeInputEnergy = 0;
    private boolean inputEnergyPerTick = true;
    private int recipeOutputEnergy = 0;
    private boolean outputEnergyPerTick = true;

    /**
     * Heat amounts are doubles. renderCMGui shows the required amount when it is positive and
     * otherwise the produced one.
     */
    private double requireHeatAmount = 0;
    private boolean requireHeatPerTick = false;
    private double produceHeatAmount = 0;
    private boolean produceHeatPerTick = false;

    /**
     * Temperature condition strings, passed through the heat modal and copied to RecipeData on
     * save. loadFrom turns null into the same defaults these fields start with.
     */
    private String heatTempMethod = "";
    private String heatTempRange = "";
    private String heatTempUnit = "KELVIN";

    /**
     * One row per fluid element of the machine definition, in the definition's order. A row's
     * position is the index used for drawing, for clicks, for the chance map and for the saved
     * fluid index.
     */
    private final List<RecipeData.FluidEntry> fluidEntries = new ArrayList<>();
    /**
     * Starting value shown in the time box. The box's responder overwrites it on every edit that
     * parses as an integer.
     */
    private int recipeTime = 200;

    /**
     * Shown in the XP box only for the cooking modes, but copied into RecipeData on every save.
     */
    private float recipeXp = 0;

    /**
     * All three maps are keyed by ghost slot index. A missing chance means 1.0, and a missing
     * output override falls back to isOutputByIndex.
     */
    private final Map<Integer, Float> slotChances = new HashMap<>();
    private final Map<Integer, Float> fluidChances = new HashMap<>();
    private final Map<Integer, Boolean> slotOutputOverrides = new HashMap<>();

    // ── NBT per-slot ────────────────────────────────────────────────────

    private final Map<Integer, String> slotNbtComponents = new HashMap<>();

    // ── Output = Slot ID flags ─────────────────────────────────────────

    private final Map<Integer, Boolean> slotUseSlotId = new HashMap<>();
    /**
     * Flags from the slot modal, stored per ghost slot and copied into each ItemEntry on save. A
     * missing key means false.
     */
    private final Map<Integer, Boolean> slotOnEnd = new HashMap<>();

    /**
     * Keyed by the row's position within its own kind, not by the global index saveRecipe writes,
     * so chemical row 0 and fluid row 0 each have their own entry.
     */
    private final Map<Integer, Boolean> fluidUseSlotId = new HashMap<>();
    private final Map<Integer, Boolean> chemicalUseSlotId = new HashMap<>();
    private final Map<Integer, Boolean> sourceUseSlotId = new HashMap<>();

    // ── Create (Create rotational kinetic block) ────────────────────────

    private boolean suInput = false;
    /**
     * These values can only be edited through the Create modal. Its button appears only when the
     * definition reports a contraption.
     */
    private float suInputSpeed = 0;
    private float suInputStress = 0;
    private boolean suInputScaling = false;
    private boolean suOutput = false;
    private float suOutputSpeed = 0;
    private float suOutputStress = 0;

    // ── Advanced ────────────────────────────────────────────────────────

    private AdvancedData advancedData = new AdvancedData();

    /**
     * These flags let validateRecipe accept a Custom Machinery recipe with no inputs or no
     * outputs. They are toggled by the side-panel checkboxes.
     */
    private boolean noInputRequired = false;
    private boolean noOutputRequired = false;

    /**
     * Set by loadFrom. When present, its id is written into the saved data, and a non-blank value
     * makes saveRecipe update the stored recipe instead of saving a new one.
     */
    @Nullable
    private String editingRecipeId = null;

    /**
     * saveMsgTimer counts down once per render call, so a message lasts that many frames rather
     * than a fixed time.
     */
    private Component lastSaveMsg = Component.empty();
    private int saveMsgTimer = 0;
    private boolean lastSaveMsgError = false;

    // ── Widget ──────────────────────────────────────────────────────────

    @Nullable
    private EditBox editXp;

    // ── Costruttore ─────────────────────────────────────────────────────

    public RecipeCreatorScreen(RecipeCreatorMenu menu, Inventory inventory, Component title,
            @Nullable Screen previousScreen) {
        super(menu, inventory, title);
        this.previousScreen = previousScreen;
        // The image size must be known before init, because AbstractContainerScreen.init centres
        // the panel with imageWidth and imageHeight to work out leftPos and topPos.
        this.imageWidth = computeWidth(menu);
        this.imageHeight = computeHeight(menu);
    }

    /**
     * Opened without a parent, so the back button falls back to a new hub screen.
     */
    public RecipeCreatorScreen(RecipeCreatorMenu menu, Inventory inventory, Component title) {
        this(menu, inventory, title, null);
    }

    /**
     * Public access to the panel origin computed by super.init. The target areas built below use
     * the same origin.
     */
    @Override
    public int getGuiLeft() {
        return leftPos;
    }

    @Override
    public int getGuiTop() {
        return topPos;
    }

    /**
     * Uses the definition's GUI width when there is a definition, and otherwise the same 176 that
     * renderVanillaGui draws its backgrounds at.
     */
    static private int computeWidth(RecipeCreatorMenu m) {
        if (m.getMachineDef() != null)
            return m.getMachineDef().getGuiWidth();
        return 176;
    }

    static private int computeHeight(RecipeCreatorMenu m) {
        if (m.getMachineDef() != null)
            return m.getMachineDef().getGuiHeight();
        return 166;
    }

    // ── Inizializzazione ────────────────────────────────────────────────

    @Override
    protected void init() {
        // super.init runs first so that leftPos and topPos are set before the side panel is placed
        // relative to them.
        super.init();

        // Inizializza slot liquidi dalla definizione macchina
        CustomMachineDefinition def = this.menu.getMachineDef();
        if (def != null) {
            // Minecraft calls init again on window resize and from rebuildWidgets. The padding
            // below therefore only appends rows for elements that have none yet, and entries
            // already edited or loaded survive.
            var fDefs = def.getFluidGuiElements();
            // Entry fluidi: aggiunge solo quelle mancanti, le esistenti restano intatte.
            while (fluidEntries.size() < fDefs.size()) {
                // The next row's index equals the current size, so each appended row takes the
                // output flag of the element at that position. For two elements flagged false and
                // true, the loop adds a false row and then a true row.
                boolean defOut = fDefs.get(fluidEntries.size()).output();
                fluidEntries.add(new RecipeData.FluidEntry("", 0, defOut));
            }
            while (fluidPerTick.size() < fDefs.size())
                fluidPerTick.add(false);
            while (fluidTypes.size() < fDefs.size())
                fluidTypes.add("fluid");
            // Entry chemici
            var cDefs = def.getChemicalGuiElements();
            while (chemicalEntries.size() < cDefs.size()) {
                boolean defOut = cDefs.get(chemicalEntries.size()).output();
                // New chemical rows start empty, with chance 1.0, per-tick off and type chemical,
                // matching the padding in the chemical modal.
                chemicalEntries.add(new RecipeData.FluidEntry("", 0, defOut, 1.0f, false, "chemical"));
            }
            while (chemicalPerTick.size() < cDefs.size())
                chemicalPerTick.add(false);
            while (chemicalChances.size() < cDefs.size())
                chemicalChances.add(1.0f);
            // Entry sources
            var sDefs = def.getSourceGuiElements();
            while (sourceEntries.size() < sDefs.size()) {
                boolean defOut = sDefs.get(sourceEntries.size()).output();
                // Source rows are typed source from the start. They stay empty until the source
                // modal gives them an amount.
                sourceEntries.add(new RecipeData.FluidEntry("", 0, defOut, 1.0f, false, "source"));
            }
            while (sourcePerTick.size() < sDefs.size())
                sourcePerTick.add(false);
            while (sourceChances.size() < sDefs.size())
                sourceChances.add(1.0f);
        }

        // The widgets read recipeTime, recipeXp and the No Input / No Output flags at build time,
        // so values changed later reach them only through rebuildWidgets.
        buildPermanentWidgets();
    }

    // ── Widget permanenti ──────────────────────────────────────────────

    private void buildPermanentWidgets() {
        // The side panel sits left of the container: buttons 72 wide starting 76 pixels left of
        // leftPos leave a 4-pixel gap. Rows run down from topPos: back at 0, clear at 20, save at
        // 40, time label and box at 66 and 76, XP at 90 and 100, then Create and Advanced from
        // 120.
        int sideX = this.leftPos - 76;
        int bw = 72;

        // Goes back to the screen that opened this one, or to a new hub screen when none was
        // given.
        addRenderableWidget(Button.builder(Component.literal("← Back"), b -> {
            if (this.minecraft != null)
                this.minecraft.setScreen(previousScreen != null ? previousScreen : new RecipeCreatorHubScreen());
        }).bounds(sideX, this.topPos, bw, 16).build());

        // Clear resets fields and ghost slots through clearAll but does not rebuild the widgets,
        // so the text boxes keep showing what they held.
        addRenderableWidget(Button
                .builder(Component.translatable("screen.kjsigrm.editor.clear"), b -> clearAll())
                .bounds(sideX, this.topPos + 20, bw, 16)
                .build());
        addRenderableWidget(Button.builder(Component.literal("▶ Save"), b -> saveRecipe())
                .bounds(sideX, this.topPos + 40, bw, 20)
                .build());

        // Only modes that carry a time get the box; the label above it is drawn in render.
        if (needsTimeField()) {
            // Time EditBox — scrivibile
            var timeBox = new EditBox(
                    font, sideX, this.topPos + 76, bw, 14,
                    Component.translatable("screen.kjsigrm.editor.time"));
            timeBox.setValue(String.valueOf(recipeTime));
            // The responder runs on every edit. Text that is not a whole number, such as an
            // emptied box, leaves recipeTime at its last valid value. Negative numbers parse and
            // are kept.
            timeBox.setResponder(s -> {
                try {
                    recipeTime = Integer.parseInt(s.strip());
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(timeBox);
        }

        // XP — etichetta "XP:" disegnata nel render, EditBox scrivibile
        if (needsXpField()) {
            editXp = new EditBox(
                    font, sideX, this.topPos + 100, bw, 14,
                    Component.literal("XP"));
            editXp.setValue(String.valueOf(recipeXp));
            // Same rule as the time box: only text that parses as a float replaces recipeXp, and
            // anything else keeps the previous value.
            editXp.setResponder(s -> {
                try {
                    recipeXp = Float.parseFloat(s.strip());
                } catch (NumberFormatException ignored) {
                }
            });
            addRenderableWidget(editXp);
        }

        // Bottone Create (apre modale CreateModalScreen)
        {
            // Only definitions that report a contraption get this button, which is why the
            // Advanced block moves down 20 pixels in that case.
            CustomMachineDefinition cDef = this.menu.getMachineDef();
            if (cDef != null && cDef.hasContraption()) {
                addRenderableWidget(Button.builder(Component.literal("⚙ Create"), b -> openCreateModal())
                        .bounds(sideX, this.topPos + 120, bw, 16)
                        .build());
            }
        }

        // ── Bottone "+ Advanced" + checkbox No Input / No Output ────────
        if (this.menu.getMode() == RecipeData.Mode.CUSTOM_MACHINERY) {
            // The Advanced block starts at 120, or at 140 when the Create button occupies 120, so
            // the two never overlap.
            int advY = (this.menu.getMachineDef() != null
                    && this.menu.getMachineDef().hasContraption()) ? this.topPos + 140
                            : this.topPos + 120;
            // The advanced screen receives the current advancedData and a setter, so its result
            // replaces the object as a whole. coreCount is 0 when there is no definition.
            addRenderableWidget(Button.builder(Component.literal("+ Advanced"), b -> {
                if (this.minecraft != null) {
                    var cmDef = this.menu.getMachineDef();
                    int coreCount = (cmDef != null) ? cmDef.getCoreCount() : 0;
                    this.minecraft.setScreen(new RecipeAdvancedScreen(
                            this, advancedData, coreCount, d -> this.advancedData = d));
                }
            }).bounds(sideX, advY, bw, 16).build());

            // A one-element array gives the click lambda a mutable copy of the flag. It is seeded
            // from the field each time widgets are built, and each click flips both the copy and
            // the field and relabels the button.
            boolean[] noIn = new boolean[] { noInputRequired };
            addRenderableWidget(Button.builder(
                    Component.literal(noIn[0] ? "[X] No Input" : "[ ] No Input"), b -> {
                        noIn[0] = !noIn[0];
                        noInputRequired = noIn[0];
                        b.setMessage(Component.literal(noIn[0] ? "[X] No Input" : "[ ] No Input"));
                    }).bounds(sideX, advY + 20, bw, 13).build());

            // Same pattern as No Input, writing noOutputRequired.
            boolean[] noOut = new boolean[] { noOutputRequired };
            addRenderableWidget(Button.builder(
                    Component.literal(noOut[0] ? "[X] No Output" : "[ ] No Output"), b -> {
                        noOut[0] = !noOut[0];
                        noOutputRequired = noOut[0];
                        b.setMessage(Component.literal(noOut[0] ? "[X] No Output" : "[ ] No Output"));
                    }).bounds(sideX, advY + 36, bw, 13).build());
        }
    }

    // ── Helper: modalità con Time ──────────────────────────────────────

    private boolean needsTimeField() {
        // Custom Machinery and the three cooking modes show a time box. Crafting, stonecutting and
        // smithing fall to default and get none.
        return switch (this.menu.getMode()) {
            case CUSTOM_MACHINERY, MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING -> true;
            default -> false;
        };
    }

    // ── Helper: modalità con XP ────────────────────────────────────────

    private boolean needsXpField() {
        // Only the three cooking modes carry experience.
        return switch (this.menu.getMode()) {
            case MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING -> true;
            default -> false;
        };
    }

    // ── Helper: disegna uno slot item con bordi ─────────────────────────

    private void drawSlot(GuiGraphics g, int x, int y) {
        // Standard 18×18 slot frame.
        drawSlot(g, x, y, 18, 18);
    }

    /**
     * The 1-pixel edges overlap at the corners. The light bottom and right edges are drawn after
     * the dark ones, so the top-right and bottom-left corner pixels end up light. The fill is
     * inset by one on every side, so a w×h slot has a (w-2)×(h-2) interior.
     */
    private void drawSlot(GuiGraphics g, int x, int y, int w, int h) {
        // Bordo scuro (top-left)
        g.fill(x, y, x + w, y + 1, COL_SLOT_DARK); // top
        g.fill(x, y, x + 1, y + h, COL_SLOT_DARK); // left
        // Bordo chiaro (bottom-right)
        g.fill(x, y + h - 1, x + w, y + h, COL_SLOT_LIGHT); // bottom
        g.fill(x + w - 1, y, x + w, y + h, COL_SLOT_LIGHT); // right
        // Riempimento
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, COL_SLOT_FILL);
    }

    /** Griglia inventario giocatore 3×9 + hotbar (stile vanilla Furnace) */
    private void drawInventoryGrid(GuiGraphics g, int invX, int invY) {
        // invX and invY are the top-left of the first item inside a slot, so the frames start one
        // pixel up and left. Rows are 18 apart, and the hotbar is drawn 58 below the first row,
        // which is 4 pixels below the third row's frame at 36 + 18.
        int ox = this.leftPos + invX - 1;
        int oy = this.topPos + invY - 1;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlot(g, ox + col * 18, oy + row * 18);
        for (int col = 0; col < 9; col++)
            drawSlot(g, ox + col * 18, oy + 58);
    }

    // ── Rendering background ────────────────────────────────────────────

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // With a definition, the generic background is drawn at the definition's size and the
        // elements are painted over it. Without one, a fixed vanilla texture is used.
        CustomMachineDefinition def = this.menu.getMachineDef();
        if (def != null) {
            // A solid fill goes under the background texture first, so any transparent part of
            // that texture still shows a uniform colour.
            g.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
                    0xFFC6C6C6);
            g.blit(TEX_BG, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
            renderCMGui(g);
        } else {
            renderVanillaGui(g);
        }
    }

    private void renderCMGui(GuiGraphics g) {
        var def = this.menu.getMachineDef();
        // Only reached from renderBg after its null check. The assert states that and does nothing
        // unless assertions are enabled.
        assert def != null;

        // Slot item (fill grigio + bordi 3D via fill)
        for (CustomMachineGuiElement.SlotElement s : def.getSlots()) {
            // Each definition slot is framed at its own width and height, not the fixed 18×18.
            drawSlot(g, this.leftPos + s.x(), this.topPos + s.y(), s.width(), s.height());
        }

        // Energia
        for (CustomMachineGuiElement.EnergyElement e : def.getEnergyGuiElements()) {
            int ex = this.leftPos + e.x(), ey = this.topPos + e.y();
            // The whole 16×48 image is scaled to the element's width and height, so larger tanks
            // stretch rather than tile.
            g.blit(TEX_ENERGY, ex, ey, e.width(), e.height(), 0.0F, 0.0F, 16, 48, 16, 48);
        }

        // Fluidi — render del FLUIDO sopra lo sfondo
        var fluidDefs = def.getFluidGuiElements();
        // The loop position is the same index used for fluidEntries, the click handlers and
        // getFluidTargetAreas.
        for (int fi = 0; fi < fluidDefs.size(); fi++) {
            var fe = fluidDefs.get(fi);
            int fx = this.leftPos + fe.x(), fy = this.topPos + fe.y();
            g.blit(TEX_FLUID, fx, fy, fe.width(), fe.height(), 0.0F, 0.0F, 16, 48, 16, 48);
            // Render fluido dentro del storage (solo righe interne)
            if (fi < fluidEntries.size()) {
                // Guarded because an element may not have a row yet. The fluid is drawn inset by
                // one pixel so the tank texture's border stays visible.
                renderFluidColor(g, fx + 1, fy + 1, fe.width() - 2, fe.height() - 2,
                        fluidEntries.get(fi).fluidId());
            }
        }

        // Chemical slots
        var chemDefs = def.getChemicalGuiElements();
        for (int ci = 0; ci < chemDefs.size(); ci++) {
            var ce = chemDefs.get(ci);
            int cx = this.leftPos + ce.x(), cy = this.topPos + ce.y();
            g.blit(TEX_CHEMICAL, cx, cy, ce.width(), ce.height(), 0.0F, 0.0F, 16, 48, 16, 48);
            // Chemicals are drawn only when the row has a non-blank id; an empty row shows just
            // the tank texture.
            if (ci < chemicalEntries.size() && !chemicalEntries.get(ci).fluidId().isBlank()) {
                ChemicalRenderer.renderChemical(
                        g, cx + 1, cy + 1, ce.width() - 2, ce.height() - 2,
                        chemicalEntries.get(ci).fluidId());
            }
        }

        // Source slots — rosa chiaro, mostra amount
        var srcDefs = def.getSourceGuiElements();
        for (int si = 0; si < srcDefs.size(); si++) {
            var se = srcDefs.get(si);
            int sx = this.leftPos + se.x(), sy = this.topPos + se.y();
            g.blit(TEX_SOURCE, sx, sy, se.width(), se.height(), 0.0F, 0.0F, 16, 48, 16, 48);
            // Sources have no fill graphic; only the amount is written. It is centred vertically
            // by moving 4 pixels, about half of the 9-pixel font line, above the middle.
            if (si < sourceEntries.size() && sourceEntries.get(si).amount() > 0) {
                String label = String.valueOf(sourceEntries.get(si).amount());
                g.drawString(font, label, sx + 1, sy + se.height() / 2 - 4, 0xFFBBFF, true);
            }
        }

        // Heat slots — label requireHeat / produceHeat
        for (var he : def.getHeatGuiElements()) {
            // Heat elements are painted with two fills instead of a texture: a one-pixel border
            // and a darker interior.
            int hx = this.leftPos + he.x(), hy = this.topPos + he.y();
            // Bordo + riempimento scuri
            g.fill(hx, hy, hx + he.width(), hy + he.height(), 0xFF3A1800);
            g.fill(hx + 1, hy + 1, hx + he.width() - 1, hy + he.height() - 1, 0xFF5C2800);
            // Label heat
            if (requireHeatAmount > 0 || produceHeatAmount > 0) {
                // Only one label is shown. A positive required amount wins and gets a minus sign;
                // otherwise the produced amount gets a plus. With require 50 and produce 20 the
                // label is -50J.
                String label = requireHeatAmount > 0
                        ? "-" + fmtHeat(requireHeatAmount)
                        : "+" + fmtHeat(produceHeatAmount);
                g.drawString(font, label, hx + 1, hy + he.height() / 2 - 4, 0xFF8844, true);
            }
        }

        // Progress bar
        for (var pe : def.getProgressElements()) {
            int px = this.leftPos + pe.x(), py = this.topPos + pe.y();
            // Progress elements stretch the whole 22×16 image to their own size.
            g.blit(TEX_PROGRESS, px, py, pe.width(), pe.height(), 0.0F, 0.0F, 22, 16, 22, 16);
        }

        // The player inventory frames come last, at the definition's effective inventory position.
        drawInventoryGrid(g, def.getEffectiveInvX(), def.getEffectiveInvY());
    }

    private void renderVanillaGui(GuiGraphics g) {
        // Each vanilla mode has a texture. CUSTOM_MACHINERY without a definition falls to default
        // and shows the crafting background.
        ResourceLocation tex = switch (this.menu.getMode()) {
            case MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING -> TEX_SMELTING;
            case MINECRAFT_SHAPED, MINECRAFT_SHAPELESS -> TEX_CRAFTING;
            case MINECRAFT_STONECUTTING -> TEX_STONECUTTING;
            case MINECRAFT_SMITHING -> TEX_SMITHING;
            default -> TEX_CRAFTING;
        };
        // Drawn as one whole 176×166 texture, the same size computeWidth and computeHeight fall
        // back to when there is no definition.
        g.blit(tex, this.leftPos, this.topPos, 0.0F, 0.0F, 176, 166, 176, 166);
    }

    // ── Rendering overlay ───────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Ghost items and the extra labels are drawn after super.render, so they sit on top of
        // everything it paints.
        super.render(g, mouseX, mouseY, partialTick);
        renderGhostItems(g);
        // The mode label sits 10 pixels above the panel, because renderLabels is left empty.
        g.drawString(font, getModeLabel(), this.leftPos + 4, this.topPos - 10, 0xFFFFFF, true);

        int sideX = this.leftPos - 76;
        if (needsTimeField()) {
            g.drawString(font, Component.translatable("screen.kjsigrm.editor.time"),
                    sideX, this.topPos + 66, 0xFFFFFF, true);
        }
        if (needsXpField()) {
            g.drawString(font, Component.literal("XP:"),
                    sideX, this.topPos + 90, 0xFFFFFF, true);
        }
        // The message is drawn centred just below the panel, and the timer drops by one each
        // frame. saveRecipe sets 120 for validation errors and 80 for save results.
        if (saveMsgTimer > 0) {
            int msgColor = lastSaveMsgError ? 0xFF4444 : 0x00CC00;
            g.drawCenteredString(font, lastSaveMsg, this.leftPos + imageWidth / 2,
                    this.topPos + imageHeight + 4, msgColor);
            saveMsgTimer--;
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        super.renderTooltip(g, mouseX, mouseY);
    }

    /**
     * The switch has no default, so the language requires every mode to be listed. Custom
     * Machinery shows the definition's display name, or a fixed text when the menu has no
     * definition.
     */
    private Component getModeLabel() {
        return switch (this.menu.getMode()) {
            case CUSTOM_MACHINERY -> Component.literal(
                    this.menu.getMachineDef() != null
                            ? this.menu.getMachineDef().getDisplayName()
                            : "Custom Machinery");
            case MINECRAFT_SMELTING -> Component.translatable("screen.kjsigrm.hub.mode.smelting");
            case MINECRAFT_SMOKING -> Component.translatable("screen.kjsigrm.hub.mode.smoking");
            case MINECRAFT_BLASTING -> Component.translatable("screen.kjsigrm.hub.mode.blasting");
            case MINECRAFT_SHAPED -> Component.translatable("screen.kjsigrm.hub.mode.shaped");
            case MINECRAFT_SHAPELESS -> Component.translatable("screen.kjsigrm.hub.mode.shapeless");
            case MINECRAFT_STONECUTTING -> Component.translatable("screen.kjsigrm.hub.mode.stonecutting");
            case MINECRAFT_SMITHING -> Component.translatable("screen.kjsigrm.hub.mode.smithing");
        };
    }

    // ── Rendering ghost items (slot virtuali client-side) ──────────────

    private void renderGhostItems(GuiGraphics g) {
        // Indices below getGhostSlotCount are the menu's ghost slots. For each one, a non-blank
        // tag takes precedence over a stored item.
        for (int i = 0; i < this.menu.getGhostSlotCount(); i++) {
            String tagStr = this.menu.getGhostTag(i);
            if (!tagStr.isBlank()) {
                Slot slot = this.menu.getSlot(i);
                int sx = this.leftPos + slot.x, sy = this.topPos + slot.y;
                // When the tag cannot be resolved or has no items, a filled square marked # is
                // drawn instead, so a tag slot is never blank.
                ItemStack cycled = getCycledTagItem(tagStr);
                if (cycled != null && !cycled.isEmpty()) {
                    g.renderItem(cycled, sx, sy);
                    g.renderItemDecorations(this.font, cycled, sx, sy);
                } else {
                    g.fill(sx, sy, sx + 16, sy + 16, 0xFF4455AA);
                    g.drawString(this.font, "#", sx + 2, sy + 4, 0xFFFFFF, false);
                }
            } else {
                ItemStack stack = this.menu.getGhostItem(i);
                if (!stack.isEmpty()) {
                    Slot slot = this.menu.getSlot(i);
                    int sx = this.leftPos + slot.x, sy = this.topPos + slot.y;
                    g.renderItem(stack, sx, sy);
                    g.renderItemDecorations(this.font, stack, sx, sy);
                }
            }
        }
    }

    @Nullable
    private ItemStack getCycledTagItem(String tagStr) {
        // Accepts the tag with or without a leading #. An unparsable id, an unknown tag or an
        // empty tag all return null.
        String raw = tagStr.startsWith("#") ? tagStr.substring(1) : tagStr;
        ResourceLocation tagId = ResourceLocation.tryParse(raw);
        if (tagId == null)
            return null;
        TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
        Optional<HolderSet.Named<Item>> tagContents = BuiltInRegistries.ITEM.getTag(tagKey);
        if (tagContents.isEmpty())
            return null;
        // The tag's members are collected again on every frame, in the order the tag holder set
        // gives them.
        List<Holder<Item>> holders = tagContents.get().stream().toList();
        if (holders.isEmpty())
            return null;
        // Cambia item ogni secondo
        int idx = (int) ((System.currentTimeMillis() / 1000) % holders.size());
        return new ItemStack(holders.get(idx).value());
    }

    // ── Modal ───────────────────────────────────────────────────────────

    private void openSlotModal(int index) {
        // Collects everything the slot currently holds, opens the slot modal, and applies its
        // result to the per-slot maps and the menu's ghost slot.
        if (this.minecraft == null)
            return;
        // Use ghost tag if available (shows cycling tag), else item registry ID
        String existingTag = this.menu.getGhostTag(index);
        ItemStack cur = this.menu.getGhostItem(index);
        // A ghost tag is shown as-is, including its #. Otherwise the item's registry id is shown,
        // or an empty string for a free slot.
        String curId = !existingTag.isBlank() ? existingTag
                : (cur.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(cur.getItem()).toString());
        // A free slot opens with count 1.
        int curCount = cur.isEmpty() ? 1 : cur.getCount();
        // Extract the component patch from the existing ghost slot
        String autoNbt = extractComponentString(cur);
        // Fallback: player may have an annotated version of the same item in inventory
        if (autoNbt.isEmpty() && !cur.isEmpty()) {
            // If the ghost item itself has no component patch, the first stack of the same item
            // with one, searched in the main inventory and then the offhand, supplies the
            // suggested component string.
            ItemStack inv = findInventoryItemWithComponents(cur.getItem());
            if (inv != null)
                autoNbt = extractComponentString(inv);
        }
        // An explicit override from an earlier modal wins. Otherwise the definition slot or the
        // vanilla mode decides whether this slot is an output.
        boolean defOut = slotOutputOverrides.containsKey(index)
                ? slotOutputOverrides.get(index)
                : isOutputByIndex(index);
        boolean isCM = this.menu.getMode() == RecipeData.Mode.CUSTOM_MACHINERY;
        int fi = index;
        // A component string already stored for this slot wins over the auto-detected one, so the
        // suggestion only fills a slot that has none.
        this.minecraft.setScreen(new SlotModalScreen(
                this, curId, curCount, slotChances.getOrDefault(index, 1.0f),
                slotNbtComponents.getOrDefault(index, autoNbt), defOut,
                slotUseSlotId.getOrDefault(index, false),
                slotOnEnd.getOrDefault(index, false),
                isCM,
                result -> {
                    // Every field except the id goes into this screen's maps. A blank component
                    // string removes the key, so saveRecipe writes an empty string for that slot.
                    slotChances.put(fi, result.chance());
                    slotOutputOverrides.put(fi, result.output());
                    if (result.nbt().isBlank())
                        slotNbtComponents.remove(fi);
                    else
                        slotNbtComponents.put(fi, result.nbt());
                    slotUseSlotId.put(fi, result.useSlotId());
                    slotOnEnd.put(fi, result.onEnd());
                    // The id decides what the menu holds: blank clears the slot, a leading #
                    // stores a tag, and anything else must name a registered non-air item, or the
                    // slot is cleared as well.
                    if (result.id().isBlank()) {
                        this.menu.clearGhostSlot(fi);
                    } else if (result.id().startsWith("#")) {
                        this.menu.setGhostTag(fi, result.id());
                    } else {
                        var loc = ResourceLocation.tryParse(result.id());
                        Optional<Item> itemOpt = loc != null ? BuiltInRegistries.ITEM.getOptional(loc) : Optional.empty();
                        if (itemOpt.isPresent() && itemOpt.get() != Items.AIR) {
                            // The count is clamped up to 1, so a count of 0 from the modal is
                            // stored as 1.
                            this.menu.setGhostItem(fi,
                                    new ItemStack(itemOpt.get(), Math.max(1, result.count())));
                        } else {
                            this.menu.clearGhostSlot(fi);
                        }
                    }
                }));
    }

    // ── Helper: formatting heat ─────────────────────────────────────────

    private static String fmtHeat(double v) {
        // Whole values lose their decimal part: 250.0 gives 250J and 12.5 gives 12.5J.
        return (v == (long) v) ? String.valueOf((long) v) + "J" : v + "J";
    }

    // ── Modal: Heat ─────────────────────────────────────────────────────

    private void openHeatModal() {
        if (this.minecraft == null)
            return;
        // The modal gets every heat and temperature field, and its callback replaces all seven of
        // them together.
        this.minecraft.setScreen(new HeatModalScreen(
                this, requireHeatAmount, requireHeatPerTick, produceHeatAmount, produceHeatPerTick,
                heatTempMethod, heatTempRange, heatTempUnit, result -> {
                    requireHeatAmount = result.requireHeat();
                    requireHeatPerTick = result.requireHeatPerTick();
                    produceHeatAmount = result.produceHeat();
                    produceHeatPerTick = result.produceHeatPerTick();
                    heatTempMethod = result.tempMethod();
                    heatTempRange = result.tempRange();
                    heatTempUnit = result.tempUnit();
                }));
    }

    // ── Modal: Energia ──────────────────────────────────────────────────

    private void openEnergyModal() {
        if (this.minecraft == null)
            return;
        // The energy callback replaces both amounts and both per-tick flags together; the amounts
        // are ints here.
        this.minecraft.setScreen(new EnergyModalScreen(
                this, recipeInputEnergy, inputEnergyPerTick,
                recipeOutputEnergy, outputEnergyPerTick,
                result -> {
                    recipeInputEnergy = result.inputEnergy();
                    inputEnergyPerTick = result.inputPerTick();
                    recipeOutputEnergy = result.outputEnergy();
                    outputEnergyPerTick = result.outputPerTick();
                }));
    }

    // ── Modal: Fluido ───────────────────────────────────────────────────

    private void openFluidModal(int index) {
        if (this.minecraft == null)
            return;
        var def = this.menu.getMachineDef();
        // The output flag starts from the definition element, and is false for an index the
        // definition does not have.
        boolean defOut = def != null && index < def.getFluidGuiElements().size()
                ? def.getFluidGuiElements().get(index).output()
                : false;
        RecipeData.FluidEntry ex = index < fluidEntries.size() ? fluidEntries.get(index) : null;
        // A row that has an amount or a fluid id keeps its own flag, so an emptied row falls back
        // to the definition's choice.
        if (ex != null && (ex.amount() > 0 || !ex.fluidId().isBlank()))
            defOut = ex.output();
        final int fi = index;
        this.minecraft.setScreen(new FluidModalScreen(
                this, "fluid", ex,
                fluidChances.getOrDefault(index, 1.0f),
                fluidUseSlotId.getOrDefault(index, false),
                defOut,
                result -> {
                    // Padding covers indices beyond the rows init created. Padded fluid rows are
                    // empty inputs.
                    while (fluidEntries.size() <= fi)
                        fluidEntries.add(new RecipeData.FluidEntry("", 0, false));
                    while (fluidPerTick.size() <= fi)
                        fluidPerTick.add(false);
                    while (fluidTypes.size() <= fi)
                        fluidTypes.add("fluid");
                    // Chance and per-tick are stored both in the row and in the parallel map and
                    // list. saveRecipe reads the map and list, and takes the output flag from the
                    // row.
                    fluidEntries.set(fi, new RecipeData.FluidEntry(
                            result.fluidId(), result.amount(), result.output(),
                            result.chance(), result.perTick(), "fluid"));
                    fluidChances.put(fi, result.chance());
                    fluidPerTick.set(fi, result.perTick());
                    fluidUseSlotId.put(fi, result.useSlotId());
                }));
    }

    // ── Modal: Chimico ─────────────────────────────────────────────────

    private void openGasModal(int index) {
        if (this.minecraft == null)
            return;
        var def = this.menu.getMachineDef();
        boolean defOut = def != null && index < def.getChemicalGuiElements().size()
                ? def.getChemicalGuiElements().get(index).output()
                : false;
        RecipeData.FluidEntry ex = index < chemicalEntries.size() ? chemicalEntries.get(index) : null;
        if (ex != null && (ex.amount() > 0 || !ex.fluidId().isBlank()))
            defOut = ex.output();
        final int fi = index;
        this.minecraft.setScreen(new FluidModalScreen(
                this, "chemical", ex,
                fi < chemicalChances.size() ? chemicalChances.get(fi) : 1.0f,
                chemicalUseSlotId.getOrDefault(index, false),
                defOut,
                result -> {
                    while (chemicalEntries.size() <= fi)
                        chemicalEntries.add(new RecipeData.FluidEntry("", 0, false, 1.0f, false, "chemical"));
                    while (chemicalPerTick.size() <= fi)
                        chemicalPerTick.add(false);
                    while (chemicalChances.size() <= fi)
                        chemicalChances.add(1.0f);
                    // The written type is always chemical, so a row loaded as slurry, pigment or
                    // infuse is saved as chemical once it has been edited here.
                    chemicalEntries.set(fi, new RecipeData.FluidEntry(
                            result.fluidId(), result.amount(), result.output(),
                            result.chance(), result.perTick(), "chemical"));
                    chemicalChances.set(fi, result.chance());
                    chemicalPerTick.set(fi, result.perTick());
                    chemicalUseSlotId.put(fi, result.useSlotId());
                }));
    }

    // ── Modal: Source ───────────────────────────────────────────────────

    private void openSourceModal(int index) {
        if (this.minecraft == null)
            return;
        var def = this.menu.getMachineDef();
        boolean defOut = def != null && index < def.getSourceGuiElements().size()
                ? def.getSourceGuiElements().get(index).output()
                : false;
        RecipeData.FluidEntry ex = index < sourceEntries.size() ? sourceEntries.get(index) : null;
        // Only the amount marks a source row as filled, since the modal writes the fixed id source
        // for every row it saves.
        if (ex != null && ex.amount() > 0)
            defOut = ex.output();
        final int fi = index;
        this.minecraft.setScreen(new FluidModalScreen(
                this, "source", ex,
                fi < sourceChances.size() ? sourceChances.get(fi) : 1.0f,
                sourceUseSlotId.getOrDefault(index, false),
                defOut,
                result -> {
                    while (sourceEntries.size() <= fi)
                        sourceEntries.add(new RecipeData.FluidEntry("", 0, false, 1.0f, false, "source"));
                    while (sourcePerTick.size() <= fi)
                        sourcePerTick.add(false);
                    while (sourceChances.size() <= fi)
                        sourceChances.add(1.0f);
                    // The fluid id from the modal is not used: every source row is stored under
                    // the id source, and saveRecipe skips rows whose amount is not positive.
                    sourceEntries.set(fi, new RecipeData.FluidEntry(
                            "source", result.amount(), result.output(),
                            result.chance(), result.perTick(), "source"));
                    sourceChances.set(fi, result.chance());
                    sourcePerTick.set(fi, result.perTick());
                    sourceUseSlotId.put(fi, result.useSlotId());
                }));
    }

    // ── Modal: Create ──────────────────────────────────────────────────

    private void openCreateModal() {
        if (this.minecraft == null)
            return;
        // The callback replaces all seven Create fields at once. They only reach RecipeData on the
        // next save.
        this.minecraft.setScreen(new CreateModalScreen(
                this, suInput, suInputSpeed, suInputStress, suInputScaling,
                suOutput, suOutputSpeed, suOutputStress,
                result -> {
                    suInput = result.input();
                    suInputSpeed = result.inputSpeed();
                    suInputStress = result.inputStress();
                    suInputScaling = result.inputScaling();
                    suOutput = result.output();
                    suOutputSpeed = result.outputSpeed();
                    suOutputStress = result.outputStress();
                }));
    }

    // ── Input ──────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // ── Right-click = svuota fluido / chimico / source (mantiene il flag output) ──
        if (button == 1) {
            // Coordinates are made relative to the panel origin, the same space as the
            // definition's element positions.
            int rx = (int) mouseX - this.leftPos, ry = (int) mouseY - this.topPos;
            var rDef = this.menu.getMachineDef();
            if (rDef != null) {
                // Right-click su fluidi
                for (int i = 0; i < rDef.getFluidGuiElements().size(); i++) {
                    var fe = rDef.getFluidGuiElements().get(i);
                    if (hit(rx, ry, fe.x(), fe.y(), fe.width(), fe.height())) {
                        // Right-click empties a tank's row but keeps its output flag. Chance,
                        // per-tick and slot-id values held in the side lists and maps are left
                        // untouched.
                        boolean wasOut = i < fluidEntries.size() && fluidEntries.get(i).output();
                        while (fluidEntries.size() <= i)
                            fluidEntries.add(new RecipeData.FluidEntry("", 0, false));
                        fluidEntries.set(i, new RecipeData.FluidEntry("", 0, wasOut));
                        return true;
                    }
                }
                // Right-click su gas/chimici
                for (int i = 0; i < rDef.getChemicalGuiElements().size(); i++) {
                    var ce = rDef.getChemicalGuiElements().get(i);
                    if (hit(rx, ry, ce.x(), ce.y(), ce.width(), ce.height())) {
                        // The cleared chemical row is reset to type chemical with chance 1.0 in
                        // the row itself.
                        boolean wasOut = i < chemicalEntries.size() && chemicalEntries.get(i).output();
                        while (chemicalEntries.size() <= i)
                            chemicalEntries.add(new RecipeData.FluidEntry("", 0, false, 1.0f, false, "chemical"));
                        chemicalEntries.set(i,
                                new RecipeData.FluidEntry("", 0, wasOut, 1.0f, false, "chemical"));
                        return true;
                    }
                }
                // Right-click su sources
                for (int i = 0; i < rDef.getSourceGuiElements().size(); i++) {
                    var se = rDef.getSourceGuiElements().get(i);
                    if (hit(rx, ry, se.x(), se.y(), se.width(), se.height())) {
                        boolean wasOut = i < sourceEntries.size() && sourceEntries.get(i).output();
                        while (sourceEntries.size() <= i)
                            sourceEntries.add(new RecipeData.FluidEntry("", 0, false, 1.0f, false, "source"));
                        sourceEntries.set(i,
                                new RecipeData.FluidEntry("", 0, wasOut, 1.0f, false, "source"));
                        return true;
                    }
                }
            }
            // Right-clicks that miss every tank, and any right-click without a definition, get
            // normal container handling.
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Only the left button opens modals; every other button goes straight to the container.
        if (button != 0)
            return super.mouseClicked(mouseX, mouseY, button);

        // Player inventory slots are checked first, so a machine element that overlaps them never
        // takes their clicks.
        int rx = (int) mouseX - this.leftPos, ry = (int) mouseY - this.topPos;

        // ── Slot inventario giocatore: operazioni normali Minecraft ──
        if (isPlayerInventoryClick(rx, ry))
            return super.mouseClicked(mouseX, mouseY, button);

        // With an item on the cursor, clicks on configuration slots go to the container instead of
        // opening the slot modal.
        boolean cursorHasItem = !this.menu.getCarried().isEmpty();

        // ── Click SX con cursore → operazione normale Minecraft (slot configurazione)
        // ──
        // ── Click SX vuoto → proprietà (modal) ──
        CustomMachineDefinition def = this.menu.getMachineDef();
        // Element kinds are tested in a fixed order: energy, fluid, chemical, source, heat, then
        // item slot. The first hit returns, so where elements overlap, the earlier kind wins.
        if (def != null) {
            // Sopra l'energia → modal energia
            for (int i = 0; i < def.getEnergyGuiElements().size(); i++) {
                var e = def.getEnergyGuiElements().get(i);
                if (hit(rx, ry, e.x(), e.y(), e.width(), e.height())) {
                    openEnergyModal();
                    return true;
                }
            }
            // Sopra un fluido → modal fluido
            for (int i = 0; i < def.getFluidGuiElements().size(); i++) {
                var fe = def.getFluidGuiElements().get(i);
                if (hit(rx, ry, fe.x(), fe.y(), fe.width(), fe.height())) {
                    openFluidModal(i);
                    return true;
                }
            }
            // Sopra un chimico → modal chimico
            for (int i = 0; i < def.getChemicalGuiElements().size(); i++) {
                var ce = def.getChemicalGuiElements().get(i);
                if (hit(rx, ry, ce.x(), ce.y(), ce.width(), ce.height())) {
                    openGasModal(i);
                    return true;
                }
            }
            // Sopra una source → modal source
            for (int i = 0; i < def.getSourceGuiElements().size(); i++) {
                var se = def.getSourceGuiElements().get(i);
                if (hit(rx, ry, se.x(), se.y(), se.width(), se.height())) {
                    openSourceModal(i);
                    return true;
                }
            }
            // Sopra Heat → modal heat
            for (int i = 0; i < def.getHeatGuiElements().size(); i++) {
                var he = def.getHeatGuiElements().get(i);
                if (hit(rx, ry, he.x(), he.y(), he.width(), he.height())) {
                    openHeatModal();
                    return true;
                }
            }
            // Sopra uno slot → cursore vuoto = modal (per configurare chance), cursore pieno
            // = passa a Minecraft
            for (int i = 0; i < def.getSlots().size(); i++) {
                var s = def.getSlots().get(i);
                // The definition slot's position is passed as the ghost slot index, so the
                // definition's slots and the menu's ghost slots must be in the same order.
                if (hit(rx, ry, s.x(), s.y(), s.width(), s.height())) {
                    if (cursorHasItem)
                        return super.mouseClicked(mouseX, mouseY, button);
                    openSlotModal(i);
                    return true;
                }
            }
        } else {
            // Modalità vanilla: ghost slot → cursore vuoto = modal, cursore pieno =
            // operazione normale
            for (int i = 0; i < this.menu.getGhostSlotCount(); i++) {
                var slot = this.menu.getSlot(i);
                // Vanilla ghost slots are hit-tested as 16×16 at the menu slot's own position,
                // which is the item area without the frame.
                if (hit(rx, ry, slot.x, slot.y, 16, 16)) {
                    if (cursorHasItem)
                        return super.mouseClicked(mouseX, mouseY, button);
                    openSlotModal(i);
                    return true;
                }
            }
        }

        // Left clicks that hit nothing configurable fall through to the container.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Left and top edges are inside; right and bottom edges are outside. For an element at x 8
     * with width 18, rx 8 through 25 hit and rx 26 misses.
     */
    private static boolean hit(int rx, int ry, int ex, int ey, int ew, int eh) {
        return rx >= ex && rx < ex + ew && ry >= ey && ry < ey + eh;
    }

    /**
     * Controlla se il click di sinistra e' su uno slot dell'inventario giocatore
     * (hotbar/main). In quel caso lasciamo che Minecraft gestisca il click
     * normalmente (swap item nelle slot del player) invece di aprire i modal
     * di configurazione.
     */
    private boolean isPlayerInventoryClick(int rx, int ry) {
        // Every menu slot after the ghost slots counts as a player slot, so this relies on the
        // menu listing its ghost slots first.
        int ghostCount = this.menu.getGhostSlotCount();
        int totalSlots = this.menu.slots.size();
        for (int i = ghostCount; i < totalSlots; i++) {
            var slot = this.menu.getSlot(i);
            if (hit(rx, ry, slot.x, slot.y, 16, 16))
                return true;
        }
        return false;
    }

    // Ignora il tasto inventario (E). Altrimenti andiamo avanti con i tasti
    // normali.
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Consumes the inventory key so pressing it does not close the screen. Every other key,
        // Escape included, gets the default handling.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode))
            return true; // blocca chiusura su E
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Leaving this empty also hides the default title and inventory labels that the container
     * screen would draw.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // soppresso: getModeLabel() viene disegnato in render()
    }

    /**
     * Returning false keeps a single-player game running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ── Public getters ────────────────────────────────────────────────

    public record FluidTargetInfo(int index, Rect2i area) {
    }

    /**
     * Rectangles are in screen coordinates, with the panel origin added, and each carries the
     * element index that setFluidFromJei expects. Without a definition the result is an empty
     * immutable list.
     */
    public List<FluidTargetInfo> getFluidTargetAreas() {
        CustomMachineDefinition def = this.menu.getMachineDef();
        if (def == null)
            return List.of();
        var targets = new ArrayList<FluidTargetInfo>();
        var fluids = def.getFluidGuiElements();
        for (int i = 0; i < fluids.size(); i++) {
            var fe = fluids.get(i);
            targets.add(new FluidTargetInfo(i, new Rect2i(
                    this.leftPos + fe.x(), this.topPos + fe.y(), fe.width(), fe.height())));
        }
        return targets;
    }

    /**
     * Same layout as the fluid areas, for chemical elements; each index matches what
     * setChemicalFromJei expects.
     */
    public List<FluidTargetInfo> getChemicalTargetAreas() {
        CustomMachineDefinition def = this.menu.getMachineDef();
        if (def == null)
            return List.of();
        var targets = new ArrayList<FluidTargetInfo>();
        var chems = def.getChemicalGuiElements();
        for (int i = 0; i < chems.size(); i++) {
            var ce = chems.get(i);
            targets.add(new FluidTargetInfo(i, new Rect2i(
                    this.leftPos + ce.x(), this.topPos + ce.y(), ce.width(), ce.height())));
        }
        return targets;
    }

    /**
     * Sets a chemical slot entry from JEI drag-and-drop.
     */
    public void setChemicalFromJei(int index, String chemId, int amount) {
        while (chemicalEntries.size() <= index) {
            // Rows padded here default to output true, unlike init, which copies the definition's
            // flag.
            chemicalEntries.add(new RecipeData.FluidEntry("", 0, true, 1.0f, false, "chemical"));
        }
        while (chemicalPerTick.size() <= index) {
            chemicalPerTick.add(false);
        }
        while (chemicalChances.size() <= index) {
            chemicalChances.add(1.0f);
        }
        // Only the id and amount change. The existing row's output, chance and per-tick are kept,
        // and the type is reset to chemical.
        var existing = chemicalEntries.get(index);
        chemicalEntries.set(index, new RecipeData.FluidEntry(chemId, amount, existing.output(),
                existing.chance(), existing.perTick(), "chemical"));
    }

    /**
     * Sets a fluid slot entry from JEI drag-and-drop.
     */
    public void setFluidFromJei(int index, String fluidId, int amount) {
        while (fluidEntries.size() <= index) {
            fluidEntries.add(new RecipeData.FluidEntry("", 0, true));
        }
        while (fluidPerTick.size() <= index) {
            fluidPerTick.add(false);
        }
        while (fluidTypes.size() <= index) {
            fluidTypes.add("fluid");
        }
        var existing = fluidEntries.get(index);
        // Only the id and amount change; output, chance, per-tick and type come from the existing
        // row.
        fluidEntries.set(index, new RecipeData.FluidEntry(fluidId, amount, existing.output(),
                existing.chance(), existing.perTick(), existing.type()));
    }

    // ── Salvataggio ─────────────────────────────────────────────────────

    private void saveRecipe() {
        // Starts from the menu's own RecipeData, which is where the item entries, mode and machine
        // id come from. Everything else is overlaid from this screen's fields.
        RecipeData data = this.menu.buildRecipeData();

        // Applica i valori dai widget
        data.recipeTime = this.recipeTime;
        data.xp = this.recipeXp;

        // Create fields
        data.suInput = this.suInput;
        data.suInputSpeed = this.suInputSpeed;
        data.suInputStressImpact = this.suInputStress;
        data.suInputScaling = this.suInputScaling;
        data.suOutput = this.suOutput;
        data.suOutputSpeed = this.suOutputSpeed;
        data.suOutputStressCapacity = this.suOutputStress;

        // Energy and Heat
        data.inputEnergyAmount = this.recipeInputEnergy;
        data.inputEnergyPerTick = this.inputEnergyPerTick;
        data.outputEnergyAmount = this.recipeOutputEnergy;
        data.outputEnergyPerTick = this.outputEnergyPerTick;
        data.requireHeatAmount = this.requireHeatAmount;
        data.requireHeatPerTick = this.requireHeatPerTick;
        data.produceHeatAmount = this.produceHeatAmount;
        data.produceHeatPerTick = this.produceHeatPerTick;
        data.heatTempMethod = this.heatTempMethod;
        data.heatTempRange = this.heatTempRange;
        data.heatTempUnit = this.heatTempUnit;

        // Applica chance per-slot, stati output, NBT components
        for (int i = 0; i < this.menu.getGhostSlotCount(); i++) {
            // Slots with no item entry are skipped, so chance or component settings on an empty
            // slot are not saved. A stored output override replaces the flag the menu chose.
            RecipeData.ItemEntry ex = data.items.get(i);
            if (ex != null) {
                float chance = slotChances.getOrDefault(i, 1.0f);
                boolean isOut = slotOutputOverrides.containsKey(i)
                        ? slotOutputOverrides.get(i)
                        : ex.output();
                String nbt = slotNbtComponents.getOrDefault(i, "");
                boolean useSlot = slotUseSlotId.getOrDefault(i, false);
                boolean onEnd = slotOnEnd.getOrDefault(i, false);
                data.items.put(i, new RecipeData.ItemEntry(ex.itemId(), ex.count(), isOut, chance, nbt, useSlot, onEnd));
            }
        }

        // Fluidi — registrati con indice = posizione nella GUI (prima fluidi, poi
        // chem, poi src)
        // perTick e type vengono memorizzati per-fluido
        for (int i = 0; i < fluidEntries.size(); i++) {
            // Per-tick falls back to false and type to fluid when the parallel lists are shorter
            // than the rows.
            RecipeData.FluidEntry fe = fluidEntries.get(i);
            boolean pt = i < fluidPerTick.size() && fluidPerTick.get(i);
            String type = i < fluidTypes.size() ? fluidTypes.get(i) : "fluid";
            boolean useSlot = fluidUseSlotId.getOrDefault(i, false);
            data.setFluid(i, fe.fluidId(), fe.amount(), fe.output(),
                    fluidChances.getOrDefault(i, 1.0f), pt, type, useSlot);
        }

        // Chimici — offset = fluidEntries.size()
        int fluidOffset = fluidEntries.size();
        // Saved indices are global across the three kinds. With 2 fluid rows, 3 chemical rows and
        // 1 source row, fluids take 0 to 1, chemicals 2 to 4 and the source 5.
        for (int i = 0; i < chemicalEntries.size(); i++) {
            RecipeData.FluidEntry ce = chemicalEntries.get(i);
            boolean pt = i < chemicalPerTick.size() && chemicalPerTick.get(i);
            float chance = i < chemicalChances.size() ? chemicalChances.get(i) : 1.0f;
            boolean useSlot = chemicalUseSlotId.getOrDefault(i, false);
            // Chemicals keep the type stored in their row, so loaded slurry, pigment or infuse
            // rows stay as they were unless edited.
            data.setFluid(fluidOffset + i, ce.fluidId(), ce.amount(), ce.output(),
                    chance, pt, ce.type(), useSlot);
        }

        // Sources — offset = fluidEntries.size() + chemicalEntries.size()
        int chemOffset = fluidEntries.size() + chemicalEntries.size();
        for (int i = 0; i < sourceEntries.size(); i++) {
            RecipeData.FluidEntry se = sourceEntries.get(i);
            // A skipped row leaves a gap instead of shifting later sources down, because each
            // index stays chemOffset plus the row position.
            if (se.fluidId().isBlank() || se.amount() <= 0)
                continue;
            boolean pt = i < sourcePerTick.size() && sourcePerTick.get(i);
            float chance = i < sourceChances.size() ? sourceChances.get(i) : 1.0f;
            boolean useSlot = sourceUseSlotId.getOrDefault(i, false);
            data.setFluid(chemOffset + i, "source", se.amount(), se.output(), chance, pt, "source", useSlot);
        }

        // ── Map item slot indices → custom machinery element IDs ─────────
        CustomMachineDefinition def = this.menu.getMachineDef();
        if (def != null) {
            var itemSlots = def.getSlots();
            for (int i = 0; i < itemSlots.size(); i++) {
                // Maps each definition slot position to its element id, the same positions used as
                // ghost slot indices.
                data.cmItemSlotIds.put(i, itemSlots.get(i).id());
            }
            // Fluid/chemical/source slot IDs: same sequential indices as the existing
            // FluidEntry
            // lists, so no separate index tracking needed — just register the element ID
            // for each defined element.
            for (var fe : def.getFluidGuiElements()) {
                // A position in cmFluidSlotIds matches the saved global index only while each row
                // list holds exactly one row per definition element.
                data.cmFluidSlotIds.add(fe.id());
            }
            for (var ce : def.getChemicalGuiElements()) {
                data.cmFluidSlotIds.add(ce.id());
            }
            for (var se : def.getSourceGuiElements()) {
                data.cmFluidSlotIds.add(se.id());
            }
        }

        // ── Advanced properties + No Input/Output ──────────────────────
        data.advanced = this.advancedData;
        data.noInputRequired = this.noInputRequired;
        data.noOutputRequired = this.noOutputRequired;

        // Se stiamo editando una ricetta esistente, usa il suo ID per sovrascrivere
        if (editingRecipeId != null) {
            // Reusing the loaded id makes the saved data carry the same identity as the recipe
            // being edited.
            data.recipeId = editingRecipeId;
        }

        // ── Validazione ────────────────────────────────────────────────
        String error = validateRecipe(data);
        // A failed check stops before anything is written and shows the reason in red for 120
        // frames.
        if (error != null) {
            this.lastSaveMsg = Component.literal("✗ " + error);
            this.lastSaveMsgError = true;
            this.saveMsgTimer = 120;
            return;
        }

        boolean ok;
        // isCM chooses the target. Custom Machinery recipes go to RecipeStore, as an update when
        // an editing id is set and as a new save otherwise, and any exception there becomes a
        // logged failure. Other modes go to KubeJSRecipeWriter, whose boolean result is used as
        // is.
        if (data.isCM()) {
            // Custom Machinery → salva in RecipeStore
            try {
                if (editingRecipeId != null && !editingRecipeId.isBlank()) {
                    RecipeStore.update(data);
                } else {
                    RecipeStore.save(data);
                }
                ok = true;
            } catch (Exception e) {
                KubeJSIGRM.LOGGER.error("[KJSIGRM] Error saving to RecipeStore", e);
                ok = false;
            }
        } else {
            // Vanilla / KubeJS events.recipes → scrivi via KubeJSRecipeWriter
            ok = KubeJSRecipeWriter.write(data);
        }
        // Mostra lo status nel saveMsg
        this.lastSaveMsg = ok
                ? Component.translatable("screen.kjsigrm.editor.saved")
                : Component.translatable("screen.kjsigrm.editor.save_error");
        // Success and failure both show for 80 frames, in green or red according to the flag.
        this.lastSaveMsgError = !ok;
        this.saveMsgTimer = 80;
    }

    @Nullable
    private String validateRecipe(RecipeData data) {
        // Returns the first failing check's message, or null when the recipe may be saved. The
        // switch over data.mode has no default, so every mode needs its own case to compile.
        return switch (data.mode) {
            case CUSTOM_MACHINERY -> {
                // Checked first, so a missing machine id is reported before missing inputs or
                // outputs.
                if (data.machineId.isBlank())
                    yield "Machine ID is empty";

                // Verifica output — no output consentito via noOutputRequired
                boolean hasOutput = noOutputRequired
                        || data.items.values().stream().anyMatch(RecipeData.ItemEntry::output)
                        || data.fluids.stream().anyMatch(e -> e.output() && !e.fluidId().isBlank())
                        || data.outputEnergyAmount > 0;
                // An output is an item marked output, a non-blank output row of any kind (fluid,
                // chemical or source), or positive output energy. Heat and Create values do not
                // count.
                if (!hasOutput)
                    yield "Recipe has no output (use [X] No Output to skip)";

                // Verifica input — no input consentito via noInputRequired
                boolean hasInput = noInputRequired
                        || data.items.values().stream().anyMatch(e -> !e.output())
                        || data.fluids.stream().anyMatch(e -> !e.output() && !e.fluidId().isBlank())
                        || data.inputEnergyAmount > 0;
                // Any item entry not marked output counts as an input, whatever its id.
                if (!hasInput)
                    yield "Recipe has no input (use [X] No Input to skip)";

                yield null;
            }
            case MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING -> {
                // Slot 0 is the ingredient and slot 1 the result. Only the presence of an entry is
                // checked, not its id.
                if (data.items.get(0) == null)
                    yield "No input item";
                if (data.items.get(1) == null)
                    yield "No output item";
                yield null;
            }
            case MINECRAFT_SHAPED, MINECRAFT_SHAPELESS -> {
                // Slot 9 is the result and 0 to 8 form the grid. Unlike the other vanilla modes,
                // entries with a blank id fail here.
                RecipeData.ItemEntry out = data.items.get(9);
                if (out == null || out.itemId().isBlank())
                    yield "No output item in slot 9";
                boolean hasIngredient = false;
                for (int i = 0; i < 9; i++) {
                    RecipeData.ItemEntry e = data.items.get(i);
                    if (e != null && !e.itemId().isBlank()) {
                        hasIngredient = true;
                        break;
                    }
                }
                if (!hasIngredient)
                    yield "No ingredient in crafting grid";
                yield null;
            }
            case MINECRAFT_STONECUTTING -> {
                if (data.items.get(0) == null)
                    yield "No input item";
                if (data.items.get(1) == null)
                    yield "No output item";
                yield null;
            }
            case MINECRAFT_SMITHING -> {
                // Slots 1, 2 and 3 must each hold an entry; slot 0 is not checked.
                if (data.items.get(1) == null)
                    yield "No base item";
                if (data.items.get(2) == null)
                    yield "No addition item";
                if (data.items.get(3) == null)
                    yield "No output item";
                yield null;
            }
        };
    }

    // ── Caricamento ricetta ─────────────────────────────────────────────

    public void loadFrom(SavedRecipe sr) {
        // ID per sovrascrittura tramite RecipeStore
        this.editingRecipeId = sr.id;

        // ── Tempo e flag No Input / No Output ──────────────────────────
        this.recipeTime = sr.recipeTime;
        // These flags only reach the checkboxes after the rebuildWidgets call at the end.
        this.noInputRequired = sr.noInputRequired;
        this.noOutputRequired = sr.noOutputRequired;

        // ── Chance, output override, NBT per-slot ──────────────────────
        for (var si : sr.items) {
            // Only per-slot settings are restored here, keyed by the saved slot number.
            slotChances.put(si.slot, si.chance);
            slotOutputOverrides.put(si.slot, si.output);
            // A null or blank component string is not stored, so the slot keeps whatever it
            // already had in slotNbtComponents.
            if (si.nbtComponent != null && !si.nbtComponent.isBlank()) {
                slotNbtComponents.put(si.slot, si.nbtComponent);
            }
            slotUseSlotId.put(si.slot, si.useSlotId);
            slotOnEnd.put(si.slot, si.onEnd);
        }

        // ── Energia e Calore ───────────────────────────────────────────
        this.recipeInputEnergy = sr.inputEnergyAmount;
        this.inputEnergyPerTick = sr.inputEnergyPerTick;
        this.recipeOutputEnergy = sr.outputEnergyAmount;
        this.outputEnergyPerTick = sr.outputEnergyPerTick;
        this.requireHeatAmount = sr.requireHeatAmount;
        this.requireHeatPerTick = sr.requireHeatPerTick;
        this.produceHeatAmount = sr.produceHeatAmount;
        this.produceHeatPerTick = sr.produceHeatPerTick;
        // Null values become the same defaults these fields start with.
        this.heatTempMethod = sr.heatTempMethod != null ? sr.heatTempMethod : "";
        this.heatTempRange = sr.heatTempRange != null ? sr.heatTempRange : "";
        this.heatTempUnit = sr.heatTempUnit != null ? sr.heatTempUnit : "KELVIN";

        // ── Liquidi, gas, sources ──────────────────────────────────────

        var fFluids = sr.fluids.stream()
                .filter(sf -> sf.type == null || "fluid".equals(sf.type))
                .sorted(Comparator.comparingInt(sf -> sf.index))
                .toList();
        // A null type counts as a plain fluid. The four chemical type names are loaded as chemical
        // rows and keep their type, and any other type is not loaded.
        var fChems = sr.fluids.stream()
                .filter(sf -> "chemical".equals(sf.type) || "slurry".equals(sf.type)
                        || "pigment".equals(sf.type) || "infuse".equals(sf.type))
                .sorted(Comparator.comparingInt(sf -> sf.index))
                .toList();
        var fSrc = sr.fluids.stream()
                .filter(sf -> "source".equals(sf.type))
                .sorted(Comparator.comparingInt(sf -> sf.index))
                .toList();

        // Saved indices: chemicals follow the fluids and sources follow both, as saveRecipe wrote.
        int fluidOffset = fluidEntries.size(), chemOffset = fluidOffset + chemicalEntries.size();
        // The offsets come from the row counts before loading, normally set by init from the
        // definition. They match saveRecipe's offsets only while the definition has as many fluid
        // and chemical elements as when the recipe was saved. Example: 2 fluids and 3 chemicals
        // give offsets 2 and 5, so saved chemical index 3 lands in row 1.
        for (var sf : fFluids) {
            int i = sf.index;
            while (fluidEntries.size() <= i)
                fluidEntries.add(new RecipeData.FluidEntry("", 0, false));
            while (fluidPerTick.size() <= i)
                fluidPerTick.add(false);
            while (fluidTypes.size() <= i)
                fluidTypes.add("fluid");
            // Fluids are sorted by index and padded up to each index, so gaps in the saved indices
            // become empty rows.
            fluidEntries.set(i, new RecipeData.FluidEntry(
                    sf.fluidId, sf.amount, sf.output, sf.chance, sf.perTick, "fluid", sf.useSlotId));
            fluidPerTick.set(i, sf.perTick);
            fluidChances.put(i, sf.chance);
            fluidUseSlotId.put(i, sf.useSlotId);
        }

        for (var sf : fChems) {
            // The global saved index is turned back into a position within the chemical rows.
            int i = sf.index - fluidOffset;
            String type = sf.type != null ? sf.type : "chemical";
            while (chemicalEntries.size() <= i)
                chemicalEntries.add(new RecipeData.FluidEntry("", 0, false, 1.0f, false, type));
            while (chemicalPerTick.size() <= i)
                chemicalPerTick.add(false);
            while (chemicalChances.size() <= i)
                chemicalChances.add(1.0f);
            chemicalEntries.set(i, new RecipeData.FluidEntry(
                    sf.fluidId, sf.amount, sf.output, sf.chance, sf.perTick, type, sf.useSlotId));
            chemicalPerTick.set(i, sf.perTick);
            chemicalChances.set(i, sf.chance);
            chemicalUseSlotId.put(i, sf.useSlotId);
        }

        for (var sf : fSrc) {
            int i = sf.index - chemOffset;
            while (sourceEntries.size() <= i)
                sourceEntries.add(new RecipeData.FluidEntry("", 0, false, 1.0f, false, "source"));
            while (sourcePerTick.size() <= i)
                sourcePerTick.add(false);
            while (sourceChances.size() <= i)
                sourceChances.add(1.0f);
            // The id is forced to source, the same as the source modal writes.
            sourceEntries.set(i, new RecipeData.FluidEntry(
                    "source", sf.amount, sf.output, sf.chance, sf.perTick, "source", sf.useSlotId));
            sourcePerTick.set(i, sf.perTick);
            sourceChances.set(i, sf.chance);
            sourceUseSlotId.put(i, sf.useSlotId);
        }

        // ── Create (Create mod) ────────────────────────────────────────
        this.suInput = sr.suInput;
        this.suInputSpeed = sr.suInputSpeed;
        this.suInputStress = sr.suInputStress;
        this.suInputScaling = sr.suInputScaling;
        this.suOutput = sr.suOutput;
        this.suOutputSpeed = sr.suOutputSpeed;
        this.suOutputStress = sr.suOutputStress;

        // ── Advanced ───────────────────────────────────────────────────
        if (sr.advanced != null) {
            // The saved object itself becomes the current advanced data, and ensureNonNull is
            // called on it. When nothing was saved, the current advanced data stays.
            this.advancedData = sr.advanced;
            this.advancedData.ensureNonNull();
        }

        // Rebuilding runs init again, which pads any rows still missing and recreates the side
        // panel, so the time box and checkboxes show the loaded values.
        rebuildWidgets();
    }

    // ── Utility ─────────────────────────────────────────────────────────

    private void clearAll() {
        // Clears ghost items through the menu, then every per-slot map and the energy, heat and
        // Create fields. Recipe time, XP, advanced data and the No Input / No Output flags are
        // kept, and widgets are not rebuilt.
        for (int i = 0; i < this.menu.getGhostSlotCount(); i++) {
            this.menu.clearGhostSlot(i);
        }
        slotChances.clear();
        fluidChances.clear();
        slotOutputOverrides.clear();
        slotNbtComponents.clear();
        slotUseSlotId.clear();
        slotOnEnd.clear();
        fluidUseSlotId.clear();
        chemicalUseSlotId.clear();
        sourceUseSlotId.clear();
        // Azzera energia e calore
        recipeInputEnergy = 0;
        inputEnergyPerTick = true;
        recipeOutputEnergy = 0;
        outputEnergyPerTick = true;
        requireHeatAmount = 0;
        requireHeatPerTick = false;
        produceHeatAmount = 0;
        produceHeatPerTick = false;
        heatTempMethod = "";
        heatTempRange = "";
        heatTempUnit = "KELVIN";
        suInput = false;
        suInputSpeed = 0;
        suInputStress = 0;
        suInputScaling = false;
        suOutput = false;
        suOutputSpeed = 0;
        suOutputStress = 0;
        // Azzera entry liquidi, gas e sources (righe di input)
        fluidEntries.clear();
        fluidPerTick.clear();
        fluidTypes.clear();
        chemicalEntries.clear();
        chemicalPerTick.clear();
        chemicalChances.clear();
        sourceEntries.clear();
        sourcePerTick.clear();
        sourceChances.clear();

        // Ricrea entry vuote per la definizione macchina corrente
        if (this.menu.getMachineDef() != null) {
            // Liquidi
            var fDefs = this.menu.getMachineDef().getFluidGuiElements();
            // Fluid and chemical rows are recreated at once with the definition's output flags,
            // the same way init creates them.
            while (fluidEntries.size() < fDefs.size())
                fluidEntries.add(new RecipeData.FluidEntry("", 0, fDefs.get(fluidEntries.size()).output()));
            while (fluidPerTick.size() < fDefs.size())
                fluidPerTick.add(false);
            while (fluidTypes.size() < fDefs.size())
                fluidTypes.add("fluid");
            // Gas chimici
            var cDefs = this.menu.getMachineDef().getChemicalGuiElements();
            while (chemicalEntries.size() < cDefs.size())
                chemicalEntries
                        .add(new RecipeData.FluidEntry("", 0, cDefs.get(chemicalEntries.size()).output(), 1.0f, false,
                                "chemical"));
            while (chemicalPerTick.size() < cDefs.size())
                chemicalPerTick.add(false);
            while (chemicalChances.size() < cDefs.size())
                chemicalChances.add(1.0f);
            // Sources: entries are created on demand in openSourceModal.
        }
    }

    private boolean isOutputByIndex(int index) {
        var def = this.menu.getMachineDef();
        // A definition slot's own flag wins. Beyond the definition's slots, or without a
        // definition, the vanilla mode's fixed result index decides: 1 for cooking and
        // stonecutting, 9 for crafting and 3 for smithing.
        if (def != null && index < def.getSlots().size()) {
            return def.getSlots().get(index).output();
        }
        return switch (this.menu.getMode()) {
            case MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING -> index == 1;
            case MINECRAFT_SHAPED, MINECRAFT_SHAPELESS -> index == 9;
            case MINECRAFT_STONECUTTING -> index == 1;
            case MINECRAFT_SMITHING -> index == 3;
            default -> false;
        };
    }

    private void renderFluidColor(GuiGraphics g, int x, int y, int w, int h, String fluidId) {
        // Returns without drawing for a null or blank id, an id that does not parse, or one that
        // resolves to no fluid or the empty fluid.
        if (fluidId == null || fluidId.isBlank())
            return;
        var loc = ResourceLocation.tryParse(fluidId);
        if (loc == null)
            return;
        Fluid fluid = BuiltInRegistries.FLUID.get(loc);
        if (fluid == null || fluid == Fluids.EMPTY)
            return;
        // The same 1000 is used for the stack and for the final argument, so the drawn fill does
        // not change with the recipe's amount.
        var fluidStack = new FluidStack(fluid, 1000);
        FluidRenderer.renderFluid(
                g.pose(), x, y, w, h, fluidStack, 1000);
    }

    /**
     * Extracts component data from an ItemStack as a parseable string
     * using the data component system (DataComponentPatch.CODEC).
     * Output: [component_type=value,component2=value2]
     * Returns empty string if no components are patched.
     */
    private String extractComponentString(ItemStack stack) {
        if (stack.isEmpty())
            return "";

        // ── Component patch (data components — custom_model_data, etc.) ──
        var patch = stack.getComponentsPatch();
        if (!patch.isEmpty()) {
            try {
                // Registry-aware ops are used when a level is loaded, so components that refer to
                // registry entries can be encoded. Without a level, plain NBT ops are tried.
                ClientLevel level = Minecraft.getInstance().level;
                DynamicOps<Tag> ops = level != null
                        ? level.registryAccess().createSerializationContext(NbtOps.INSTANCE)
                        : NbtOps.INSTANCE;

                // An encoding error gives an empty result, which falls through to the empty
                // string, as does any exception thrown here.
                var encoded = DataComponentPatch.CODEC.encodeStart(ops, patch);
                var tag = encoded.result().orElse(null);

                if (tag instanceof CompoundTag compound) {
                    if (!compound.isEmpty()) {
                        StringBuilder sb = new StringBuilder("[");
                        boolean first = true;
                        // Keys come from the compound's key set, so their order is not fixed, and
                        // each value is appended as its tag text. A patch with one added component
                        // gives a string of the form [id=value].
                        for (String key : compound.getAllKeys()) {
                            // Le chiavi "!" indicano componenti rimossi
                            if (key.startsWith("!"))
                                continue;
                            if (!first)
                                sb.append(",");
                            first = false;
                            sb.append(key).append("=").append(compound.get(key));
                        }
                        // If every key was a removal, nothing was appended and the empty string is
                        // returned instead of [].
                        if (!first)
                            return sb.append("]").toString();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return "";
    }

    /**
     * Searches the player's inventory for an item matching the given target
     * with non-empty components. Used to auto-detect component data from
     * annotated items when opening the slot modal.
     *
     * @return the annotated item stack, or null if not found
     */
    @Nullable
    private ItemStack findInventoryItemWithComponents(Item targetItem) {
        // Checks the main inventory, hotbar included, before the offhand, and returns the first
        // matching stack itself. Armour slots are not searched.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return null;

        // Search main inventory (hotbar + main)
        for (var s : player.getInventory().items) {
            if (!s.isEmpty() && s.getItem() == targetItem && !s.getComponentsPatch().isEmpty())
                return s;
        }
        // Search offhand
        for (var s : player.getInventory().offhand) {
            if (!s.isEmpty() && s.getItem() == targetItem && !s.getComponentsPatch().isEmpty())
                return s;
        }
        return null;
    }

}
