// Stand-in for Minecraft 1.21.1 (Mojang names): a screen with its widgets, the focused one taking
// the keys. Each init, on setScreen as on rebuildWidgets, starts again from no widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    public final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    @Nullable protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    @Nullable private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() { return children; }

    @Nullable public GuiEventListener getFocused() { return focused; }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override public void setFocused(boolean focused) {}
    @Override public boolean isFocused() { return true; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : renderables) r.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The blurred menu background, drawn over the whole window: what lay under it is hidden. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat opaque fill here, with no blur or panorama as in the game.
        graphics.fill(0, 0, width, height, 0xFF101010);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        setDragging(false);
        // Unlike the game, a left release after a drag is not sent to the focused widget; only
        // children under the pointer get it, tried in turn.
        for (GuiEventListener child : List.copyOf(children))
            if (child.isMouseOver(mouseX, mouseY) && child.mouseReleased(mouseX, mouseY, button)) return true;
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children))
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Only Tab moves focus here; the game also moves it with the arrow keys.
        if (keyCode == 258) {
            focusNext((modifiers & 1) != 0);
            return true;
        }
        return false;
    }

    /** Tab moves the focus to the next widget that takes text or presses (Shift+Tab back). */
    private void focusNext(boolean backwards) {
        if (children.isEmpty()) return;
        int i = children.indexOf(focused);
        int n = children.size();
        // Every child counts here, focusable or not, in list order with wrap-around: with 3
        // children and the first focused, Shift+Tab gives floorMod(-1, 3) = 2; with none focused,
        // Tab gives 0.
        int next = i < 0 ? (backwards ? n - 1 : 0) : Math.floorMod(i + (backwards ? -1 : 1), n);
        setFocused(children.get(next));
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() {
        if (minecraft != null) minecraft.setScreen(null);
    }

    /** Called when another screen replaces this one. */
    public void removed() {}

    public void tick() {}

    public boolean isPauseScreen() { return true; }
}
