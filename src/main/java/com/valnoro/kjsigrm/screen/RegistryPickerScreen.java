/*
 * Shows a popup list of string ids, narrowed by a search box; clicking a row hands its id to
 * onSelect and returns to the previous screen. forRegistry gathers the sorted keys of one registry
 * from the current level, or an empty list when there is no level or the lookup throws. Typing
 * resets the scroll and refilters, and scrolling moves a clamped pixel offset. Drawing and
 * clicking share one row formula, listTop + i * ROW - scrollY, so the highlighted row is the one a
 * click selects.
 */
package com.valnoro.kjsigrm.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * Shared registry-entry picker popup.
 *
 * Open with one of the two modes:
 *  • {@link #forRegistry(Screen, ResourceKey, Consumer)} — reads live from the
 *    client registry of the current level.
 *  • {@code new RegistryPickerScreen(previous, ids, onSelect)} — pass a static
 *    pre-filtered list of ids.
 */
public class RegistryPickerScreen extends Screen {

    private static final int W = 240;
    private static final int H = 200;
    /**
     * Height in pixels of one list row; it is also the scroll step.
     */
    private static final int ROW = 14;

    private final Screen           previous;
    private final List<String>     allIds;
    private final Consumer<String> onSelect;

    private EditBox  search;
    /**
     * The subset of allIds that matches the current query; it starts as a full copy.
     */
    private List<String> filtered;
    /**
     * Pixel offset of the list, changed in steps of ROW and clamped in mouseScrolled.
     */
    private int scrollY = 0;
    private int leftPos;
    private int topPos;

    /** Opens a picker backed by the registry of {@code registryKey}; empty when no level is loaded. */
    public static <T> RegistryPickerScreen forRegistry(
        Screen previous,
        ResourceKey<? extends Registry<T>> registryKey,
        Consumer<String> onSelect
    ) {
        List<String> ids = new ArrayList<>();
        var mc = Minecraft.getInstance();
        // With no level loaded the picker opens empty instead of failing.
        if (mc.level != null) {
            // Any failure in the lookup is swallowed, leaving the list empty or partly filled.
            try {
                mc.level.registryAccess()
                    .registryOrThrow(registryKey)
                    .keySet().stream()
                    .map(ResourceLocation::toString)
                    .sorted()
                    .forEach(ids::add);
            } catch (Exception ignored) {}
        }
        return new RegistryPickerScreen(previous, ids, onSelect);
    }

    public RegistryPickerScreen(Screen previous, List<String> ids, Consumer<String> onSelect) {
        super(Component.literal("Pick\u2026"));
        this.previous = previous;
        // Both lists are copies, so later changes to the caller's list do not affect the picker.
        this.allIds   = new ArrayList<>(ids);
        this.onSelect = onSelect;
        this.filtered = new ArrayList<>(ids);
    }

    @Override
    protected void init() {
        leftPos = (width  - W) / 2;
        topPos  = (height - H) / 2;

        search = new EditBox(font, leftPos + 4, topPos + 4, W - 22, 12, Component.empty());
        search.setMaxLength(128);
        // Scroll resets so that a shorter result list is never left scrolled past its end.
        search.setResponder(s -> { scrollY = 0; refilter(s); });
        addRenderableWidget(search);
        setFocused(search);

        addRenderableWidget(
            Button.builder(Component.literal("\u2715"), b -> onClose())
                .bounds(leftPos + W - 16, topPos + 2, 14, 12).build()
        );
    }

    private void refilter(String query) {
        // The query is trimmed and lowercased, and ids are kept when they contain it as a plain
        // substring; an empty query keeps every id in its original order.
        var q = query.strip().toLowerCase();
        filtered = allIds.stream()
            .filter(id -> q.isEmpty() || id.contains(q))
            .toList();
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(previous);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape goes through onClose so that the previous screen is restored.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The list area is H - 24 = 176px high, so 20 ids give a maximum of 280 - 176 = 104; a
        // positive dy scrolls up.
        int max = Math.max(0, filtered.size() * ROW - (H - 24));
        scrollY = Math.max(0, Math.min(scrollY + (dy > 0 ? -ROW : ROW), max));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The search box and close button get the click first.
        if (super.mouseClicked(mx, my, button)) return true;
        int listTop = topPos + 20;
        int listBot = topPos + H - 4;
        if (mx >= leftPos + 2 && mx < leftPos + W - 2 && my >= listTop && my < listBot) {
            // Example: a click 30px below listTop with scrollY 14 selects (30 + 14) / 14 = row 3.
            int idx = ((int)(my - listTop) + scrollY) / ROW;
            if (idx >= 0 && idx < filtered.size()) {
                // The callback runs before onClose, while this picker is still the current screen.
                onSelect.accept(filtered.get(idx));
                onClose();
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        g.fill(leftPos, topPos, leftPos + W, topPos + H, 0xFF8B8B8B);
        g.fill(leftPos + 1, topPos + 1, leftPos + W - 1, topPos + H - 1, 0xFFD0CEC8);
        g.fill(leftPos + 2, topPos + 18, leftPos + W - 2, topPos + 19, 0xFF888888);

        int listTop = topPos + 20;
        int listBot = topPos + H - 4;
        // The scissor clips rows that are partly scrolled out of the list area.
        g.enableScissor(leftPos + 2, listTop, leftPos + W - 2, listBot);
        int hovIdx = -1;
        if (mx >= leftPos + 2 && mx < leftPos + W - 2 && my >= listTop && my < listBot)
            hovIdx = (my - listTop + scrollY) / ROW;
        for (int i = 0; i < filtered.size(); ++i) {
            int iy = listTop + i * ROW - scrollY;
            // Rows that lie wholly outside the visible area are skipped.
            if (iy + ROW < listTop || iy > listBot) continue;
            if (i == hovIdx) g.fill(leftPos + 2, iy, leftPos + W - 2, iy + ROW, 0x33000000);
            g.drawString(font, filtered.get(i), leftPos + 4, iy + 2, 0xFF222222, false);
        }
        if (filtered.isEmpty())
            g.drawCenteredString(font, "No results", leftPos + W / 2, listTop + 4, 0xFF888888);
        g.disableScissor();

        for (Renderable r : renderables) r.render(g, mx, my, pt);
    }

    @Override public boolean isPauseScreen() { return false; }
}
