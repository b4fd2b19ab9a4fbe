/*
 * Builds the recipe creator's two-panel hub, which sends the player into recipe editors, the
 * saved-recipe list, settings or the altar and CobbleGen screens, passing this hub as their parent
 * screen. Every change of state (a category click, a page flip or a refresh) sets fields and then
 * calls buildWidgets, which clears all buttons and rebuilds them from selectedCategory, cmPage and
 * machines. init centres the panel, reloads the machine list and builds the widgets. When the hub
 * was constructed with a direct machine, init then opens that machine's editor once. render draws
 * the panel fills itself and then the widgets on top.
 */
package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.data.CustomMachineDefinition;
import com.valnoro.kjsigrm.data.CustomMachineJsonLoader;
import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.recipe.RecipeData;
import com.valnoro.kjsigrm.recipe.RecipeStore;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Hub screen of the recipe creator (320×220).
 *
 * Left panel: four category buttons (selects what's shown on the right)
 * Right panel:
 *   Minecraft       — crafting mode buttons
 *   Custom Machinery — paged list of detected CM machines, each with a saved-recipes button
 *   Summoning Altar — opens the Summoning Altar editor
 *   CobbleGen Galore — opens the CobbleGen Galore editor
 * ↺  = refresh custom machine detection
 * ⚙  = open SettingsScreen
 */
public class RecipeCreatorHubScreen extends Screen {

    /**
     * Panel size and layout in GUI pixels; the right panel starts at LEFT_W + PANEL_GAP and is
     * BG_W - LEFT_W - 2 * PANEL_GAP wide, i.e. 320 - 112 - 12 = 196.
     */
    private static final int BG_W = 320;
    private static final int BG_H = 220;
    private static final int LEFT_W = 112;
    private static final int PANEL_GAP = 6;
    private static final int BTN_H = 13;
    /**
     * Vertical step between stacked buttons; it is 3px more than BTN_H, which leaves a gap between
     * rows.
     */
    private static final int ROW_H = 16;
    /**
     * Offset from the panel top to the first category button and to the first right-panel row.
     */
    private static final int NAV_Y = 22;

    /**
     * ARGB colours; COL_LEFT_DIM has alpha 0x22, so it only darkens the left panel translucently
     * over the fill.
     */
    private static final int COL_BG_BORDER = 0xFF8B8B8B;
    private static final int COL_BG_FILL = 0xFFD0CEC8;
    private static final int COL_LEFT_DIM = 0x22000000;
    private static final int COL_SEP = 0xFF888888;

    private int leftPos;
    private int topPos;

    /**
     * Index 0..3 into the category labels built in buildWidgets; it decides which build*Panel
     * method fills the right side.
     */
    private int selectedCategory = 0;

    /**
     * Zero-based page into machines; it is reset to 0 whenever the category changes or the machine
     * list is reloaded, so it never points past a shorter list.
     */
    private int cmPage = 0;
    private static final int CM_PER_PAGE = 10;

    /**
     * Starts as an empty list so the field is non-null before init replaces it with loadAll's
     * result.
     */
    private List<CustomMachineDefinition> machines = List.of();

    /**
     * One-shot request that init consumes.
     */
    @Nullable
    private CustomMachineDefinition directMachine = null;

    public RecipeCreatorHubScreen() {
        super(Component.translatable("screen.kjsigrm.hub.title"));
    }

    /**
     * Opens the editor directly for the given machine, bypassing the hub's
     * category panels. The editor's parent screen is still this hub.
     */
    public RecipeCreatorHubScreen(CustomMachineDefinition directMachine) {
        super(Component.translatable("screen.kjsigrm.hub.title"));
        this.directMachine = directMachine;
    }

    @Override
    protected void init() {
        // Centres the fixed 320×220 panel; on a window smaller than the panel the offsets become
        // negative.
        leftPos = (this.width - BG_W) / 2;
        topPos = (this.height - BG_H) / 2;

        // Reloaded on every init call, not just the first, so each layout pass sees the current
        // detection result.
        machines = CustomMachineJsonLoader.loadAll();

        buildWidgets();

        // The field is cleared before openEditor, so if this hub is shown again as the editor's
        // parent and init runs again, the editor is not reopened.
        if (directMachine != null) {
            var def = directMachine;
            directMachine = null;
            openEditor(RecipeData.Mode.CUSTOM_MACHINERY, def);
        }
    }

    private void buildWidgets() {
        // Clearing first stops repeated rebuilds from stacking duplicate buttons.
        clearWidgets();

        int bgX = leftPos;
        int bgY = topPos;

        // Refresh sits at x 282..298 of the panel, leaving 300..316 for the settings button next
        // to it.
        addRenderableWidget(
                Button.builder(Component.literal("\u21ba"), b -> {
                    machines = CustomMachineJsonLoader.loadAll();
                    cmPage = 0;
                    buildWidgets();
                }).bounds(bgX + BG_W - 38, bgY + 5, 16, 12).build());

        addRenderableWidget(
                Button.builder(Component.literal("\u2699"), b -> {
                    if (minecraft != null)
                        minecraft.setScreen(new SettingsScreen(this));
                }).bounds(bgX + BG_W - 20, bgY + 5, 16, 12).build());

        // Order must match the case numbers in the switch below, since the loop index becomes
        // selectedCategory.
        String[] cats = { "Minecraft", "Custom Machinery", "Summoning Altar", "CobbleGen Galore" };
        int lbw = LEFT_W - 4;
        for (int i = 0; i < cats.length; i++) {
            // Per-iteration copy of i so the click lambda captures a fixed value.
            int idx = i;
            // The selected entry gets a ► prefix and the others get two spaces, so the labels sit
            // at a similar indent.
            String label = (selectedCategory == i ? "\u25ba " : "  ") + cats[i];
            addRenderableWidget(
                    Button.builder(Component.literal(label), b -> {
                        selectedCategory = idx;
                        cmPage = 0;
                        buildWidgets();
                    }).bounds(bgX + 2, bgY + NAV_Y + i * ROW_H, lbw, BTN_H).build());
        }

        int rx = bgX + LEFT_W + PANEL_GAP;
        int ry = bgY + NAV_Y;
        int rw = BG_W - LEFT_W - PANEL_GAP * 2;

        // A value outside 0..3 leaves the right panel empty.
        switch (selectedCategory) {
            case 0 -> buildMinecraftPanel(rx, ry, rw);
            case 1 -> buildCMPanel(rx, ry, rw);
            case 2 -> buildSAPanel(rx, ry, rw);
            case 3 -> buildCGPanel(rx, ry, rw);
        }
    }

    private void buildMinecraftPanel(int rx, int ry, int rw) {
        // Array order sets the top-to-bottom order of the buttons; seven rows at 16px take 112px.
        RecipeRow[] rows = {
                new RecipeRow("Shaped", RecipeData.Mode.MINECRAFT_SHAPED),
                new RecipeRow("Shapeless", RecipeData.Mode.MINECRAFT_SHAPELESS),
                new RecipeRow("Smelting", RecipeData.Mode.MINECRAFT_SMELTING),
                new RecipeRow("Smoking", RecipeData.Mode.MINECRAFT_SMOKING),
                new RecipeRow("Blasting", RecipeData.Mode.MINECRAFT_BLASTING),
                new RecipeRow("Stonecutting", RecipeData.Mode.MINECRAFT_STONECUTTING),
                new RecipeRow("Smithing", RecipeData.Mode.MINECRAFT_SMITHING)
        };
        for (int i = 0; i < rows.length; i++) {
            // The mode is copied to a local so that each button's lambda captures its own value.
            RecipeData.Mode m = rows[i].mode();
            addRenderableWidget(
                    Button.builder(Component.literal(rows[i].label()), b -> openEditor(m, null))
                            .bounds(rx, ry + i * ROW_H, rw, BTN_H).build());
        }
    }

    private void buildCMPanel(int rx, int ry, int rw) {
        // An empty list yields no rows and no paging buttons.
        if (machines.isEmpty())
            return;
        // Reserve ~18px on the right of each row for the list button
        int editW = 18;
        // With rw = 196, the name button is 196 - 18 - 2 = 176px wide and the list button follows
        // after a 2px gap.
        int mainW = rw - editW - 2;

        // Example: with 23 machines, page 1 covers indices 10..19 (end 20) and page 2 covers
        // 20..22 (end 23).
        int start = cmPage * CM_PER_PAGE;
        int end = Math.min(start + CM_PER_PAGE, machines.size());
        for (int i = start; i < end; i++) {
            var def = machines.get(i);
            int rowY = ry + (i - start) * ROW_H;
            addRenderableWidget(
                    Button.builder(Component.literal(def.getDisplayName()),
                            b -> openEditor(RecipeData.Mode.CUSTOM_MACHINERY, def))
                            .bounds(rx, rowY, mainW, BTN_H).build());
            // Saved recipes are loaded once per visible row on every rebuild; a count of 3 shows
            // "✎3", and zero shows the bare pencil.
            int saved = RecipeStore.load(def.getMachineId()).size();
            addRenderableWidget(
                    Button.builder(Component.literal(saved > 0 ? "\u270e" + saved : "\u270e"),
                            b -> openRecipeList(def))
                            .bounds(rx + mainW + 2, rowY, editW, BTN_H).build());
        }

        // 202px below the panel top; the tenth row ends at 22 + 9 * 16 + 13 = 179, so the paging
        // buttons do not overlap it.
        int pgY = topPos + BG_H - 18; // just above the bottom edge
        if (cmPage > 0) {
            addRenderableWidget(
                    Button.builder(Component.literal("<"), b -> {
                        cmPage--;
                        buildWidgets();
                    }).bounds(leftPos + LEFT_W + PANEL_GAP, pgY, 20, BTN_H).build());
        }
        // The next-page button appears only while machines remain after this page.
        if (end < machines.size()) {
            addRenderableWidget(
                    Button.builder(Component.literal(">"), b -> {
                        cmPage++;
                        buildWidgets();
                    }).bounds(leftPos + BG_W - 26, pgY, 20, BTN_H).build());
        }
    }

    private void buildSAPanel(int rx, int ry, int rw) {
        addRenderableWidget(
                Button.builder(Component.translatable("screen.kjsigrm.hub.sa.new"),
                        b -> openSummoningAltar())
                        .bounds(rx, ry, rw, BTN_H).build());
    }

    private void buildCGPanel(int rx, int ry, int rw) {
        addRenderableWidget(
                Button.builder(Component.literal("New CobbleGen Galore Recipe"),
                        b -> openCobbleGen())
                        .bounds(rx, ry, rw, BTN_H).build());
    }

    /**
     * Does nothing without a player; def is null for the vanilla modes, which then get the generic
     * editor title. The menu is built client-side with container id 0.
     */
    private void openEditor(RecipeData.Mode mode, CustomMachineDefinition def) {
        var mc = Minecraft.getInstance();
        if (mc.player == null)
            return;
        Inventory inv = mc.player.getInventory();
        var menu = new RecipeCreatorMenu(0, inv, mode, def);
        Component title = def != null
                ? Component.literal(def.getDisplayName())
                : Component.translatable("screen.kjsigrm.editor.title");
        mc.setScreen(new RecipeCreatorScreen(menu, inv, title, this));
    }

    private void openRecipeList(CustomMachineDefinition def) {
        if (minecraft != null)
            minecraft.setScreen(new RecipeListScreen(def, this));
    }

    private void openSummoningAltar() {
        SummoningAltarScreen.openFromHub(this);
    }

    private void openCobbleGen() {
        CobbleGenScreen.openFromHub(this);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The backdrop comes first, then the 1px grey border and the inner fill inset one pixel,
        // then the translucent left-panel tint and the separator line.
        renderBackground(g, mouseX, mouseY, partialTick);

        int bgX = leftPos, bgY = topPos;
        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, COL_BG_BORDER);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, COL_BG_FILL);

        g.fill(bgX, bgY, bgX + LEFT_W, bgY + BG_H, COL_LEFT_DIM);
        g.fill(bgX + LEFT_W, bgY + NAV_Y - 2, bgX + LEFT_W + 1, bgY + BG_H - 4, COL_SEP);

        // Widgets are drawn by hand after the fills so they appear above them; super.render is not
        // called.
        for (Renderable r : renderables)
            r.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game running while the hub is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
