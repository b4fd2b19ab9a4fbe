package com.valnoro.kjsigrm.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.valnoro.kjsigrm.menu.CobbleGenMenu;
import com.valnoro.kjsigrm.network.OpenCobbleGenPayload;
import com.valnoro.kjsigrm.recipe.CobbleGenData;
import com.valnoro.kjsigrm.recipe.CobbleGenWriter;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * In-game screen for creating CobbleGen Galore recipes.
 *
 * Backed by a {@link CobbleGenMenu} (container screen) so the player
 * inventory stays usable while the screen is open.
 *
 * Opened through {@link #openFromHub}, which sends an
 * {@link OpenCobbleGenPayload} to the server.
 */
public class CobbleGenScreen extends AbstractContainerScreen<CobbleGenMenu> {

    /* ── Layout ───────────────────────────────────────────────────── */

    private static final int IMG_W = 230;
    private static final int IMG_H = 246;

    /** Main-row slot positions (top-left corner of each 16×16 block).
     *  Left at x=32, Right at x=182, Output centered at x=107.        */
    public static final int LEFT_SLOT_X       = 32;
    /**
     * Centered in the panel: (230 − 16) / 2 = 107.
     */
    public static final int OUT_SLOT_X        = 107;
    public static final int RIGHT_SLOT_X      = 182;
    public static final int MOD_SLOT_X        = 107;   // block-below ghost slot (centered)
    public static final int MAIN_SLOT_Y       = 30;
    public static final int MOD_SLOT_Y        = 76;    // second row

    /** Text-field row at Y=50, plus the modifier field in the second row. */
    private static final int LEFT_F_X  = 6,   LEFT_F_W  = 70;
    private static final int OUT_F_X   = 83,  OUT_F_W   = 64;
    private static final int RIGHT_F_X = 154, RIGHT_F_W = 70;
    private static final int MOD_F_X   = 83,  MOD_F_W   = 64;
    private static final int FIELD_Y   = 50;
    private static final int MOD_F_Y   = 95;   // second-row fields

    /** Second-row fields: quantity + speed. */
    private static final int QTY_F_X = 60;
    private static final int QTY_F_W = 30;
    private static final int QTY_Y   = 112;
    private static final int SPD_F_X = 60,  SPD_F_W = 30, SPD_Y = 128;

    /** Save / back buttons. */
    private static final int BTN_X = 154, BTN_W = 68;
    private static final int SAVE_Y = 110;
    private static final int BACK_Y = 126;

    /* ── Colours ───────────────────────────────────────────────────── */

    private static final int C_BG_BORDER = 0xFF8B8B8B;
    private static final int C_BG_FILL   = 0xFFD0CEC8;
    private static final int C_INV_BG    = 0xFF9E9E9E;
    private static final int C_SEP       = 0xFF888888;
    private static final int C_SLOT_D    = 0xFF555555;
    private static final int C_SLOT_L    = 0xFFFFFFFF;
    private static final int C_SLOT_F    = 0xFF8B8B8B;
    private static final int C_OUT_BG    = 0xFF386438;
    private static final int C_MOD_BG    = 0xFF707070;
    private static final int C_TEXT      = 0xFF333333;
    private static final int C_TITLE     = 0xFF222266;
    private static final int C_HINT      = 0xFF888888;

    /* ── Opener ────────────────────────────────────────────────────── */

    @Nullable private static Screen pendingPrevious = null;
    public static void openFromHub(Screen hub) {
        // Set before the request goes out, because the constructor, run when the server opens the
        // menu in reply, picks this screen up as its return target.
        pendingPrevious = hub;
        PacketDistributor.sendToServer(
                new OpenCobbleGenPayload());
    }

    /* ── State ─────────────────────────────────────────────────────── */

    @Nullable private final Screen previous;
    private ItemStack leftStack  = ItemStack.EMPTY;
    private FluidStack leftFluid = FluidStack.EMPTY;
    private ItemStack rightStack = ItemStack.EMPTY;
    private FluidStack rightFluid = FluidStack.EMPTY;
    private ItemStack outStack    = ItemStack.EMPTY;
    private ItemStack modStack    = ItemStack.EMPTY;   // block-below ghost item
    private FluidStack modFluid   = FluidStack.EMPTY;  // block-below fluid

    private EditBox leftBox;
    private EditBox rightBox;
    private EditBox outBox;
    private EditBox countBox;
    private EditBox modBox;
    private EditBox speedBox;

    private long    savedAt  = -1L;
    @Nullable private String errorMsg = null;

    /* ── Constructor ───────────────────────────────────────────────── */

    public CobbleGenScreen(CobbleGenMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.previous = pendingPrevious;
        // Cleared straight away so a later open that doesn't come through the hub doesn't return
        // to a stale hub screen.
        pendingPrevious = null;
        this.imageWidth  = IMG_W;
        this.imageHeight = IMG_H;
    }

    /* ── Lifecycle ─────────────────────────────────────────────────── */

    @Override
    protected void init() {
        super.init();   // computes leftPos/topPos
        buildWidgets();
    }

    @Override
    public void onClose() {
        // Returns to the hub screen when opened from it, closing the menu first; otherwise closes
        // normally.
        if (previous != null && minecraft != null) {
            if (minecraft.player != null) minecraft.player.closeContainer();
            minecraft.setScreen(previous);
        } else {
            super.onClose();
        }
    }

    // Reserve nothing for labels — we draw our own.
    @Override protected void renderLabels(GuiGraphics g, int mx, int my) {}

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes through onClose so it also returns to the hub.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        // Swallow the inventory key so typing it doesn't close the screen
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char ch, int modifiers) {
        // Forward character input to the focused EditBox.
        if (getFocused() instanceof EditBox eb) {
            return eb.charTyped(ch, modifiers);
        }
        return super.charTyped(ch, modifiers);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only a left click moves focus: each EditBox is focused only if it is under the cursor,
        // so clicking elsewhere unfocuses all of them.
        if (btn == 0) {
            for (GuiEventListener child : children()) {
                if (child instanceof EditBox eb) {
                    boolean over = eb.isMouseOver(mx, my);
                    eb.setFocused(over);
                    if (over) setFocused(eb);
                }
            }
        }

        // Right-click a ghost slot to clear it; other clicks fill it from the carried stack
        if (hitSlot(mx, my, leftPos + LEFT_SLOT_X, topPos + MAIN_SLOT_Y)) {
            if (btn == 1) { clearLeft(); } else { setLeftFromCarried(); }
            return true;
        }
        if (hitSlot(mx, my, leftPos + OUT_SLOT_X, topPos + MAIN_SLOT_Y)) {
            if (btn == 1) { clearOutput(); } else { setOutputFromCarried(); }
            return true;
        }
        if (hitSlot(mx, my, leftPos + RIGHT_SLOT_X, topPos + MAIN_SLOT_Y)) {
            if (btn == 1) { clearRight(); } else { setRightFromCarried(); }
            return true;
        }
        if (hitSlot(mx, my, leftPos + MOD_SLOT_X, topPos + MOD_SLOT_Y)) {
            if (btn == 1) { clearModifier(); } else { setModifierFromCarried(); }
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    private static boolean hitSlot(double mx, double my, int sx, int sy) {
        // Half-open 16×16 test; for sx = 32 it covers x 32 to 47.
        return mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16;
    }

    private void clearLeft()   { leftBox.setValue("");  leftStack  = ItemStack.EMPTY; leftFluid  = FluidStack.EMPTY; }
    /**
     * The quantity box goes back to its default of 1 along with the output.
     */
    private void clearOutput() { outBox.setValue("");   outStack   = ItemStack.EMPTY; countBox.setValue("1"); }
    private void clearRight()  { rightBox.setValue(""); rightStack = ItemStack.EMPTY; rightFluid = FluidStack.EMPTY; }
    private void clearModifier() { modBox.setValue(""); modStack = ItemStack.EMPTY; modFluid = FluidStack.EMPTY; }

    private void setLeftFromCarried() {
        ItemStack c = menu.getCarried();
        // Only block items are accepted, and the box gets the block id, not the item id. A fluid
        // set earlier is dropped.
        if (c.isEmpty() || !(c.getItem() instanceof BlockItem bi)) return;
        String id = BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString();
        // Count 1 so the ghost icon shows no stack size.
        leftBox.setValue(id); leftStack = c.copyWithCount(1); leftFluid = FluidStack.EMPTY;
    }
    private void setOutputFromCarried() {
        ItemStack c = menu.getCarried();
        if (c.isEmpty()) return;
        outBox.setValue(BuiltInRegistries.ITEM.getKey(c.getItem()).toString());
        // The quantity comes from the carried stack's size, never below 1.
        countBox.setValue(String.valueOf(Math.max(1, c.getCount())));
        outStack = c.copyWithCount(1);
    }
    private void setRightFromCarried() {
        ItemStack c = menu.getCarried();
        if (c.isEmpty() || !(c.getItem() instanceof BlockItem bi)) return;
        String id = BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString();
        rightBox.setValue(id); rightStack = c.copyWithCount(1); rightFluid = FluidStack.EMPTY;
    }
    private void setModifierFromCarried() {
        ItemStack c = menu.getCarried();
        if (c.isEmpty() || !(c.getItem() instanceof BlockItem bi)) return;
        String id = BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString();
        modBox.setValue(id); modStack = c.copyWithCount(1); modFluid = FluidStack.EMPTY;
    }

      /* ── Widget construction ───────────────────────────────────────── */

    private void buildWidgets() {
        // init runs again on every resize, so old widgets are removed first or each rebuild would
        // stack duplicates. The old boxes' text is carried over to the new ones.
        String[] kept = leftBox == null ? null : new String[]{leftBox.getValue(), outBox.getValue(),
                rightBox.getValue(), modBox.getValue(), countBox.getValue(), speedBox.getValue()};
        clearWidgets();
        int lx = leftPos, ty = topPos;

        // ── Block / fluid text fields — sync ghost slots as soon as user types ──
        leftBox = new EditBox(font, lx + LEFT_F_X, ty + FIELD_Y, LEFT_F_W, 12,
                Component.literal("Left"));
        leftBox.setMaxLength(120);
        // setValue also fires this responder, so every setter below calls setValue first and
        // assigns the stacks after; reversing that order lets this lambda overwrite the stack it
        // just set.
        leftBox.setResponder(value -> {
            // Any edit clears the last error so the title row returns.
            errorMsg = null;
            // Only override the ghost item while no fluid is set for this slot.
            if (leftFluid.isEmpty()) {
                leftStack = resolveBlock(value);
            }
        });
        addRenderableWidget(leftBox);

        outBox = new EditBox(font, lx + OUT_F_X, ty + FIELD_Y, OUT_F_W, 12,
                Component.literal("Output"));
        outBox.setMaxLength(120);
        outBox.setResponder(value -> {
            errorMsg = null;
            // The output box resolves items rather than blocks, so non-block results display too.
            outStack = resolveItem(value);
        });
        addRenderableWidget(outBox);

        rightBox = new EditBox(font, lx + RIGHT_F_X, ty + FIELD_Y, RIGHT_F_W, 12,
                Component.literal("Right"));
        rightBox.setMaxLength(120);
        rightBox.setResponder(value -> {
            errorMsg = null;
            if (rightFluid.isEmpty()) {
                rightStack = resolveBlock(value);
            }
        });
        addRenderableWidget(rightBox);

        // Modifier (block-below) field
        modBox = new EditBox(font, lx + MOD_F_X, ty + MOD_F_Y, MOD_F_W, 12,
                Component.literal("Modifier"));
        modBox.setMaxLength(120);
        modBox.setResponder(value -> {
            errorMsg = null;
            // Only resolve the ghost item while no fluid is set for this slot
            if (modFluid.isEmpty()) {
                modStack = resolveBlock(value);
            }
        });
        addRenderableWidget(modBox);

        // Quantity & speed fields — second row below the field row
        countBox = new EditBox(font, lx + QTY_F_X, ty + QTY_Y, QTY_F_W, 12,
                Component.literal("Quantity"));
        // Five characters allow quantities up to 99999, which fits an int.
        countBox.setMaxLength(5);
        countBox.setValue("1");
        addRenderableWidget(countBox);

        speedBox = new EditBox(font, lx + SPD_F_X, ty + SPD_Y, SPD_F_W, 12,
                Component.literal("Speed"));
        // Eight characters still fit an int, so parsing can't overflow.
        speedBox.setMaxLength(8);
        speedBox.setValue("1");
        addRenderableWidget(speedBox);
        if (kept != null) {
            leftBox.setValue(kept[0]); outBox.setValue(kept[1]); rightBox.setValue(kept[2]);
            modBox.setValue(kept[3]); countBox.setValue(kept[4]); speedBox.setValue(kept[5]);
        }

        // Save
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(lx + BTN_X, ty + SAVE_Y, BTN_W, 14).build());

        // Back
        addRenderableWidget(Button.builder(Component.literal("← Back"), b -> onClose())
                .bounds(lx + BTN_X, ty + BACK_Y, BTN_W, 14).build());
    }

    /* ── Rendering ─────────────────────────────────────────────────── */

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        drawChrome(g, mx, my);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        // Redraw ghost slot items AFTER all widgets so they sit on top of EditBox backgrounds.
        renderGhostSlotItems(g);

    }

    private void drawChrome(GuiGraphics g, int mx, int my) {
        int bx = leftPos, by = topPos;
        // A 1 px border is the outer fill, with the inner fill inset by one on each side.
        g.fill(bx,         by,         bx + IMG_W,     by + IMG_H,     C_BG_BORDER);
        g.fill(bx + 1,     by + 1,     bx + IMG_W - 1, by + IMG_H - 1, C_BG_FILL);

        // Title / status
        if (errorMsg != null) {
            g.drawCenteredString(this.font,
                    "§c" + errorMsg, bx + IMG_W / 2, by + 6, 0xFFFFFF);
        } else if (savedAt >= 0 && System.currentTimeMillis() - savedAt < 2500) {
            g.drawCenteredString(this.font, "§aWritten!", bx + IMG_W / 2, by + 6, 0xFFFFFF);
        } else {
            g.drawCenteredString(this.font, "CobbleGen Galore", bx + IMG_W / 2, by + 6, 0x222266);
        }

        // Input slot labels + backgrounds + ← → arrows
        {
            String lbl = "Left";
            // Slot x + 8 is the slot center; subtracting half the text width centers the label
            // above it.
            g.drawString(this.font, lbl, bx + LEFT_SLOT_X + 8 - this.font.width(lbl) / 2, by + 20, C_TEXT, false);
        }
        {
            String lbl = "Output";
            g.drawString(this.font, lbl, bx + OUT_SLOT_X + 8 - this.font.width(lbl) / 2, by + 20, C_TEXT, false);
        }
        {
            String lbl = "Right";
            g.drawString(this.font, lbl, bx + RIGHT_SLOT_X + 8 - this.font.width(lbl) / 2, by + 20, C_TEXT, false);
        }
        drawSlotBg(g, bx + LEFT_SLOT_X,   by + MAIN_SLOT_Y);
        drawOutSlotBg(g, bx + OUT_SLOT_X, by + MAIN_SLOT_Y);
        drawSlotBg(g, bx + RIGHT_SLOT_X,  by + MAIN_SLOT_Y);
        drawModSlotBg(g, bx + MOD_SLOT_X, by + MOD_SLOT_Y);
        highlightIfHover(g, mx, my, bx + LEFT_SLOT_X,   by + MAIN_SLOT_Y);
        highlightIfHover(g, mx, my, bx + OUT_SLOT_X,    by + MAIN_SLOT_Y);
        highlightIfHover(g, mx, my, bx + RIGHT_SLOT_X,  by + MAIN_SLOT_Y);
        highlightIfHover(g, mx, my, bx + MOD_SLOT_X,    by + MOD_SLOT_Y);
        int arrowY = by + MAIN_SLOT_Y + 4;
        // The arrows sit in the gaps between the input slots and the output slot.
        g.drawCenteredString(this.font, "→", bx + 77,  arrowY, 0x333333);
        g.drawCenteredString(this.font, "←", bx + 152, arrowY, 0x333333);
        // Row-2 label for the modifier slot
        { String lbl = "Block below";
          g.drawString(this.font, lbl, bx + MOD_SLOT_X + 8 - this.font.width(lbl) / 2,
                  by + MOD_SLOT_Y - 10, C_HINT, false); }

        // Field row labels — at the left edge of the panel
        g.drawString(this.font, "Quantity:", bx + 6, by + QTY_Y + 2, C_TEXT, false);
        g.drawString(this.font, "Speed:",    bx + 6, by + SPD_Y + 2, C_TEXT, false);

        // Player inventory ──────────────────────────────────────────────────
        int invTop = by + IMG_H - 88 - 8;   // 8px above the first slot row
        int invBot = by + IMG_H - 30 + 22;  // 4px after the last slot row ends (by+IMG_H-30+18)
        // Nine 18 px columns from x 34 end at 196; 6 px of margin each side gives 28 to 202.
        int invL   = bx + 34 - 6;
        int invR   = bx + 34 + 9 * 18 + 6;
        g.fill(invL, invTop, invR, invBot, C_INV_BG);
        // A 1 px line at 213, between the grid and the hotbar.
        g.fill(invL, by + IMG_H - 30 - 3, invR, by + IMG_H - 30 - 2, C_SEP);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, bx + 34 + col * 18, by + IMG_H - 88 + row * 18);
        for (int col = 0; col < 9; col++)
            drawSlotBg(g, bx + 34 + col * 18, by + IMG_H - 30);
        g.drawString(this.font, "Inventory", bx + 34, by + IMG_H - 88 - 14, C_TEXT, false);
    }

    /**
     * Draws item/fluid icons for the four ghost slots.
     * Called from render() AFTER super.render() so EditBox backgrounds are never on top.
     */
    private void renderGhostSlotItems(GuiGraphics g) {
        int bx = leftPos, by = topPos;
        // A set fluid takes priority over the item stack for the same slot.
        if (!leftFluid.isEmpty())
            renderFluid(g, leftFluid,  bx + LEFT_SLOT_X,  by + MAIN_SLOT_Y);
        else
            renderItem(g, leftStack,   bx + LEFT_SLOT_X,  by + MAIN_SLOT_Y);

        renderItem(g, outStack,        bx + OUT_SLOT_X,   by + MAIN_SLOT_Y);

        if (!rightFluid.isEmpty())
            renderFluid(g, rightFluid, bx + RIGHT_SLOT_X, by + MAIN_SLOT_Y);
        else
            renderItem(g, rightStack,  bx + RIGHT_SLOT_X, by + MAIN_SLOT_Y);

        if (!modFluid.isEmpty())
            renderFluid(g, modFluid,  bx + MOD_SLOT_X,    by + MOD_SLOT_Y);
        else
            renderItem(g, modStack,   bx + MOD_SLOT_X,    by + MOD_SLOT_Y);

        // Small generator icon on the output slot, if the generator item exists
        renderGeneratorOverlay(g, bx + OUT_SLOT_X, by + MAIN_SLOT_Y);
    }

    /** 16×16 slot border, mid-gray fill. */
    private void drawSlotBg(GuiGraphics g, int x, int y) {
        // Dark top and left edges with light bottom and right edges give an inset look; the frame
        // spans x − 1 to x + 16.
        g.fill(x - 1, y - 1, x + 17, y,      C_SLOT_D);   // top
        g.fill(x - 1, y - 1, x,      y + 17, C_SLOT_D);   // left
        g.fill(x,     y + 16, x + 17, y + 17, C_SLOT_L);  // bottom highlight
        g.fill(x + 16, y,    x + 17, y + 16, C_SLOT_L);   // right highlight
        g.fill(x,     y,     x + 16, y + 16, C_SLOT_F);   // face
    }

    /** Output slot — dark background. */
    private void drawOutSlotBg(GuiGraphics g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y,      C_SLOT_D);
        g.fill(x - 1, y - 1, x,      y + 17, C_SLOT_D);
        g.fill(x,     y + 16, x + 17, y + 17, C_SLOT_L);
        g.fill(x + 16, y,    x + 17, y + 16, C_SLOT_L);
        g.fill(x,     y,     x + 16, y + 16, C_OUT_BG);
    }

    /** Modifier (block-below) slot — medium background to distinguish it from primary slots. */
    private void drawModSlotBg(GuiGraphics g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y,      C_SLOT_D);
        g.fill(x - 1, y - 1, x,      y + 17, C_SLOT_D);
        g.fill(x,     y + 16, x + 17, y + 17, C_SLOT_L);
        g.fill(x + 16, y,    x + 17, y + 16, C_SLOT_L);
        g.fill(x,     y,     x + 16, y + 16, C_MOD_BG);
    }

    private void highlightIfHover(GuiGraphics g, int mx, int my, int x, int y) {
        // Semi-transparent white, same bounds as hitSlot.
        if (mx >= x && mx < x + 16 && my >= y && my < y + 16)
            g.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
    }

    private void renderItem(GuiGraphics g, ItemStack stack, int x, int y) {
        // Empty ghost slots draw nothing, leaving the slot background visible.
        if (!stack.isEmpty()) {
            g.renderItem(stack, x, y);
            g.renderItemDecorations(this.font, stack, x, y);
        }
    }

    /**
     * Renders a fluid as a textured square using the NeoForge fluid's still-texture.
     */
    private static void renderFluid(GuiGraphics g, FluidStack fluid, int x, int y) {
        if (fluid == null || fluid.isEmpty()) return;

        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation texLoc = ext.getStillTexture(fluid);
        // A fluid with no still texture draws nothing.
        if (texLoc == null) return;

        // Fetch the sprite from the block atlas
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(texLoc);

        // Apply the fluid tint colour
        int tint = ext.getTintColor(fluid);
        // Only the tint's colour channels are used; alpha is forced to 1.
        RenderSystem.setShaderColor(
                FastColor.ARGB32.red(tint)   / 255f,
                FastColor.ARGB32.green(tint) / 255f,
                FastColor.ARGB32.blue(tint)  / 255f,
                1f);
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, sprite.atlasLocation());

        Tesselator tess = Tesselator.getInstance();
        // Corners go bottom-left, bottom-right, top-right, top-left, with v1 at the bottom so the
        // sprite stays upright.
        BufferBuilder buf = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Uses the current pose so the quad follows any translation applied to the GUI.
        Matrix4f mat = g.pose().last().pose();
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        buf.addVertex(mat, x,      y + 16, 0).setUv(u0, v1);
        buf.addVertex(mat, x + 16, y + 16, 0).setUv(u1, v1);
        buf.addVertex(mat, x + 16, y,      0).setUv(u1, v0);
        buf.addVertex(mat, x,      y,      0).setUv(u0, v0);
        BufferUploader.drawWithShader(buf.buildOrThrow());

        RenderSystem.disableBlend();
        // The shader colour is global, so it is reset or later draws would keep the fluid tint.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private void renderGeneratorOverlay(GuiGraphics g, int slotX, int slotY) {
        ItemStack gen = getGeneratorItem();
        if (gen.isEmpty()) return;
        PoseStack pose = g.pose();
        pose.pushPose();
        // Place the half-size generator icon in the top-right corner of the output slot
        // with a high Z to ensure it renders over the result item.
        pose.translate(slotX + 8, slotY, 300.0f);
        // Half scale makes the 16 px icon 8 px, so translating by slotX + 8 fills the slot's
        // top-right quarter.
        pose.scale(0.5f, 0.5f, 1.0f);
        g.renderItem(gen, 0, 0);
        pose.popPose();
    }

    /* ── JEI ghost target support ──────────────────────────────────────
     * Slot rectangles and setters used for JEI drag-and-drop.
     */

    /** Screen-space rectangle of the Left (input A) slot — 16×16. */
    public Rect2i getLeftSlotArea()   { return new Rect2i(leftPos + LEFT_SLOT_X,  topPos + MAIN_SLOT_Y, 16, 16); }

    /** Screen-space rectangle of the Right (input B) slot — 16×16. */
    public Rect2i getRightSlotArea()  { return new Rect2i(leftPos + RIGHT_SLOT_X, topPos + MAIN_SLOT_Y, 16, 16); }

    /** Screen-space rectangle of the Output slot — 16×16. */
    public Rect2i getOutputSlotArea() { return new Rect2i(leftPos + OUT_SLOT_X,   topPos + MAIN_SLOT_Y, 16, 16); }

    /** Screen-space rectangle of the Modifier (block-below) slot — 16×16. */
    public Rect2i getModifierSlotArea() { return new Rect2i(leftPos + MOD_SLOT_X, topPos + MOD_SLOT_Y, 16, 16); }

    /**
     * Sets the left input from a JEI drag-and-drop, updating the text field
     * and ghost slot simultaneously.
     */
    public void setLeftFromJei(String id, ItemStack display) {
        leftBox.setValue(id);
        // The display stack is kept as given, with no copy and no count trim, unlike the
        // carried-stack setters.
        leftStack = display;
        leftFluid = FluidStack.EMPTY;
    }

    /** Same as {@link #setLeftFromJei} but for the Right (input B) slot. */
    public void setRightFromJei(String id, ItemStack display) {
        rightBox.setValue(id);
        rightStack = display;
        rightFluid = FluidStack.EMPTY;
    }

    /** Sets the Modifier (block-below) slot from a JEI drag-and-drop. */
    public void setModifierFromJei(String id, ItemStack display) {
        modBox.setValue(id);
        modStack = display;
        modFluid = FluidStack.EMPTY;
    }

    /** Called when the user drags a result item into the Output slot from JEI. */

    public void setOutputFromJei(ItemStack stack) {
        // The output box gets the item id and the quantity box gets the stack size, at least 1.
        outBox.setValue(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        countBox.setValue(String.valueOf(Math.max(1, stack.getCount())));
        outStack = stack.copyWithCount(1);
    }

    /**
     * Sets left slot to a fluid. Shows the still-texture over the 16×16 slot
     * via {@link #renderGhostSlotItems}; edits to {@code leftBox} no longer
     * replace it with a block item.
     */
    public void setLeftFluidFromJei(String id, FluidStack fluid) {
        // Runs the responder while leftFluid may still be empty, which resolves a block stack; the
        // next two lines then replace it with the fluid and an empty item.
        leftBox.setValue(id);
        leftFluid = fluid;
        leftStack = ItemStack.EMPTY;
    }

    /** Same as {@link #setLeftFluidFromJei} but for the Right slot. */
    public void setRightFluidFromJei(String id, FluidStack fluid) {
        rightBox.setValue(id);
        rightFluid = fluid;
        rightStack = ItemStack.EMPTY;
    }

    /* ── Save logic ────────────────────────────────────────────────── */

    private void save() {
        errorMsg = null;
        String left   = leftBox.getValue().strip();
        String right  = rightBox.getValue().strip();
        String result = outBox.getValue().strip();

        // Returns with no message while any required field is empty; errorMsg was cleared above,
        // so the plain title shows.
        if (left.isEmpty() || right.isEmpty() || result.isEmpty()) return;

        if (!isValidBlockOrFluid(left)) {
            errorMsg = "Left: invalid block/fluid";
            return;
        }
        if (!isValidBlockOrFluid(right)) {
            errorMsg = "Right: invalid block/fluid";
            return;
        }
        // Modifier is optional — only validate if it is non-empty
        String mod = modBox.getValue().strip();
        // The modifier is optional and, like the inputs, accepts either a block or a fluid id.
        if (!mod.isEmpty() && !isValidBlockOrFluid(mod)) {
            errorMsg = "Block below: invalid block";
            return;
        }

        CobbleGenData data = new CobbleGenData();
        data.left  = left;
        data.right = right;
        data.result = result;
        // Stored as stripped text; an empty string means no block-below condition.
        data.modifier = modBox.getValue().strip();
        // Text that isn't an integer, including an empty box, becomes 1. Any other int, including
        // 0 or a negative, is passed on unchanged.
        try { data.resultCount = Integer.parseInt(countBox.getValue().strip()); } catch (NumberFormatException e) { data.resultCount = 1; }
        try { data.speed = Integer.parseInt(speedBox.getValue().strip()); } catch (NumberFormatException e) { data.speed = 1; }

        // savedAt only moves on a successful write, which starts the two-and-a-half-second
        // "Written!" status.
        if (CobbleGenWriter.write(data)) {
            savedAt = System.currentTimeMillis();
        }
    }

    /* ── Helpers ───────────────────────────────────────────────────── */

    private static boolean isValidBlockOrFluid(String id) {
        if (id == null || id.isBlank()) return false;
        // tryParse gives null for text that isn't a legal id, such as one with uppercase letters
        // or spaces.
        ResourceLocation rl = ResourceLocation.tryParse(id.strip());
        if (rl == null) return false;
        
        Block block = BuiltInRegistries.BLOCK.get(rl);
        // Unknown ids come back from the registry as its default (air, or the empty fluid), so
        // "minecraft:air" itself is rejected. Blocks are checked before fluids.
        if (block != Blocks.AIR) return true;
        
        Fluid fluid = BuiltInRegistries.FLUID.get(rl);
        return fluid != Fluids.EMPTY;
    }

    private static ItemStack resolveBlock(String id) {
        if (id == null || id.isBlank()) return ItemStack.EMPTY;
        ResourceLocation rl = ResourceLocation.tryParse(id.strip());
        if (rl == null) return ItemStack.EMPTY;
        Block block = BuiltInRegistries.BLOCK.get(rl);
        Item item   = block.asItem();
        // Unknown ids and blocks with no item form both land on air, and show an empty ghost slot.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static ItemStack resolveItem(String id) {
        if (id == null || id.isBlank()) return ItemStack.EMPTY;
        ResourceLocation rl = ResourceLocation.tryParse(id.strip());
        if (rl == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(rl);
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** Cache the cobblestone generator item for the output-slot header icon. */
    private static ItemStack cachedGeneratorItem = null;
    private static ItemStack getGeneratorItem() {
        if (cachedGeneratorItem != null) return cachedGeneratorItem;
        // Tried in order; the first id registered as an item wins.
        for (String id : new String[]{
                "cobblegengalore:cobblestone_generator",
                "cobblegengalore:generator",
                "cobblegengalore:cobblegen"
        }) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl != null) {
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item != Items.AIR) {
                    cachedGeneratorItem = new ItemStack(item);
                    return cachedGeneratorItem;
                }
            }
        }
        cachedGeneratorItem = ItemStack.EMPTY;
        return cachedGeneratorItem;
    }
}
