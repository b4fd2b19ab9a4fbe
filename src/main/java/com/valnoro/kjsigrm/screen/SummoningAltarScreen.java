/*
 * Client screen for editing a summoning-altar recipe in memory and saving it through
 * SummoningAltarWriter. The left column switches between seven panels. The right side is rebuilt
 * from one SummoningAltarData for whichever panel is selected. Edit boxes write straight into that
 * data through their responders. Any change to list structure, a toggle, a scroll step or a panel
 * switch calls rebuildWidgets, which re-runs init and then buildWidgets. That rebuild recomputes
 * every row position from the data and panelScrollY. The same buildWidgets pass refills
 * itemSlotPositions, which mouse clicks, slot drawing and item-icon rendering then read.
 */
package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.menu.SummoningAltarMenu;
import com.valnoro.kjsigrm.network.OpenSummoningAltarPayload;
import com.valnoro.kjsigrm.recipe.SummoningAltarData;
import com.valnoro.kjsigrm.recipe.SummoningAltarWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Backed by a container menu, so the player inventory below is drawn as real slots while the
 * recipe is edited as ids and text.
 */
public class SummoningAltarScreen extends AbstractContainerScreen<SummoningAltarMenu> {

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int IMG_W         = 360;
    private static final int IMG_H         = 304;
    private static final int LEFT_W        = 96;
    /**
     * CONTENT_X is 102, which leaves a 6 px gap between the 96 px tab column and the right-hand
     * content.
     */
    private static final int CONTENT_X     = LEFT_W + 6;
    /**
     * 360 - 102 - 4 = 254 px of usable width on the right, which COL_REM and the full-width boxes
     * are derived from.
     */
    private static final int CONTENT_W     = IMG_W - CONTENT_X - 4;
    /**
     * CONTENT_BOTTOM is 214, so the scrollable view is 214 - 20 = 194 px tall; maxScrollY and
     * every inPanel check use this range.
     */
    private static final int CONTENT_Y     = 20;         // content area top
    // CONTENT_BOTTOM = bottom of scrollable content area
    private static final int CONTENT_BOTTOM = 214;

    // ── Altar slot absolute offsets from topPos/leftPos ───────────────────────
    public static final int ALTAR_SLOT_X   = CONTENT_X;  // single altar slot (Altar panel only)
    /**
     * 40 equals CONTENT_Y + 20, which puts the slot on the same row as the altar edit box that
     * buildAltarPanel places at ry + 20.
     */
    public static final int ALTAR_SLOT_Y   = 40;

    // ── Per-panel column layout (relative to rx = leftPos + CONTENT_X) ────────
    private static final int COL_ITEM_X    = 20;   // item box x (right of item slot)
    /**
     * Columns along a row: the item box runs from 20 to 184, "×" sits at 186, the count box spans
     * 192–220 and the expand button spans 224–236.
     */
    private static final int ROW_ITEM_W    = 160 + 4; // item box width
    private static final int ROW_ENT_W     = 174 + 6; // entity box width
    private static final int COL_CNT_LBL   = 180 + 6; // "×" label x (right after entity box)
    private static final int COL_CNT_F     = 186 + 6; // count box x
    private static final int CNT_W         = 28;   // count box
    private static final int COL_EXP       = 224;  // expand [+/-] button
    /**
     * 254 - 16 = 238, so the 12 px remove button ends at 250, inside the 254 px content width.
     */
    private static final int COL_REM       = CONTENT_W - 16;   // remove [✕] button
    private static final int NBT_LBL_W     = 22;   // NBT label width

    /**
     * A 16 px slot row, with the 11 px NBT box at +18, ends at 29 px; the remaining pixels are the
     * gap before the next entry.
     */
    private static final int ITEM_ROW_H    = 38;   // item entry height (slot row + nbt row)
    /**
     * XL, XA, XF and XG feed the x positions used by both addXYZRowD and renderXYZLabels, so the
     * fields and the labels move together when these change.
     */
    private static final int XL            = 42;   // axis letter label width
    private static final int XA            = 8;    // gap after axis letter
    private static final int XF            = 30;   // coord field width
    private static final int XG            = 4;    // gap between coord fields

    // ── Colors ────────────────────────────────────────────────────────────────
    private static final int C_BG_BORDER = 0xFF8B8B8B;
    private static final int C_BG_FILL   = 0xFFD0CEC8;
    private static final int C_LEFT_DIM  = 0x22000000;
    private static final int C_SEP       = 0xFF888888;
    private static final int C_INV_BG    = 0xFF9E9E9E;
    private static final int C_SLOT_D   = 0xFF555555;
    private static final int C_SLOT_L   = 0xFFFFFFFF;
    private static final int C_SLOT_F   = 0xFF8B8B8B;
    private static final int C_TEXT      = 0xFF444444;
    private static final int C_HINT      = 0xFF888888;
    private static final int C_TITLE     = 0xFF222266;

    // ── Panels ────────────────────────────────────────────────────────────────
    private static final String[][] PANELS = {
        {"Altar",           "altar"},
        {"Item Inputs",     "iteminputs"},
        {"Entity Inputs",   "entityinputs"},
        {"Item Outputs",    "itemoutputs"},
        {"Entity Outputs",  "entityoutputs"},
        {"Conditions",      "conditions"},
        {"Extra",           "extra"},
    };

    // ── State ─────────────────────────────────────────────────────────────────
    private static Screen pendingPrevious = null;

    /** Sends a server packet to open this screen's menu, then
     *  queues the hub screen as the one to return to on Back. */
    public static void openFromHub(Screen hub) {
        // The constructor reads this static and then clears it, so the hub given here becomes the
        // Back target only for the next SummoningAltarScreen built.
        pendingPrevious = hub;
        PacketDistributor.sendToServer(new OpenSummoningAltarPayload());
    }

    /**
     * Null when the screen was not opened through openFromHub; in that case onClose falls back to
     * the normal container close.
     */
    private final Screen          previous;
    /**
     * The only recipe model; it lives as long as this screen object, so returning from a picker
     * screen to this same instance keeps every edit.
     */
    private final SummoningAltarData data = new SummoningAltarData();
    /**
     * Must hold one of the keys in PANELS; the switches in buildWidgets, drawLabels and maxScrollY
     * all branch on it, and an unknown key builds and draws nothing on the right.
     */
    private String selectedPanel = "altar";  // default to Altar panel
    /**
     * Pixels scrolled within the current panel, always kept within 0..maxScrollY() by
     * mouseScrolled and reset to 0 on every panel switch.
     */
    private int    panelScrollY  = 0;
    /**
     * Time of the last successful save in milliseconds, or -1 for never; drawLabels shows the
     * "Written" message for 2500 ms after it.
     */
    private long   savedAt       = -1L;

    // Item slot coordinates, exposed for JEI ghost-item handling
    public record SlotPos(int x, int y, int entryIndex, boolean isOutput) {}
    /**
     * Absolute screen positions of the item slots on the current panel, cleared and refilled by
     * every buildWidgets; it stays empty on any panel other than item inputs or outputs.
     */
    private final List<SlotPos> itemSlotPositions = new ArrayList<>();

    /**
     * The order matters: pendingPrevious is copied and then cleared, so a later screen built
     * without openFromHub does not inherit a stale hub.
     */
    public SummoningAltarScreen(SummoningAltarMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.previous = pendingPrevious;
        pendingPrevious = null;
        // These widths and heights take effect when super.init centres the image and computes
        // leftPos and topPos from them.
        this.imageWidth       = IMG_W;
        this.imageHeight      = IMG_H;
    }

    /**
     * init runs when the screen first opens, on resize, on each rebuildWidgets and on return from
     * a picker screen, so every layout starts from the current data and scroll.
     */
    @Override protected void init() {
        super.init();
        buildWidgets();
    }

    @Override public void onClose() {
        // Return to the hub if one was handed over, closing the menu first, else close normally.
        // Back, Cancel and Escape all end up here.
        if (previous != null && minecraft != null) {
            // super.onClose is skipped on this path, and that call is what normally closes the
            // container menu, so the menu is closed here before the hub is shown.
            if (minecraft.player != null) minecraft.player.closeContainer();
            minecraft.setScreen(previous);
        } else super.onClose();
    }

