/*
 * Shows the saved recipes of one custom machine in pages of seven, with back, JS rebuild and
 * reload buttons, and edit and delete buttons for each row. recipes is loaded in init and again
 * after a reload or a delete; buildWidgets then recreates every button from recipes and page. A
 * rebuild sets a message and a 120-tick timer, which tick counts down and render shows in green or
 * red. Editing builds a fresh menu, applies the recipe's ghost slots, shows the editor and only
 * then loads the recipe into it.
 */
package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.data.CustomMachineDefinition;
import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.recipe.RecipeData;
import com.valnoro.kjsigrm.recipe.RecipeStore;
import com.valnoro.kjsigrm.recipe.SavedRecipe;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Lists all saved recipes for a single Custom Machinery machine.
 * Each row has a label and an edit button that open the editor with that
 * recipe loaded, and a delete button.
 */
public class RecipeListScreen extends Screen {

    private static final int WIDTH  = 256;
    private static final int HEIGHT = 200;
    private static final int ROW_H  = 18;
    private static final int ROW_GAP = 2;
    /**
     * Seven rows with a 20px step start at y 28 and end at 28 + 6 * 20 + 18 = 166, clear of the
     * nav row at 172.
     */
    private static final int PER_PAGE = 7;

    private final CustomMachineDefinition def;
    private final Screen previousScreen;

    private List<SavedRecipe> recipes;
    private int page = 0;

    private int leftPos;
    private int topPos;

    /**
     * An empty string means that no message is shown.
     */
    private String rebuildMsg = "";
    private int   rebuildMsgTimer = 0;  // ticks remaining to show message

    public RecipeListScreen(CustomMachineDefinition def, Screen previousScreen) {
        super(Component.literal("Recipes \u2014 " + def.getDisplayName()));
        this.def = def;
        this.previousScreen = previousScreen;
    }

    @Override
    protected void init() {
        leftPos = (this.width  - WIDTH)  / 2;
        topPos  = (this.height - HEIGHT) / 2;

        // Loaded before buildWidgets, because the row loop and render both read recipes.
        recipes = RecipeStore.load(def.getMachineId());

        buildWidgets();
    }

