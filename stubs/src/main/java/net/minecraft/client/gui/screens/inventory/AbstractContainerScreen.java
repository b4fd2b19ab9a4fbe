// Stand-in for Minecraft 1.21.1 (Mojang names), with NeoForge's getGuiLeft/getGuiTop: a screen of
// a menu, centred, that draws the slots' items and hands slot clicks to the menu.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }
    public int getXSize() { return imageWidth; }
    public int getYSize() { return imageHeight; }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the title is drawn, at a fixed 8,6; the game also draws the player inventory's
        // title.
        graphics.drawString(font, title, 8, 6, 0x404040, false);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            graphics.renderItem(stack, leftPos + slot.x, topPos + slot.y);
            graphics.renderItemDecorations(font, stack, leftPos + slot.x, topPos + slot.y);
        }
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
        ItemStack carried = menu.getCarried();
        graphics.renderItem(carried, mouseX - 8, mouseY - 8);
        graphics.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
    }

    /**
     * Empty here; the game draws the hovered slot's item tooltip when nothing is carried.
     */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots)
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double rx = mouseX - leftPos, ry = mouseY - topPos;
        return rx >= x - 1 && rx < x + width + 1 && ry >= y - 1 && ry < y + height + 1;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        // Every slot click is a PICKUP here, so the game's Shift-click quick-move, middle-click
        // clone, double-click and drag splitting do not happen.
        if (slot != null) slotClicked(slot, slot.index, button, ClickType.PICKUP);
        else if (hasClickedOutside(mouseX, mouseY, leftPos, topPos))
            slotClicked(null, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, button, ClickType.PICKUP);
        return true;
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        if (minecraft != null && minecraft.player != null)
            menu.clicked(slotId, button, type, minecraft.player);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Number keys to swap with the hotbar and the drop key on a hovered slot, which the game
        // handles, are not handled here.
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft != null && minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override public boolean isPauseScreen() { return false; }
}