    // Note: "Inventory" label drawn in drawLabels().
    @Override protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) { /* suppress default */ }

    // ── JEI helpers ───────────────────────────────────────────────────────────

    /** True when the Altar panel is active. */
    public boolean isAltarPanelActive() {
        // Reports the panel that holds the single altar slot at ALTAR_SLOT_X/Y, whose slot is not
        // in itemSlotPositions.
        return selectedPanel.equals("altar");
    }

    /** All item-slot screen positions currently visible. */
    public List<SlotPos> getItemSlotPositions() {
        // A read-only view of the live list, so a caller holding it sees each rebuild's new
        // positions rather than a fixed copy.
        return Collections.unmodifiableList(itemSlotPositions);
    }

    /**
     * Populate a slot from a JEI ghost ingredient.
     */
    public void setItemSlotFromJei(int entryIndex, boolean isOutput, ItemStack stack) {
        // An empty ghost stack yields "", which clears the entry the same way a right-click does.
        String id = stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (!isOutput) {
            // Only the upper bound is checked; an index past the list, such as one for an entry
            // removed since the positions were read, is ignored without a rebuild.
            if (entryIndex < data.itemInputs.size()) {
                data.itemInputs.get(entryIndex).item = id;
                // The rebuild is needed so the entry's item edit box shows the new id, since
                // widgets copy their value only when built.
                rebuildWidgets();
            }
        } else {
            if (entryIndex < data.itemOutputs.size()) {
                data.itemOutputs.get(entryIndex).item = id;
                rebuildWidgets();
            }
        }
    }

    /**
     * Set the altar slot item from JEI ghost-ingredient, same as clicking with carried item.
     * Widgets are only rebuilt when the Altar panel is active.
     */
    public void setAltarItemFromJei(ItemStack stack) {
        // The altar id is stored even when another panel is shown; the Altar panel's box picks it
        // up on its next build.
        data.altar = stack.isEmpty() ? ""
                : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // The altar edit box exists only on the Altar panel, so rebuilding on any other panel
        // would change nothing on screen.
        if (selectedPanel.equals("altar")) rebuildWidgets();
    }

    // ── ESC → back to hub ────────────────────────────────────────────────────
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes back to the hub instead of the default close.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        // The inventory key is swallowed so that pressing it does not run the default container
        // close; typed characters still reach edit boxes through charTyped.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ── Mouse click: slot detection ──────────────────────────────────────────
    @Override public boolean mouseClicked(double mx, double my, int button) {
        // On a left click, every edit box under the cursor gets focus and every other box loses
        // it, so at most one box keeps a blinking cursor.
        if (button == 0) {
            for (var child : children()) {
                if (child instanceof EditBox eb) {
                    boolean over = eb.isMouseOver(mx, my);
                    eb.setFocused(over);
                    if (over) setFocused(eb);
                }
            }
        }
        // The altar slot is tested before the entry slots because it exists only on the Altar
        // panel, where itemSlotPositions is empty anyway.
        if (selectedPanel.equals("altar")) {
            int ax = leftPos + ALTAR_SLOT_X;
            int ay = topPos  + ALTAR_SLOT_Y;
            // The hit area is the 16 × 16 slot interior, matching the hover fill that drawChrome
            // paints.
            if (mx >= ax && mx < ax + 16 && my >= ay && my < ay + 16) {
                // A right-click always clears; any other button takes the item carried on the
                // cursor, and an empty cursor also clears.
                if (button == 1) {
                    data.altar = "";
                } else {
                    // The carried stack is only read for its item id and is never placed or
                    // consumed, so the player keeps it.
                    ItemStack carried = menu.getCarried();
                    if (!carried.isEmpty()) {
                        data.altar = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                    } else {
                        data.altar = "";
                    }
                }
                // The rebuild refreshes the altar edit box, which shows the same id as text.
                rebuildWidgets();
                return true;
            }
        }
        for (SlotPos sp : itemSlotPositions) {
            if (mx >= sp.x() && mx < sp.x() + 16 && my >= sp.y() && my < sp.y() + 16) {
                ItemStack carried = menu.getCarried();
                String newId = "";
                // newId stays "" for a right-click or an empty cursor, so both clear the entry;
                // for example, a left click holding a diamond stores "minecraft:diamond".
                if (button != 1 && !carried.isEmpty()) {
                    newId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                }
                if (!sp.isOutput()) {
                    if (sp.entryIndex() < data.itemInputs.size()) {
                        data.itemInputs.get(sp.entryIndex()).item = newId;
                        rebuildWidgets();
                    }
                } else {
                    if (sp.entryIndex() < data.itemOutputs.size()) {
                        data.itemOutputs.get(sp.entryIndex()).item = newId;
                        rebuildWidgets();
                    }
                }
                // The click is consumed whenever it lands on a slot, even if the entry index has
                // gone stale and nothing changed.
                return true;
            }
        }
        // Clicks outside every slot fall through, which is how the buttons and the player
        // inventory slots receive them.
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Characters go directly to the box that mouseClicked focused, whatever the parent's own focus
     * handling would choose.
     */
    @Override public boolean charTyped(char ch, int modifiers) {
        var focused = getFocused();
        if (focused instanceof EditBox eb)
            return eb.charTyped(ch, modifiers);
        return super.charTyped(ch, modifiers);
    }

    // ── Widget construction ───────────────────────────────────────────────────
    private void buildWidgets() {
        // Positions are cleared together with the widgets so that a panel without item slots
        // leaves no stale hit areas or slot backgrounds behind.
        itemSlotPositions.clear();
        clearWidgets();
        int bgX = leftPos;
        int bgY = topPos;
        // rx and ry are the absolute top-left corner of the right-hand content; every panel
        // builder and label drawer measures from them.
        int rx  = bgX + CONTENT_X;
        int ry  = bgY + CONTENT_Y;

        // ← Back  (top of left tab panel)
        addRenderableWidget(Button.builder(Component.literal("← Back"), b -> onClose())
                .bounds(bgX + 2, bgY + 2, LEFT_W - 4, 13).build());

        // ── Panel selector buttons ─────────────────────────────────────────────
        int ny = bgY + 18;
        // Each PANELS row is {label, key}; the key becomes selectedPanel and must match the switch
        // cases in buildWidgets, drawLabels and maxScrollY.
        for (String[] p : PANELS) {
            // The active tab is marked with a "▶ " prefix; the other tabs get two spaces so their
            // labels stay aligned.
            boolean active = p[1].equals(selectedPanel);
            // Switching panels resets the scroll to 0, so an offset from a long list cannot exceed
            // the new panel's smaller maxScrollY.
            addRenderableWidget(Button.builder(
                    Component.literal((active ? "▶ " : "  ") + p[0]),
                    b -> { selectedPanel = p[1]; panelScrollY = 0; rebuildWidgets(); })
                .bounds(bgX + 2, ny, LEFT_W - 4, 13).build());
            // Buttons are 13 px tall at a 15 px pitch, so seven tabs starting at +18 end at +121,
            // clear of the Save button at +198.
            ny += 15;
        }

        // ── Bottom of left panel: Save + Cancel ────────────────────────────────
        int saveY = bgY + CONTENT_BOTTOM - 2;
        addRenderableWidget(Button.builder(Component.literal("Save JS"), b -> saveRecipe())
                .bounds(bgX + 2, saveY - 14, LEFT_W - 4, 13).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(bgX + 2, saveY + 1, LEFT_W - 4, 13).build());

        // ── Right panel widgets (based on selected panel) ──────────────────────
        switch (selectedPanel) {
            // Each builder adds only the right-hand widgets; the item builders also register slot
            // positions for the later draw and click passes.
            case "altar"         -> buildAltarPanel(rx, ry);
            case "iteminputs"    -> buildItemInputsPanel(rx, ry);
            case "entityinputs"  -> buildEntityInputsPanel(rx, ry);
            case "itemoutputs"   -> buildItemOutputsPanel(rx, ry);
            case "entityoutputs" -> buildEntityOutputsPanel(rx, ry);
            case "conditions"    -> buildConditionsPanel(rx, ry);
            case "extra"         -> buildExtraPanel(rx, ry);
        }
    }

    // ── Altar panel ───────────────────────────────────────────────────────────
    private void buildAltarPanel(int rx, int ry) {
        // Header hint text (drawn in drawLabels)
        // EditBox: item id to the right of the altar slot, on the same row
        EditBox box = box(rx + 22, ry + 20, CONTENT_W - 24, 12);
        // The text box is the second way to set the altar item, alongside clicking the slot; both
        // write data.altar.
        box.setMaxLength(256);
        box.setValue(data.altar);
        // The responder writes every keystroke into the model at once, so Save and a rebuild both
        // see the typed value without any extra commit step.
        box.setResponder(s -> data.altar = s);
        addRenderableWidget(box);
    }

    // ── Item Inputs panel ─────────────────────────────────────────────────────
    private void buildItemInputsPanel(int rx, int ry) {
        // bot is the absolute bottom of the view and pairs with ry in every inPanel check below.
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.itemInputs.size(); i++) {
            SummoningAltarData.ItemInputEntry e = data.itemInputs.get(i);
            // idx is captured for the remove button; it stays correct because every removal
            // triggers a rebuild that captures fresh indices.
            final int idx = i;
            // Fixed 38 px pitch: with no scroll, entry 2 starts at ry + 4 + 76 = ry + 80.
            int y = itemEntryY(ry, i);
            // An entry is skipped only when none of its 38 px is in view. A partly visible entry
            // registers its slot for drawing and clicks while the slot overlaps the view.
            if (!inPanel(y, ITEM_ROW_H, ry, bot)) continue;
            // The slot registers only while its own 16 px overlaps the view, so an entry scrolled
            // halfway out keeps its NBT row but loses its slot.
            if (inPanel(y, 16, ry, bot)) itemSlotPositions.add(new SlotPos(rx, y, i, false));

            // The item box, count and remove button are added only if their 12 px row overlaps
            // the view.
            if (inPanel(y, 12, ry, bot)) {
                // The item box starts 20 px right of the slot (COL_ITEM_X), which leaves room for
                // the 16 px slot drawn at rx.
                EditBox itm = box(rx + COL_ITEM_X, y, ROW_ITEM_W, 12);
                itm.setMaxLength(256); itm.setValue(e.item);
                itm.setResponder(s -> e.item = s);
                addRenderableWidget(itm);

                // count
                addRenderableWidget(makeIntBox(rx + COL_CNT_F, y, CNT_W,
                        Math.max(1, e.count), v -> e.count = Math.max(1, v)));

                // ✕ remove (no expand for inputs)
                addRenderableWidget(Button.builder(Component.literal("✕"),
                        b -> { data.itemInputs.remove(idx); rebuildWidgets(); })
                    .bounds(rx + COL_REM, y, 12, 12).build());
            }

            // NBT row (always shown)
            int ny = y + 18;
            // The NBT row sits 18 px below the entry top and is checked against the view on its
            // own, independent of the main row.
            if (inPanel(ny, 11, ry, bot)) {
                EditBox nbtBox = box(rx + NBT_LBL_W, ny, CONTENT_W - NBT_LBL_W, 11);
                nbtBox.setMaxLength(512); nbtBox.setValue(e.nbt);
                nbtBox.setResponder(s -> e.nbt = s);
                addRenderableWidget(nbtBox);
            }
        }
        // The Add button sits where entry n would begin, so it scrolls along with the end of the
        // list.
        int addY = itemEntryY(ry, data.itemInputs.size());
        if (inPanel(addY, 12, ry, bot))
            addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
                data.itemInputs.add(new SummoningAltarData.ItemInputEntry()); rebuildWidgets();
            }).bounds(rx, addY, 52, 12).build());
    }

    // ── Entity Inputs panel ───────────────────────────────────────────────────
    private void buildEntityInputsPanel(int rx, int ry) {
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.entityInputs.size(); i++) {
            SummoningAltarData.EntityInputEntry e = data.entityInputs.get(i);
            final int idx = i;
            // Entries have varying heights, so the y position is the sum of the heights of all
            // earlier entries rather than a fixed pitch.
            int y = entityInputY(ry, i);
            // The main row is added only when it overlaps the view. The detail rows each check
            // their own row.
            if (inPanel(y, 12, ry, bot)) {
                // The entity box takes the width from rx up to the "×" label, since entity rows
                // have no item slot.
                EditBox ent = box(rx, y, ROW_ENT_W, 12);
                ent.setMaxLength(128); ent.setValue(e.entity);
                ent.setResponder(s -> e.entity = s);
                addRenderableWidget(ent);
                // The count shows at least 1, and the setter clamps too, so typing "0" stores 1
                // even though the box still shows 0 until the next rebuild.
                addRenderableWidget(makeIntBox(rx + COL_CNT_F, y, CNT_W,
                        Math.max(1, e.count), v -> e.count = Math.max(1, v)));
                // The symbol shows the current state: ⊖ on an expanded entry, which collapses it
                // when pressed, and ⊕ otherwise.
                addRenderableWidget(Button.builder(
                        Component.literal(e.isBuilder() ? "⊖" : "⊕"),
                        b -> { toggleEntityInputExpand(e); rebuildWidgets(); })
                    .bounds(rx + COL_EXP, y, 12, 12).build());
                addRenderableWidget(Button.builder(Component.literal("✕"),
                        b -> { data.entityInputs.remove(idx); rebuildWidgets(); })
                    .bounds(rx + COL_REM, y, 12, 12).build());
            }

            // Expanded entries add a data row at +14 and a tooltip row at +28, which is why
            // entityInputEntryH grows from 16 to 44.
            if (e.isBuilder()) {
                int dy = y + 14;
                if (inPanel(dy, 12, ry, bot)) {
                    // The detail boxes start 32 px in, leaving room for the "data:" and "tip:"
                    // labels drawn at rx.
                    EditBox dat = box(rx + 32, dy, CONTENT_W - 32, 12);
                    dat.setMaxLength(512); dat.setValue(e.data);
                    dat.setResponder(s -> e.data = s);
                    addRenderableWidget(dat);
                }
                int ty = dy + 14;
                if (inPanel(ty, 12, ry, bot)) {
                    EditBox tip = box(rx + 32, ty, CONTENT_W - 32, 12);
                    tip.setMaxLength(256); tip.setValue(e.tooltip);
                    tip.setResponder(s -> e.tooltip = s);
                    addRenderableWidget(tip);
                }
            }
        }
        int addY = entityInputY(ry, data.entityInputs.size());
        if (inPanel(addY, 12, ry, bot))
            addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
                data.entityInputs.add(new SummoningAltarData.EntityInputEntry()); rebuildWidgets();
            }).bounds(rx, addY, 52, 12).build());
    }

    // ── Item Outputs panel ────────────────────────────────────────────────────
    private void buildItemOutputsPanel(int rx, int ry) {
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.itemOutputs.size(); i++) {
            SummoningAltarData.ItemOutputEntry e = data.itemOutputs.get(i);
            final int idx = i;
            // Offsets add 40 px or 66 px per earlier entry; for example, after one collapsed and
            // one expanded entry, the third starts at ry + 4 + 106.
            int y = itemOutputY(ry, i);
            // The full row span, 40 or 66 px, decides whether any part is visible.
            if (!inPanel(y, itemOutputEntryH(e), ry, bot)) continue;
            // Output slots are tagged isOutput = true so clicks and rendering index itemOutputs
            // instead of itemInputs.
            if (inPanel(y, 16, ry, bot)) itemSlotPositions.add(new SlotPos(rx, y, i, true));

            if (inPanel(y, 12, ry, bot)) {
                EditBox itm = box(rx + COL_ITEM_X, y, ROW_ITEM_W, 12);
                itm.setMaxLength(256); itm.setValue(e.item);
                itm.setResponder(s -> e.item = s);
                addRenderableWidget(itm);
                addRenderableWidget(makeIntBox(rx + COL_CNT_F, y, CNT_W,
                        Math.max(1, e.count), v -> e.count = Math.max(1, v)));
                // Collapsing an output through toggleItemOutputExpand zeroes all six offset and
                // spread values, so they do not linger unseen.
                addRenderableWidget(Button.builder(
                        Component.literal(e.isBuilder() ? "⊖" : "⊕"),
                        b -> { toggleItemOutputExpand(e); rebuildWidgets(); })
                    .bounds(rx + COL_EXP, y, 12, 12).build());
                addRenderableWidget(Button.builder(Component.literal("✕"),
                        b -> { data.itemOutputs.remove(idx); rebuildWidgets(); })
                    .bounds(rx + COL_REM, y, 12, 12).build());
            }

            // NBT row
            int ny = y + 18;
            if (inPanel(ny, 11, ry, bot)) {
                EditBox nbtBox = box(rx + NBT_LBL_W, ny, CONTENT_W - NBT_LBL_W, 11);
                nbtBox.setMaxLength(512); nbtBox.setValue(e.nbt);
                nbtBox.setResponder(s -> e.nbt = s);
                addRenderableWidget(nbtBox);
            }

            // Builder extra rows
            if (e.isBuilder()) {
                // The offset row sits at +38 and the spread row at +51; with its 11 px height the
                // spread row ends at 62, within the 66 px entry.
                int oy = y + 38; // below the slot and NBT rows
                if (inPanel(oy, 11, ry, bot)) {
                    addXYZRowD(rx, oy, e.offsetX, e.offsetY, e.offsetZ,
                            v -> e.offsetX = v, v -> e.offsetY = v, v -> e.offsetZ = v);
                }
                // 13 px pitch between the offset and spread rows, matching the positions used in
                // drawItemOutputLabels.
                int sy = oy + 13;
                if (inPanel(sy, 11, ry, bot)) {
                    addXYZRowD(rx, sy, e.spreadX, e.spreadY, e.spreadZ,
                            v -> e.spreadX = v, v -> e.spreadY = v, v -> e.spreadZ = v);
                }
            }
        }
        // Same rule as the other lists: the Add button takes the place of the next entry.
        int addY = itemOutputY(ry, data.itemOutputs.size());
        if (inPanel(addY, 12, ry, bot))
            addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
                data.itemOutputs.add(new SummoningAltarData.ItemOutputEntry()); rebuildWidgets();
            }).bounds(rx, addY, 52, 12).build());
    }

    // ── Entity Outputs panel ──────────────────────────────────────────────────
    private void buildEntityOutputsPanel(int rx, int ry) {
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.entityOutputs.size(); i++) {
            SummoningAltarData.EntityOutputEntry e = data.entityOutputs.get(i);
            final int idx = i;
            // Collapsed entries are 16 px and expanded ones 70 px, summed over all earlier entries
            // by entityOutputY.
            int y = entityOutputY(ry, i);
            if (inPanel(y, 12, ry, bot)) {
                EditBox ent = box(rx, y, ROW_ENT_W, 12);
                ent.setMaxLength(128); ent.setValue(e.entity);
                ent.setResponder(s -> e.entity = s);
                addRenderableWidget(ent);
                addRenderableWidget(makeIntBox(rx + COL_CNT_F, y, CNT_W,
                        Math.max(1, e.count), v -> e.count = Math.max(1, v)));
                addRenderableWidget(Button.builder(
                        Component.literal(e.isBuilder() ? "⊖" : "⊕"),
                        b -> { toggleEntityOutputExpand(e); rebuildWidgets(); })
                    .bounds(rx + COL_EXP, y, 12, 12).build());
                addRenderableWidget(Button.builder(Component.literal("✕"),
                        b -> { data.entityOutputs.remove(idx); rebuildWidgets(); })
                    .bounds(rx + COL_REM, y, 12, 12).build());
            }

            // The expanded layout stacks data at +14, offset at +28, spread at +41 and tooltip at
            // +54; the 12 px tooltip row ends at 66, within 70.
            if (e.isBuilder()) {
                // row is advanced step by step, so the checks below and drawEntityOutputLabels
                // must use the same increments.
                int row = y + 14; // data row
                if (inPanel(row, 12, ry, bot)) {
                    EditBox dat = box(rx + 32, row, CONTENT_W - 32, 12);
                    dat.setMaxLength(512); dat.setValue(e.data);
                    dat.setResponder(s -> e.data = s);
                    addRenderableWidget(dat);
                }
                // 14 px after the 12 px data row, then 13 px steps for the 11 px coordinate rows.
                row += 14;
                if (inPanel(row, 11, ry, bot))
                    addXYZRowD(rx, row, e.offsetX, e.offsetY, e.offsetZ,
                            v -> e.offsetX = v, v -> e.offsetY = v, v -> e.offsetZ = v);
                row += 13;
                if (inPanel(row, 11, ry, bot))
                    addXYZRowD(rx, row, e.spreadX, e.spreadY, e.spreadZ,
                            v -> e.spreadX = v, v -> e.spreadY = v, v -> e.spreadZ = v);
                row += 13;
                if (inPanel(row, 12, ry, bot)) {
                    EditBox tip = box(rx + 32, row, CONTENT_W - 32, 12);
                    tip.setMaxLength(256); tip.setValue(e.tooltip);
                    tip.setResponder(s -> e.tooltip = s);
                    addRenderableWidget(tip);
                }
            }
        }
        // Positioned from the summed heights, like the entries above it.
        int addY = entityOutputY(ry, data.entityOutputs.size());
        if (inPanel(addY, 12, ry, bot))
            addRenderableWidget(Button.builder(Component.literal("+ Add"), b -> {
                data.entityOutputs.add(new SummoningAltarData.EntityOutputEntry()); rebuildWidgets();
            }).bounds(rx, addY, 52, 12).build());
    }

    // ── Conditions panel ──────────────────────────────────────────────────────
    private static final int COND_LBL = 76;  // label column width

    /**
     * Rows here sit at fixed positions that do not subtract panelScrollY, and maxScrollY returns 0
     * for this panel, so the scroll offset stays 0 while it is shown.
     */
    private void buildConditionsPanel(int rx, int ry) {
        // A 16 px pitch per row, and the row order must match the labels array in
        // drawConditionsLabels.
        int y   = ry + 2;
        int bot = topPos + CONTENT_BOTTOM;
        // fw is 254 - 76 = 178 px; the text box takes fw - 18 so the 16 px browse button fits with
        // a 2 px gap.
        int fw  = CONTENT_W - COND_LBL;  // field+browse width
        int pickerBtnW = 16;                   // browse button width

        // Biomes
        EditBox biomes = box(rx + COND_LBL, y, fw - pickerBtnW - 2, 12);
        // The biome box holds free text that the picker adds to, so it can list several ids.
        biomes.setMaxLength(512); biomes.setValue(data.condBiomes);
        biomes.setResponder(s -> data.condBiomes = s);
        addRenderableWidget(biomes);
        addRenderableWidget(Button.builder(Component.literal("…"), b -> {
            // The picker gets this screen as its parent; on return, init rebuilds the widgets from
            // data, so the id chosen in the callback appears in the box.
            if (minecraft != null) minecraft.setScreen(
                RegistryPickerScreen.forRegistry(this, Registries.BIOME,
                    id -> data.condBiomes = data.condBiomes.isBlank() ? id : data.condBiomes + ", " + id));
        }).bounds(rx + COND_LBL + fw - pickerBtnW, y, pickerBtnW, 12).build());
        // The first three rows (biomes, dimension, facing) are always added; the rows after them
        // are checked against the view one by one.
        y += 16;

        // Dimension
        EditBox dim = box(rx + COND_LBL, y, fw - pickerBtnW - 2, 12);
        dim.setMaxLength(128); dim.setValue(data.condDimension);
        dim.setResponder(s -> data.condDimension = s);
        addRenderableWidget(dim);
        addRenderableWidget(Button.builder(Component.literal("…"), b -> {
            // Unlike the biome picker, which appends, the dimension picker replaces the whole
            // value with the chosen id.
            if (minecraft != null) minecraft.setScreen(
                RegistryPickerScreen.forRegistry(this, Registries.DIMENSION_TYPE,
                    id -> data.condDimension = id));
        }).bounds(rx + COND_LBL + fw - pickerBtnW, y, pickerBtnW, 12).build());
        y += 16;

        // Facing (cycle button)
        String[] facingLabels = {"None", "North", "South", "East", "West"};
        // The % 5 keeps the label lookup inside the five names even if the stored value is 5 or
        // more; each click steps 0→1→…→4→0.
        addRenderableWidget(Button.builder(Component.literal(facingLabels[data.condFacing % 5]),
                b -> { data.condFacing = (data.condFacing + 1) % 5; rebuildWidgets(); })
            .bounds(rx + COND_LBL, y, 60, 12).build());
        y += 16;

        // Height
        if (inPanel(y, 12, ry, bot)) {
            // Mode 0 shows no boxes, modes 1, 3 and 4 show one value box, and mode 2 shows a
            // second box for the upper end of the range.
            String[] hModes = {"None","Normal","Range","Min","Max"};
            addRenderableWidget(Button.builder(Component.literal(hModes[data.condHeightMode]),
                    b -> { data.condHeightMode = (data.condHeightMode + 1) % 5; rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, 42, 12).build());
            // The value boxes hold raw strings from numBox, so a partial entry such as "-" is
            // stored as typed.
            if (data.condHeightMode > 0) {
                EditBox hA = numBox(rx + COND_LBL + 46, y, 50, data.condHeightA,
                    s -> data.condHeightA = s);
                addRenderableWidget(hA);
            }
            if (data.condHeightMode == 2) {
                EditBox hB = numBox(rx + COND_LBL + 100, y, 50, data.condHeightB,
                    s -> data.condHeightB = s);
                addRenderableWidget(hB);
            }
        }
        y += 16;

        // Light
        if (inPanel(y, 12, ry, bot)) {
            String[] lModes = {"None","Normal","Range","Min","Max"};
            // Same mode layout as height, with narrower 30 px boxes.
            addRenderableWidget(Button.builder(Component.literal(lModes[data.condLightMode]),
                    b -> { data.condLightMode = (data.condLightMode + 1) % 5; rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, 42, 12).build());
            if (data.condLightMode > 0) {
                EditBox lA = numBox(rx + COND_LBL + 46, y, 30, data.condLightA,
                    s -> data.condLightA = s);
                addRenderableWidget(lA);
            }
            if (data.condLightMode == 2) {
                EditBox lB = numBox(rx + COND_LBL + 80, y, 30, data.condLightB,
                    s -> data.condLightB = s);
                addRenderableWidget(lB);
            }
        }
        y += 16;

        // Moon Phase
        if (inPanel(y, 12, ry, bot)) {
            // Index 0 is the blank "no condition" entry; the button label shows "None" for it.
            String[] phases = {"","full_moon","waning_gibbous","third_quarter","waning_crescent",
                    "new_moon","waxing_crescent","first_quarter","waxing_gibbous"};
            String label = data.condMoonPhase.isBlank() ? "None" : data.condMoonPhase;
            addRenderableWidget(Button.builder(Component.literal(label), b -> {
                int cur = 0;
                // An unknown stored value leaves cur at 0, so the next click moves to index 1
                // rather than failing.
                for (int k = 0; k < phases.length; k++) if (phases[k].equals(data.condMoonPhase)) { cur = k; break; }
                // Wraps around: from "waxing_gibbous" at index 8, the next click gives index 0,
                // the blank value.
                data.condMoonPhase = phases[(cur + 1) % phases.length];
                rebuildWidgets();
            }).bounds(rx + COND_LBL, y, fw, 12).build());
        }
        y += 16;

        // Open Sky
        if (inPanel(y, 12, ry, bot)) {
            String[] skyLbls = {"None","True"};
            // A two-state toggle between 0 and 1 that indexes the two labels.
            addRenderableWidget(Button.builder(Component.literal(skyLbls[data.condOpenSky]),
                    b -> { data.condOpenSky = data.condOpenSky == 0 ? 1 : 0;
                          // Open sky and waterlogged exclude each other: turning one on resets the
                          // other to 0 (and the waterlogged toggle does the reverse).
                          if (data.condOpenSky == 1) data.condWaterlogged = 0;
                          rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, 38, 12).build());
        }
        y += 16;

        // Smoked
        if (inPanel(y, 12, ry, bot)) {
            String[] smokeLbls = {"None","True"};
            // A plain two-state toggle with no link to the other conditions.
            addRenderableWidget(Button.builder(Component.literal(smokeLbls[data.condSmoked]),
                    b -> { data.condSmoked = data.condSmoked == 0 ? 1 : 0; rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, 38, 12).build());
        }
        y += 16;

        // Structure (text + browse)
        if (inPanel(y, 12, ry, bot)) {
            // Holds one structure id; the picker callback below replaces the value rather than
            // appending to it.
            EditBox structs = box(rx + COND_LBL, y, fw - pickerBtnW - 2, 12);
            structs.setMaxLength(128); structs.setValue(data.condStructures);
            structs.setResponder(s -> data.condStructures = s);
            addRenderableWidget(structs);
            addRenderableWidget(Button.builder(Component.literal("…"), b -> {
                // The list is built at click time so that it reflects the registries of the world
                // currently loaded.
                if (minecraft == null) return;
                // Merge worldgen structure keys + structure type keys, sort, deduplicate
                List<String> structIds = new ArrayList<>();
                // World structure keys come from the level's registry access, which exists only
                // while a level is loaded; any exception is swallowed and the list then holds only
                // structure types.
                if (minecraft.level != null) {
                    try {
                        minecraft.level.registryAccess()
                            .registry(Registries.STRUCTURE)
                            .ifPresent(reg -> reg.keySet().stream()
                                .map(ResourceLocation::toString).sorted()
                                .forEach(structIds::add));
                    } catch (Exception ignored) {}
                }
                // Structure-type ids are added after the world's ids, skipping any id already
                // present so no entry is listed twice.
                BuiltInRegistries.STRUCTURE_TYPE.keySet().stream()
                    .map(ResourceLocation::toString).sorted()
                    .filter(id -> !structIds.contains(id))
                    .forEach(structIds::add);
                // A final sort merges both sources into a single alphabetical list.
                structIds.sort(String::compareTo);
                minecraft.setScreen(new RegistryPickerScreen(this, structIds,
                        id -> data.condStructures = id));
            }).bounds(rx + COND_LBL + fw - pickerBtnW, y, pickerBtnW, 12).build());
        }
        y += 16;

        // Time
        if (inPanel(y, 12, ry, bot)) {
            String[] tModes = {"None","Range","Min","Max","Text"};
            // Time modes: 0 none, 1 range with two boxes, 2 and 3 one box each, 4 a preset word
            // cycled by a button.
            addRenderableWidget(Button.builder(Component.literal(tModes[data.condTimeMode]),
                    b -> { data.condTimeMode = (data.condTimeMode + 1) % 5; rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, 42, 12).build());
            if (data.condTimeMode == 1) {
                EditBox tA = numBox(rx + COND_LBL + 46, y, 40, data.condTimeA,
                    s -> data.condTimeA = s);
                addRenderableWidget(tA);
                EditBox tB = numBox(rx + COND_LBL + 90, y, 40, data.condTimeB,
                    s -> data.condTimeB = s);
                addRenderableWidget(tB);
            } else if (data.condTimeMode == 2 || data.condTimeMode == 3) {
                // Modes 2 and 3 share condTimeA, so switching between them keeps the value already
                // typed.
                EditBox tA = numBox(rx + COND_LBL + 46, y, 50, data.condTimeA,
                    s -> data.condTimeA = s);
                addRenderableWidget(tA);
            } else if (data.condTimeMode == 4) {
                // Text: cycle preset button
                String[] presets = {"", "day", "night", "morning", "noon", "afternoon", "evening", "midnight"};
                // "Pick..." is shown for the blank preset; each click advances through the list
                // and wraps back to blank.
                String lbl = data.condTimeText.isBlank() ? "Pick..." : data.condTimeText;
                addRenderableWidget(Button.builder(Component.literal(lbl), b -> {
                    int cur = 0;
                    // The same lookup as moon phase: an unmatched value counts as index 0.
                    for (int k = 0; k < presets.length; k++) if (presets[k].equals(data.condTimeText)) { cur = k; break; }
                    data.condTimeText = presets[(cur + 1) % presets.length];
                    rebuildWidgets();
                }).bounds(rx + COND_LBL + 46, y, 80, 12).build());
            }
        }
        y += 16;

        // Waterlogged
        if (inPanel(y, 12, ry, bot)) {
            String[] wlLbls = {"None","True"};
            addRenderableWidget(Button.builder(Component.literal(wlLbls[data.condWaterlogged]),
                    b -> { data.condWaterlogged = data.condWaterlogged == 0 ? 1 : 0;
                          // Mirrors the open-sky toggle so that at most one of the two is 1.
                          if (data.condWaterlogged == 1) data.condOpenSky = 0;
                          rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, 38, 12).build());
        }
        y += 16;

        // Weather: Rain + Thundering on one row
        if (inPanel(y, 12, ry, bot)) {
            // (254 - 76 - 4) / 2 = 87 px per button, with a 4 px gap between them.
            int halfW = (CONTENT_W - COND_LBL - 4) / 2;
            // Three states cycled by (v + 1) % 3: 0 "—" (not set), 1 true, 2 false.
            String[] wBoolLbls = {"—", "true", "false"};
            addRenderableWidget(Button.builder(Component.literal("Rain: " + wBoolLbls[data.condWeatherRaining]),
                    b -> { data.condWeatherRaining = (data.condWeatherRaining + 1) % 3; rebuildWidgets(); })
                .bounds(rx + COND_LBL, y, halfW, 12).build());
            addRenderableWidget(Button.builder(Component.literal("Thund: " + wBoolLbls[data.condWeatherThundering]),
                    b -> { data.condWeatherThundering = (data.condWeatherThundering + 1) % 3; rebuildWidgets(); })
                .bounds(rx + COND_LBL + halfW + 4, y, halfW, 12).build());
        }
    }

    // ── Extra panel ───────────────────────────────────────────────────────────
    private void buildExtraPanel(int rx, int ry) {
        // Like conditions, this panel lays out from ry + 2 without panelScrollY, and maxScrollY
        // gives 0 for it.
        int bot = topPos + CONTENT_BOTTOM;
        int y   = ry + 2;

        // Recipe ID
        int recipeIdLblW = 64;
        // The box starts 64 px in, beside the "Recipe ID:" label that drawExtraLabels draws at rx.
        EditBox idBox = box(rx + recipeIdLblW, y, CONTENT_W - recipeIdLblW, 12);
        idBox.setMaxLength(128); idBox.setValue(data.recipeId);
        idBox.setResponder(s -> data.recipeId = s);
        addRenderableWidget(idBox);
        // The rows advance by 20, 20 and then 30; drawExtraLabels uses the same steps to line up
        // the captions.
        y += 20;

        // Ticks
        int tickBoxW = 60;
        // A zero or negative tick count is reset to 200 before display, so the box never shows a
        // non-positive value.
        if (data.ticks <= 0) data.ticks = 200;
        EditBox tickBox = box(rx + 40, y, tickBoxW, 12);
        tickBox.setValue(String.valueOf(data.ticks));
        tickBox.setMaxLength(7);
        // The filter allows only digits, up to 7, so parseInt below can fail only on the empty
        // string, which the responder maps to 200.
        tickBox.setFilter(s -> s.isEmpty() || s.matches("\\d{1,7}"));
        tickBox.setResponder(s -> {
            // A cleared box stores 200 immediately, even though the box stays empty until the next
            // rebuild.
            try { data.ticks = s.isBlank() ? 200 : Integer.parseInt(s); }
            catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(tickBox);
        y += 20;

        // Sacrifice x y z
        int sacFW = 50; int sacGap = 14;
        // The fields sit 14 px below the "Sacrifice:" caption, on the same line as the x/y/z
        // letters.
        int sacFieldY = y + 14;
        // Fields start at rx + 14, rx + 78 and rx + 142 (a 64 px pitch); each sits 14 px right of
        // its letter.
        EditBox sx = box(rx + sacGap, sacFieldY, sacFW, 12);
        sx.setValue(data.sacX); sx.setMaxLength(8);
        // Allows a bare "-" while typing and at most 3 decimals, for example "-12.5"; the value is
        // stored as a string without parsing.
        sx.setFilter(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{0,6}(\\.\\d{0,3})?"));
        sx.setResponder(s -> data.sacX = s);
        addRenderableWidget(sx);
        EditBox sy = box(rx + sacGap + (sacFW + sacGap), sacFieldY, sacFW, 12);
        sy.setValue(data.sacY); sy.setMaxLength(8);
        sy.setFilter(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{0,6}(\\.\\d{0,3})?"));
        sy.setResponder(s -> data.sacY = s);
        addRenderableWidget(sy);
        EditBox sz = box(rx + sacGap + (sacFW + sacGap) * 2, sacFieldY, sacFW, 12);
        sz.setValue(data.sacZ); sz.setMaxLength(8);
        sz.setFilter(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{0,6}(\\.\\d{0,3})?"));
        sz.setResponder(s -> data.sacZ = s);
        addRenderableWidget(sz);
        // 30 px: the 20 px caption step plus room for the coordinate row at +14.
        y += 30;

        // Commands
        for (int i = 0; i < data.commands.size(); i++) {
            final int idx = i;
            // Fixed 16 px pitch per command; rows falling past bot are skipped and get no widgets.
            int cy = y + i * 16;
            if (!inPanel(cy, 12, ry, bot)) continue;
            EditBox cmd = box(rx, cy, CONTENT_W - 14, 12);
            cmd.setMaxLength(256); cmd.setValue(data.commands.get(i));
            // The responder replaces the string at idx in place, while the remove button shifts
            // the list and then rebuilds so that indices are recaptured.
            cmd.setResponder(s -> data.commands.set(idx, s));
            addRenderableWidget(cmd);
            addRenderableWidget(Button.builder(Component.literal("✕"),
                    b -> { data.commands.remove(idx); rebuildWidgets(); })
                .bounds(rx + CONTENT_W - 12, cy, 12, 12).build());
        }
        // The "+ Command" button sits where the next row would be, and a new command starts as an
        // empty string.
        int addCmdY = y + data.commands.size() * 16;
        if (inPanel(addCmdY, 12, ry, bot))
            addRenderableWidget(Button.builder(Component.literal("+ Command"), b -> {
                data.commands.add(""); rebuildWidgets();
            }).bounds(rx, addCmdY, 80, 12).build());
    }

    // ── Background rendering ──────────────────────────────────────────────────
    @Override protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // The frame and all text are drawn in renderBg, positioned from leftPos and topPos,
        // because renderLabels is left empty.
        drawChrome(g, mx, my);
        drawLabels(g, mx, my);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Item icons are drawn after super.render so they appear over the slot backgrounds that
        // drawChrome painted.
        super.render(g, mouseX, mouseY, pt);
        renderItemListItems(g);
    }



    private void drawChrome(GuiGraphics g, int mouseX, int mouseY) {
        int bx = leftPos, by = topPos;
        // Screen background
        g.fill(bx, by, bx + IMG_W, by + IMG_H, C_BG_BORDER);
        // A 1 px border is left by filling the inner rectangle over the outer one.
        g.fill(bx+1, by+1, bx+IMG_W-1, by+IMG_H-1, C_BG_FILL);

        // Left panel dim
        g.fill(bx, by, bx + LEFT_W, by + IMG_H, C_LEFT_DIM);
        // Vertical sep
        g.fill(bx + LEFT_W, by + CONTENT_Y - 2, bx + LEFT_W + 1, by + IMG_H - 4, C_SEP);

        // Player inventory background: main rows start at y=224, hotbar at y=282, slots at x=148
        int invTop = by + 224 - 6;
        // The panel spans y 218–304 and x 142–316: 9 slots of 18 px (162) plus a 6 px margin on
        // each side.
        int invBot = by + 282 + 22;
        int invL   = bx + 148 - 6;
        int invR   = bx + 148 + 162 + 6;
        // The 6 px margins frame the three main rows at 224, 242 and 260 and the hotbar at 282.
        g.fill(invL, invTop, invR, invBot, C_INV_BG);
        // Gray separator between main inventory and hotbar
        g.fill(invL, by + 282 - 3, invR, by + 282 - 2, C_SEP);

        // Inventory slots (3 rows)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, bx + 148 + col * 18, by + 224 + row * 18);
        // Hotbar slots
        for (int col = 0; col < 9; col++)
            drawSlotBg(g, bx + 148 + col * 18, by + 282);

        // ── Altar slot (Altar panel only) ──────────────────────────────────────
        if (selectedPanel.equals("altar")) {
            // The slot background and hover fill are drawn here, and renderItemListItems later
            // draws the item icon over them.
            int sx = bx + ALTAR_SLOT_X, sy = by + ALTAR_SLOT_Y;
            drawSlotBg(g, sx, sy);
            // A semi-transparent white fill over the 16 × 16 interior marks the hover, using the
            // same bounds as the click test.
            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16)
                g.fill(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
        }

        // ── Per-entry item slots ───────────────────────────────────────────────
        for (SlotPos sp : itemSlotPositions) {
            // Uses the positions from the last buildWidgets, so slots scrolled out of view are
            // neither drawn nor clickable.
            drawSlotBg(g, sp.x(), sp.y());
            if (mouseX >= sp.x() && mouseX < sp.x() + 16
                    && mouseY >= sp.y() && mouseY < sp.y() + 16)
                g.fill(sp.x(), sp.y(), sp.x() + 16, sp.y() + 16, 0x80FFFFFF);
        }
    }

    /**
     * A 1 px bevel around the 16 px interior: dark top and left edges starting one pixel outside,
     * light bottom and right edges, then the fill.
     */
    private void drawSlotBg(GuiGraphics g, int x, int y) {
        g.fill(x-1, y-1, x+17, y,    C_SLOT_D);
        g.fill(x-1, y-1, x,    y+17, C_SLOT_D);
        g.fill(x,   y+16, x+17, y+17, C_SLOT_L);
        g.fill(x+16, y,   x+17, y+16, C_SLOT_L);
        g.fill(x,   y,   x+16, y+16, C_SLOT_F);
    }

    // ── GUI labels ────────────────────────────────────────────────────────────
    private void drawLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label positions must track the widget positions in the build methods, since the two are
        // computed separately.
        int bx = leftPos, by = topPos;
        int rx = bx + CONTENT_X;
        int ry = by + CONTENT_Y;

        // Title
        g.drawCenteredString(font, "Summoning Altar", bx + LEFT_W / 2, by - 12, 0xFFFFFF);

        // Panel-specific labels + sub-labels in right panel
        switch (selectedPanel) {
            case "altar" -> {
                // At ry + 12 the hint sits just above the altar edit box at ry + 20.
                g.drawString(font, "Set item as ritual activator", rx + 22, ry + 12, C_HINT, false);
            }
            case "iteminputs"    -> drawItemInputLabels(g, rx, ry);
            case "entityinputs"  -> drawEntityInputLabels(g, rx, ry);
            case "itemoutputs"   -> drawItemOutputLabels(g, rx, ry);
            case "entityoutputs" -> drawEntityOutputLabels(g, rx, ry);
            case "conditions"    -> drawConditionsLabels(g, rx, ry);
            case "extra"         -> drawExtraLabels(g, rx, ry);
        }

        // "Written!" flash
        if (savedAt >= 0 && System.currentTimeMillis() - savedAt < 2500)
            g.drawCenteredString(font, "§aWritten to summoning_altar.js!", bx + CONTENT_X + 127, by + CONTENT_BOTTOM + 2, 0xFFFFFF);

        // Player inventory label
        g.drawString(font, "Inventory", bx + 148, by + 224 - 16, C_TEXT, false);

    }

    // ── Item Inputs labels ────────────────────────────────────────────────────
    private void drawItemInputLabels(GuiGraphics g, int rx, int ry) {
        // Labels reuse itemEntryY and the same inPanel tests so they appear and disappear along
        // with their widgets.
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.itemInputs.size(); i++) {
            int y = itemEntryY(ry, i);
            if (inPanel(y, 12, ry, bot))
                g.drawString(font, "×", rx + COL_CNT_LBL, y + 2, C_HINT, false);
            // "NBT:" fills the 22 px NBT_LBL_W gap left of the NBT box.
            int ny = y + 18;
            if (inPanel(ny, 11, ry, bot))
                g.drawString(font, "NBT:", rx, ny + 1, C_HINT, false);
        }
    }

    // ── Entity Inputs labels ──────────────────────────────────────────────────
    private void drawEntityInputLabels(GuiGraphics g, int rx, int ry) {
        // The label rows are read from the same isBuilder state that decides whether the detail
        // boxes exist.
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.entityInputs.size(); i++) {
            SummoningAltarData.EntityInputEntry e = data.entityInputs.get(i);
            int y = entityInputY(ry, i);
            if (inPanel(y, 12, ry, bot))
                g.drawString(font, "×", rx + COL_CNT_LBL, y + 2, C_HINT, false);
            if (e.isBuilder()) {
                // Drawn 1 px below each 12 px box row to centre the text vertically.
                if (inPanel(y + 14, 11, ry, bot)) g.drawString(font, "data:", rx, y + 15, C_HINT, false);
                if (inPanel(y + 28, 11, ry, bot)) g.drawString(font, "tip:",  rx, y + 29, C_HINT, false);
            }
        }
    }

    // ── Item Outputs labels ───────────────────────────────────────────────────
    private void drawItemOutputLabels(GuiGraphics g, int rx, int ry) {
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.itemOutputs.size(); i++) {
            SummoningAltarData.ItemOutputEntry e = data.itemOutputs.get(i);
            int y = itemOutputY(ry, i);
            if (inPanel(y, 12, ry, bot))
                g.drawString(font, "×", rx + COL_CNT_LBL, y + 2, C_HINT, false);
            int ny = y + 18;
            if (inPanel(ny, 11, ry, bot))
                g.drawString(font, "NBT:", rx, ny + 1, C_HINT, false);
            if (e.isBuilder()) {
                // Same +38 and +51 rows as buildItemOutputsPanel.
                int oy = y + 38;
                if (inPanel(oy, 11, ry, bot)) renderXYZLabels(g, rx, oy, "offset");
                if (inPanel(oy + 13, 11, ry, bot)) renderXYZLabels(g, rx, oy + 13, "spread");
            }
        }
    }

    // ── Entity Outputs labels ─────────────────────────────────────────────────
    private void drawEntityOutputLabels(GuiGraphics g, int rx, int ry) {
        int bot = topPos + CONTENT_BOTTOM;
        for (int i = 0; i < data.entityOutputs.size(); i++) {
            SummoningAltarData.EntityOutputEntry e = data.entityOutputs.get(i);
            int y = entityOutputY(ry, i);
            if (inPanel(y, 12, ry, bot))
                g.drawString(font, "×", rx + COL_CNT_LBL, y + 2, C_HINT, false);
            if (e.isBuilder()) {
                // The step sequence of 14, 14, 13 and 13 must match buildEntityOutputsPanel
                // exactly.
                int row = y + 14;
                if (inPanel(row, 11, ry, bot)) g.drawString(font, "data:", rx, row + 1, C_HINT, false);
                row += 14;
                if (inPanel(row, 11, ry, bot)) renderXYZLabels(g, rx, row, "offset");
                row += 13;
                if (inPanel(row, 11, ry, bot)) renderXYZLabels(g, rx, row, "spread");
                row += 13;
                if (inPanel(row, 11, ry, bot)) g.drawString(font, "tip:", rx, row + 1, C_HINT, false);
            }
        }
    }

    // ── Conditions labels ─────────────────────────────────────────────────────
    private void drawConditionsLabels(GuiGraphics g, int rx, int ry) {
        // Labels are drawn on every row without view checks, matching the fixed, unscrolled layout
        // of the conditions panel.
        int y = ry + 2;
        // Twelve captions in the same order and 16 px pitch as the widget rows in
        // buildConditionsPanel.
        String[] rows = {"Biomes:", "Dimension:", "Facing:", "Height:", "Light:",
                         "Moon Phase:", "Open Sky:", "Smoked:", "Structure:", "Time:", "Waterlogged:", "Weather:"};
        for (String row : rows) {
            g.drawString(font, row, rx, y + 2, C_TEXT, false);
            // "to" separator for Height/Light ranges
            if (row.equals("Height:") && data.condHeightMode == 2)
                g.drawString(font, "to", rx + COND_LBL + 100, y + 2, C_HINT, false);
            if (row.equals("Light:") && data.condLightMode == 2)
                g.drawString(font, "to", rx + COND_LBL + 80, y + 2, C_HINT, false);
            y += 16;
        }
    }

    // ── Extra labels ──────────────────────────────────────────────────────────
    private void drawExtraLabels(GuiGraphics g, int rx, int ry) {
        // The same 20, 20, 30 steps as buildExtraPanel so the captions line up with their boxes.
        int y = ry + 2;
        g.drawString(font, "Recipe ID:", rx, y + 2, C_TEXT, false);
        y += 20;
        g.drawString(font, "Ticks:", rx, y + 2, C_TEXT, false);
        y += 20;
        g.drawString(font, "Sacrifice:", rx, y + 2, C_TEXT, false);
        // Coord labels x/y/z
        int sacFW = 50; int sacGap = 14;
        // The letters sit at rx, rx + 64 and rx + 128, each 14 px left of its field.
        g.drawString(font, "x", rx, y + 16, C_HINT, false);
        g.drawString(font, "y", rx + sacGap + sacFW, y + 16, C_HINT, false);
        g.drawString(font, "z", rx + (sacGap + sacFW) * 2, y + 16, C_HINT, false);
        y += 30;
        g.drawString(font, "Commands:", rx, y + 2, C_TEXT, false);
    }

    // ── Item rendering ────────────────────────────────────────────────────────
    private void renderItemListItems(GuiGraphics g) {
        // Altar slot
        if (selectedPanel.equals("altar") && !data.altar.isBlank()) {
            // strip removes surrounding spaces from typed ids; an unparseable id or one with no
            // registered item draws nothing.
            var loc = ResourceLocation.tryParse(data.altar.strip());
            if (loc != null) BuiltInRegistries.ITEM.getOptional(loc)
                    .ifPresent(item -> g.renderItem(new ItemStack(item), leftPos + ALTAR_SLOT_X, topPos + ALTAR_SLOT_Y));
        }
        // Per-entry item slots
        for (SlotPos sp : itemSlotPositions) {
            // A stale index falls back to "", which the blank check below skips.
            String itemId = sp.isOutput()
                ? (sp.entryIndex() < data.itemOutputs.size() ? data.itemOutputs.get(sp.entryIndex()).item : "")
                : (sp.entryIndex() < data.itemInputs.size()  ? data.itemInputs.get(sp.entryIndex()).item  : "");
            // Ids containing "(" are skipped and never passed to the parser or the registry.
            if (itemId.isBlank() || itemId.contains("(")) continue;
            // tryParse returns null instead of throwing on a malformed id, so half-typed text
            // never interrupts rendering.
            var loc = ResourceLocation.tryParse(itemId.strip());
            if (loc != null)
                BuiltInRegistries.ITEM.getOptional(loc)
                    .ifPresent(item -> g.renderItem(new ItemStack(item), sp.x(), sp.y()));
        }
    }

    // ── Scroll ────────────────────────────────────────────────────────────────
    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolling applies only inside the right-hand content rectangle; elsewhere the event goes
        // to super.
        int rx = leftPos + CONTENT_X;
        if (mx >= rx && mx < leftPos + IMG_W && my >= topPos + CONTENT_Y && my < topPos + CONTENT_BOTTOM) {
            // Wheel up (dy > 0) moves toward the top; each notch moves 14 px.
            int delta = dy > 0 ? -14 : 14;
            // Clamped into 0..maxScrollY(); for example, at offset 50 with a maximum of 54,
            // scrolling down gives min(64, 54) = 54.
            int ns = Math.max(0, Math.min(panelScrollY + delta, maxScrollY()));
            // The rebuild happens only when the offset actually changes, so at either limit the
            // event falls through to super.
            if (ns != panelScrollY) { panelScrollY = ns; rebuildWidgets(); return true; }
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /**
     * The result is how far the list can scroll: total content height minus the 194 px view, never
     * below 0.
     */
    private int maxScrollY() {
        int panelH = CONTENT_BOTTOM - CONTENT_Y;
        int content = switch (selectedPanel) {
            // 4 px top padding plus each entry plus 16 px for the Add row; six inputs give 4 + 228
            // + 16 = 248, so the maximum is 248 - 194 = 54.
            case "iteminputs"    -> 4 + data.itemInputs.size() * ITEM_ROW_H + 16;
            case "entityinputs"  -> {
                int t = 4;
                for (SummoningAltarData.EntityInputEntry e : data.entityInputs) t += entityInputEntryH(e);
                yield t + 16;
            }
            case "itemoutputs"   -> {
                int t = 4;
                for (SummoningAltarData.ItemOutputEntry e : data.itemOutputs) t += itemOutputEntryH(e);
                yield t + 16;
            }
            case "entityoutputs" -> {
                int t = 4;
                for (SummoningAltarData.EntityOutputEntry e : data.entityOutputs) t += entityOutputEntryH(e);
                yield t + 16;
            }
            // The altar, conditions and extra panels return 0, so their scroll offset always stays
            // 0.
            default               -> 0;
        };
        return Math.max(0, content - panelH);
    }

    // ── Entry heights ─────────────────────────────────────────────────────────
    private int entityInputEntryH(SummoningAltarData.EntityInputEntry e) { return e.isBuilder() ? 44 : 16; }
    /**
     * These heights drive both row positions and maxScrollY, so they must cover the tallest row
     * each build method places.
     */
    private int itemOutputEntryH(SummoningAltarData.ItemOutputEntry e)   { return e.isBuilder() ? 66 : 40; }
    private int entityOutputEntryH(SummoningAltarData.EntityOutputEntry e) { return e.isBuilder() ? 70 : 16; }

    // ── Row Y positions ───────────────────────────────────────────────────────
    private int itemEntryY(int ry, int i) {
        // Subtracting panelScrollY shifts every row up as the view scrolls; rows above ry then
        // fail inPanel.
        return ry + 4 + i * ITEM_ROW_H - panelScrollY;
    }

    private int entityInputY(int ry, int i) {
        // Starts at the same top padding as itemEntryY and adds the height of each earlier entry,
        // since expanded entries are taller.
        int y = ry + 4 - panelScrollY;
        for (int j = 0; j < i; j++) y += entityInputEntryH(data.entityInputs.get(j));
        return y;
    }

    private int itemOutputY(int ry, int i) {
        int y = ry + 4 - panelScrollY;
        for (int j = 0; j < i; j++) y += itemOutputEntryH(data.itemOutputs.get(j));
        return y;
    }

    private int entityOutputY(int ry, int i) {
        int y = ry + 4 - panelScrollY;
        for (int j = 0; j < i; j++) y += entityOutputEntryH(data.entityOutputs.get(j));
        return y;
    }

    // ── Widget helpers ────────────────────────────────────────────────────────
    /** Adds the three double fields of an X/Y/Z row. */
    private void addXYZRowD(int rx, int y,
                            double vx, double vy, double vz,
                            Consumer<Double> sx, Consumer<Double> sy, Consumer<Double> sz) {
        // Fields start after the axis label and gap (rx + 50), then step by the 30 px field, the 4
        // px gap and 8 px for the next letter.
        int x0 = rx + XL + XA;
        int x1 = x0 + XF + XG + 8;
        int x2 = x1 + XF + XG + 8;
        addRenderableWidget(makeDoubleBox(x0, y, XF, vx, sx));
        addRenderableWidget(makeDoubleBox(x1, y, XF, vy, sy));
        addRenderableWidget(makeDoubleBox(x2, y, XF, vz, sz));
    }

    /** Draws the row label and the "x"/"y"/"z" labels beside the 3 coord fields on row y. */
    private void renderXYZLabels(GuiGraphics g, int rx, int y, String lbl) {
        // Uses the same x0 as addXYZRowD, so the row caption and first letter stay left of the
        // first field.
        int x0 = rx + XL + XA;
        int x1 = x0 + XF + XG;
        int x2 = x1 + XF + XG + 8;
        g.drawString(font, lbl + ":", rx, y + 1, C_HINT, false);
        g.drawString(font, "x", rx + XL, y + 1, C_HINT, false);
        g.drawString(font, "y", x1, y + 1, C_HINT, false);
        g.drawString(font, "z", x2, y + 1, C_HINT, false);
    }

    /**
     * An empty narration label; the visible captions come from drawLabels instead.
     */
    private EditBox box(int x, int y, int w, int h) {
        return new EditBox(font, x, y, w, h, Component.empty());
    }

    /**
     * A box for positive whole numbers: 11 px tall to fit entry rows, with at most 5 digits so
     * parseInt cannot overflow.
     */
    private EditBox makeIntBox(int x, int y, int w, int init, IntConsumer setter) {
        EditBox b = new EditBox(font, x, y, w, 11, Component.empty());
        b.setMaxLength(5);
        b.setValue(String.valueOf(init));
        // The empty string passes the filter so the box can be cleared while typing.
        b.setFilter(s -> s.isEmpty() || s.matches("\\d{1,5}"));
        // Empty text fails parseInt and is ignored, so clearing the box keeps the previous model
        // value.
        b.setResponder(s -> { try { setter.accept(Integer.parseInt(s)); } catch (NumberFormatException ignored) {} });
        return b;
    }

    /**
     * Stores the raw text with no parsing, for condition values held as strings.
     */
    private EditBox numBox(int x, int y, int w, String initVal, Consumer<String> setter) {
        EditBox b = new EditBox(font, x, y, w, 12, Component.empty());
        b.setMaxLength(10);
        b.setValue(initVal);
        // Allows an optional minus, up to 8 integer digits and up to 3 decimals, plus a bare "-"
        // mid-typing; for example "-64.5".
        b.setFilter(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{0,8}(\\.\\d{0,3})?"));
        b.setResponder(setter);
        return b;
    }

    /**
     * For offset and spread values held as doubles; the text is parsed on every change.
     */
    private EditBox makeDoubleBox(int x, int y, int w, double init, Consumer<Double> setter) {
        EditBox b = new EditBox(font, x, y, w, 11, Component.empty());
        b.setMaxLength(10);
        b.setValue(fmtDouble(init));
        // "-" and "." are allowed as first keystrokes; parseDouble rejects them, so the model
        // keeps its old value until a number is complete.
        b.setFilter(s -> s.isEmpty() || s.equals("-") || s.equals(".") || s.matches("-?\\d{0,6}(\\.\\d{0,4})?"));
        b.setResponder(s -> { try { setter.accept(Double.parseDouble(s)); } catch (NumberFormatException ignored) {} });
        return b;
    }

    /**
     * Whole values print without ".0", so 2.0 shows as "2" and 1.25 as "1.25".
     */
    private static String fmtDouble(double v) {
        // Infinities are excluded because floor leaves them unchanged; they, and NaN, fall through
        // to String.valueOf.
        if (v == Math.floor(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    // ── Expand toggles ────────────────────────────────────────────────────────
    private void toggleEntityInputExpand(SummoningAltarData.EntityInputEntry e) {
        // Collapsing resets the builder-only fields (data, tooltip, count back to 1); expanding
        // only sets the flag and leaves the fields as they are.
        if (e.isBuilder()) { e.expanded = false; e.data = ""; e.tooltip = ""; e.count = 1; }
        else e.expanded = true;
    }

    private void toggleItemOutputExpand(SummoningAltarData.ItemOutputEntry e) {
        // Collapsing zeroes all six offset and spread values, which have no boxes while collapsed.
        if (e.isBuilder()) { e.expanded = false; e.offsetX = e.offsetY = e.offsetZ = e.spreadX = e.spreadY = e.spreadZ = 0; }
        else e.expanded = true;
    }

    private void toggleEntityOutputExpand(SummoningAltarData.EntityOutputEntry e) {
        // The entity-output form combines both resets: text fields cleared, count set to 1 and all
        // coordinates zeroed.
        if (e.isBuilder()) { e.expanded = false; e.data = ""; e.tooltip = ""; e.count = 1;
                             e.offsetX = e.offsetY = e.offsetZ = e.spreadX = e.spreadY = e.spreadZ = 0; }
        else e.expanded = true;
    }

    // ── Scroll viewport helper ────────────────────────────────────────────────
    private boolean inPanel(int y, int h, int ry, int bot) {
        // An overlap test, not containment: with ry = 100, a 12 px row at y = 95 passes because
        // 107 > 100, so partly visible rows are kept.
        return y + h > ry && y < bot;
    }

    // ── Save ──────────────────────────────────────────────────────────────────
    private void saveRecipe() {
        // Only a true result records the time for the "Written" message; a false result leaves the
        // screen unchanged.
        boolean ok = SummoningAltarWriter.write(data);
        if (ok) savedAt = System.currentTimeMillis();
    }

    /**
     * Returning false keeps a single-player world running while the editor is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