    private void buildWidgets() {
        clearWidgets();

        addRenderableWidget(
            Button.builder(Component.literal("\u2190 Back"), b -> {
                if (minecraft != null) minecraft.setScreen(previousScreen);
            }).bounds(leftPos + 4, topPos + 4, 60, 16).build()
        );

        addRenderableWidget(
            Button.builder(Component.literal("\u21bb Rebuild JS"), b -> {
                // A negative return is read as failure; any count of zero or more, including 0,
                // reports success.
                int n = RecipeStore.regenerateJS(def.getMachineId());
                rebuildMsg = n >= 0 ? "JS rebuilt (" + n + " recipes)" : "Rebuild failed \u2014 see logs";
                // 120 ticks is about six seconds at the normal 20 ticks per second.
                rebuildMsgTimer = 120;
            }).bounds(leftPos + 68, topPos + 4, 80, 16).build()
        );

        addRenderableWidget(
            Button.builder(Component.literal("\u21ba"), b -> {
                recipes = RecipeStore.load(def.getMachineId());
                page = 0;
                buildWidgets();
            }).bounds(leftPos + WIDTH - 24, topPos + 4, 18, 16).build()
        );

        // Without recipes only the three top buttons exist; render then draws the empty-list text.
        if (recipes.isEmpty()) return;

        int rowX = leftPos + 6;
        int rowY = topPos + 28;
        // labelW = 194, so edit starts 204px into the panel and delete starts at 226, ending at
        // 246, inside the 256px width.
        int labelW = WIDTH - 62;                         // wide label button
        int editX  = leftPos + 6 + labelW + 4;
        int delX   = editX + 20 + 2;

        int start = page * PER_PAGE;
        int end   = Math.min(start + PER_PAGE, recipes.size());

        for (int i = start; i < end; i++) {
            final SavedRecipe sr = recipes.get(i);
            // Each row is 20px below the last: an 18px button plus a 2px gap.
            int rowOff = (ROW_H + ROW_GAP) * (i - start);

            // Main label button — re-opens editor with this recipe loaded
            addRenderableWidget(
                Button.builder(Component.literal(sr.label), b -> openEditScreen(sr))
                    .bounds(rowX, rowY + rowOff, labelW, ROW_H).build()
            );

            // Edit Menu button — same as main button, explicit label
            addRenderableWidget(
                Button.builder(Component.literal("\u270e"), b -> openEditScreen(sr))
                    .bounds(editX, rowY + rowOff, 20, ROW_H).build()
            );

            // Delete button
            addRenderableWidget(
                Button.builder(Component.literal("\u2717"), b -> {
                    RecipeStore.delete(sr.id, def.getMachineId());
                    recipes = RecipeStore.load(def.getMachineId());
                    // Clamps the page after a delete. Example: with 8 recipes on page 1, deleting
                    // one leaves 7, maxPage = 6 / 7 = 0, and page drops to 0. With no recipes
                    // left, Java's truncating division gives 0, and max keeps the result at 0 or
                    // more.
                    int maxPage = Math.max(0, (recipes.size() - 1) / PER_PAGE);
                    if (page > maxPage) page = maxPage;
                    buildWidgets();
                }).bounds(delX, rowY + rowOff, 20, ROW_H).build()
            );
        }

        // 28px above the bottom edge, which leaves room below for the page indicator and the
        // rebuild message.
        int navY = topPos + HEIGHT - 14 - 14;
        if (page > 0) {
            addRenderableWidget(
                Button.builder(Component.literal("<"), b -> { page--; buildWidgets(); })
                    .bounds(leftPos + 20, navY, 30, 16).build()
            );
        }
        if (end < recipes.size()) {
            addRenderableWidget(
                Button.builder(Component.literal(">"), b -> { page++; buildWidgets(); })
                    .bounds(leftPos + WIDTH - 50, navY, 30, 16).build()
            );
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The message is cleared on the first tick after the timer reaches 0; render also checks
        // the timer, so it stops drawing at that point.
        if (rebuildMsgTimer > 0) rebuildMsgTimer--;
        else rebuildMsg = "";
    }

    private void openEditScreen(SavedRecipe sr) {
        var mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        Inventory inv = mc.player.getInventory();
        var menu = new RecipeCreatorMenu(0, inv, RecipeData.Mode.CUSTOM_MACHINERY, def);
        // Ghost slots are applied to the menu before the editor loads the recipe
        sr.applyGhostSlots(menu);
        Component title = Component.literal(def.getDisplayName());
        var editor = new RecipeCreatorScreen(menu, inv, title, this);
        // setScreen runs the editor's init first, so loadFrom acts on an editor that is already
        // laid out.
        mc.setScreen(editor);
        editor.loadFrom(sr);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A translucent full-window dim is used here instead of renderBackground.
        g.fill(0, 0, this.width, this.height, 0x90000000);
        g.fill(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0xFFC6C6C6);
        g.fill(leftPos,             topPos,              leftPos + WIDTH, topPos + 1,      0xFF555555);
        g.fill(leftPos,             topPos + HEIGHT - 1, leftPos + WIDTH, topPos + HEIGHT, 0xFF555555);
        g.fill(leftPos,             topPos,              leftPos + 1,     topPos + HEIGHT, 0xFF555555);
        g.fill(leftPos + WIDTH - 1, topPos,              leftPos + WIDTH, topPos + HEIGHT, 0xFF555555);

        // The title is drawn 12px above the panel, on the dimmed backdrop, which is why it is
        // white.
        g.drawCenteredString(font, this.title, leftPos + WIDTH / 2, topPos - 12, 0xFFFFFF);

        // Column headers
        int rowY = topPos + 26;
        g.drawString(font, "Recipe", leftPos + 6, rowY, 0x333333, false);
        g.drawString(font, "Edit Del", leftPos + WIDTH - 6 - 44, rowY, 0x333333, false);
        g.fill(leftPos + 4, topPos + 24, leftPos + WIDTH - 4, topPos + 25, 0xFF888888);

        if (recipes.isEmpty()) {
            g.drawCenteredString(font, "No recipes saved yet.", leftPos + WIDTH / 2, topPos + 90, 0x555555);
        }

        // Page indicator
        if (!recipes.isEmpty()) {
            // Ceiling division: 8 recipes give (8 + 6) / 7 = 2 pages.
            int total = (recipes.size() + PER_PAGE - 1) / PER_PAGE;
            Component pg = Component.literal((page + 1) + " / " + total);
            g.drawCenteredString(font, pg, leftPos + WIDTH / 2, topPos + HEIGHT - 14 - 6, 0x333333);
        }

        // Rebuild feedback message
        if (!rebuildMsg.isEmpty() && rebuildMsgTimer > 0) {
            // The colour is chosen by the message prefix, so this text must match the success
            // wording set by the rebuild button.
            int msgColor = rebuildMsg.startsWith("JS rebuilt") ? 0x44BB44 : 0xFF4444;
            g.drawCenteredString(font, rebuildMsg, leftPos + WIDTH / 2, topPos + HEIGHT - 8, msgColor);
        }

        // The widgets are drawn last, over the panel and text.
        for (Renderable r : renderables)
            r.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
