/*
 * Edits one recipe slot entry (an item id or #tag, count, chance, NBT text, input or output side
 * and two flags) and passes the result to a callback. The constructor copies the caller's values
 * into text and boolean fields. Widgets built in init write back into those fields through
 * responders, so the fields always hold the latest edits. render recomputes the same layout to
 * place labels, an item preview and a green or red border around the id box. confirm parses the
 * fields with fallbacks, calls onConfirm and goes back; Cancel and Escape go back without calling
 * it.
 */
package com.valnoro.kjsigrm.screen;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

public class SlotModalScreen extends Screen {

    /**
     * Values handed to onConfirm: id and nbt are stripped, count is at least 1 and chance lies in
     * 0.0–1.0.
     */
    public record Result(String id, int count, float chance, String nbt, boolean output, boolean useSlotId, boolean onEnd) {}

    private static final int BG_W = 276;
    private static final int BG_H = 200;

    private final Screen      previousScreen;
    /**
     * When true, an On End toggle and its description are added beside the slot_id toggle.
     */
    private final boolean     isCM;
    private final Consumer<Result> onConfirm;

    /**
     * Edit buffers are kept as raw text so partial input survives between frames; they are parsed
     * only in confirm.
     */
    private String  itemId;
    private String  countStr;
    private String  chanceStr;
    private String  nbt;
    private boolean output;
    private boolean useSlotId;
    private boolean onEnd;

    public SlotModalScreen(Screen previousScreen, String currentId, int currentCount,
                           float currentChance, String currentNbt, boolean currentOutput, boolean currentUseSlotId, boolean currentOnEnd,
                           boolean isCM, Consumer<Result> onConfirm) {
        super(Component.literal("Set Item"));
        this.previousScreen = previousScreen;
        this.isCM           = isCM;
        this.onConfirm      = onConfirm;
        this.itemId         = currentId   == null ? "" : currentId;
        // A count below 1 is shown as 1, matching the floor that confirm applies.
        this.countStr       = String.valueOf(Math.max(1, currentCount));
        // Locale.ROOT keeps the decimal point parseable by Float.parseFloat
        this.chanceStr      = String.format(Locale.ROOT, "%.2f", currentChance);
        this.nbt            = currentNbt  == null ? "" : currentNbt;
        this.output         = currentOutput;
        this.useSlotId      = currentUseSlotId;
        this.onEnd          = currentOnEnd;
    }

    @Override
    protected void init() {
        int bgX = bgX();
        int bgY = bgY();

        // The content is inset 14 px on each side, so cw = 248; the chance box then starts at cx +
        // 124 and is 248 - 112 - 12 = 124 px wide.
        int cx = bgX + 14;
        int cw = BG_W - 28;
        int y  = bgY + 36;

        int leftW   = 112;
        int rightGap = 12;
        int rightX  = cx + leftW + rightGap;
        int rightW  = cw - leftW - rightGap;
        int countW  = 40;
        int ioW  = 64;
        int innerGap = 8;
        int countX   = cx;
        // The Input/Output toggle sits after the 40 px count box and an 8 px gap, at cx + 48.
        int ioX      = countX + countW + innerGap;

        // ── Item ID / Tag ─────────────────────────────────────────────────────
        var idBox = new EditBox(font,
                cx + 22, y,
                cw - 22, 14,
                Component.literal("minecraft:iron_ingot  or  #minecraft:logs"));
        // The box starts 22 px right of cx to leave room for the 18 px preview slot that render
        // draws at cx.
        idBox.setMaxLength(512);
        idBox.setValue(itemId);
        idBox.setResponder(s -> itemId = s);
        addRenderableWidget(idBox);

        y += 24;

        // row: count | Input/Output | chance
        var cntBox = new EditBox(font, countX, y, countW, 14, Component.literal("1"));
        cntBox.setValue(countStr); cntBox.setMaxLength(5);
        cntBox.setResponder(s -> countStr = s);
        addRenderableWidget(cntBox);

        // The one-element array holds state the lambda can flip; each click also copies it into
        // the field that confirm reads and relabels the button.
        var out = new boolean[]{output};
        addRenderableWidget(Button.builder(Component.literal(out[0] ? "Output" : "Input"),
                b -> { out[0] = !out[0]; output = out[0]; b.setMessage(Component.literal(out[0] ? "Output" : "Input")); }
        ).bounds(ioX, y, ioW, 14).build());

        var chBox = new EditBox(font, rightX, y, rightW, 14, Component.literal("1.00"));
        chBox.setValue(chanceStr); chBox.setMaxLength(6);
        chBox.setResponder(s -> chanceStr = s);
        addRenderableWidget(chBox);

        y += 24;

        // ── NBT ───────────────────────────────────────────────────────────────
        var nbtBox = new EditBox(font, cx + 22, y, cw - 22, 14,
                Component.literal("[mod:key=\"value\"]"));
        nbtBox.setMaxLength(512);
        nbtBox.setValue(nbt);
        nbtBox.setResponder(s -> nbt = s);
        addRenderableWidget(nbtBox);

        y += 30;

        // ── Slot ID / On End toggles ──────────────────────────────────────────
        int btnGap = 8;
        // Two toggles share this row, each (248 - 8) / 2 = 120 px wide.
        int btnW = (cw - btnGap) / 2;
        
        var sid = new boolean[]{useSlotId};
        addRenderableWidget(Button.builder(
                Component.literal(sid[0] ? "[X] slot_id" : "[ ] slot_id"),
                b -> { sid[0] = !sid[0]; useSlotId = sid[0]; 
                       b.setMessage(Component.literal(sid[0] ? "[X] slot_id" : "[ ] slot_id")); }
        ).bounds(cx, y, btnW, 16).build());

        if (isCM) {
            var oe = new boolean[]{onEnd};
            addRenderableWidget(Button.builder(
                    Component.literal(oe[0] ? "[X] On End" : "[ ] On End"),
                    b -> { oe[0] = !oe[0]; onEnd = oe[0]; 
                           b.setMessage(Component.literal(oe[0] ? "[X] On End" : "[ ] On End")); }
            ).bounds(cx + btnW + btnGap, y, btnW, 16).build());
        }

        // ── OK / Cancel ───────────────────────────────────────────────────────
        int saveY = bgY + BG_H - 22;
        // OK and Cancel each sit 4 px from the panel centre.
        int centreX = bgX + BG_W / 2;
        addRenderableWidget(Button.builder(Component.literal("OK"),
                b -> confirm()).bounds(centreX - 52, saveY, 48, 14).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"),
                b -> goBack()).bounds(centreX + 4, saveY, 48, 14).build());
    }

    /**
     * An unparseable count falls back to 1 and an unparseable chance to 1.0. A parsed count of "0"
     * or "-3" is raised to 1, and a chance of "1.5" becomes 1.0. The callback runs before the
     * screen switches back.
     */
    private void confirm() {
        int count = 1;
        try { count = Integer.parseInt(countStr.strip()); } catch (NumberFormatException ignored) {}
        float chance = 1.0f;
        try {
            float raw = Float.parseFloat(chanceStr.strip());
            // Clamped to 0.0–1.0
            chance = Math.max(0f, Math.min(1f, raw));
        } catch (NumberFormatException ignored) {}
        onConfirm.accept(new Result(itemId.strip(), Math.max(1, count), chance, nbt.strip(), output, useSlotId, onEnd));
        goBack();
    }

    private void goBack() {
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);

        int bgX = bgX();
        int bgY = bgY();

        // Panel
        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, 0xFF555555);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, 0xFFDDDDDD);

        // Title
        g.drawCenteredString(font, this.title, bgX + BG_W / 2, bgY + 8, 0xFFFFFF);

        // Labels
        int cx      = bgX + 14;
        // These offsets repeat the layout from init so labels line up with the widgets; changing
        // one without the other misaligns them.
        int cw      = BG_W - 28;
        int y       = bgY + 36;
        int leftW   = 112;
        int rightGap = 12;
        int rightX  = cx + leftW + rightGap;

        g.drawString(font, "Item ID or #tag:", cx, y - 12, 0x444444, false);

        // Item/tag preview box
        renderItemPreview(g, cx, y - 2);
        
        // Validation border for non-empty input
        String trimmedId = itemId.strip();
        // The border is recomputed from itemId every frame, so it follows typing without a
        // responder; empty input gets no border.
        if (!trimmedId.isEmpty()) {
            boolean valid = isItemIdValid(trimmedId);
            int borderColor = valid ? 0xFF44BB44 : 0xFFEE3333; // green : red
            int bx = cx + 22;
            int by = y;
            int bw = cw - 22;
            int bh = 14;
            // Four one-pixel strips frame the 14 px tall box, each lying one pixel outside its
            // edge.
            g.fill(bx - 1, by - 1, bx + bw + 1, by, borderColor);
            g.fill(bx - 1, by + bh, bx + bw + 1, by + bh + 1, borderColor);
            g.fill(bx - 1, by - 1, bx, by + bh + 1, borderColor);
            g.fill(bx + bw, by - 1, bx + bw + 1, by + bh + 1, borderColor);
        }

        y += 24;
        g.drawString(font, "Count:",         cx,    y - 8, 0x444444, false);
        g.drawString(font, "Chance (0-1):",     rightX, y - 8, 0x444444, false);

        y += 24;
        g.drawString(font, "NBT:", cx, y + 3, 0x444444, false);

        y += 30; // skip buttons row
        
        // Each description sits 18 px below the toggle row, under its own toggle.
        int descY = y + 18;
        int descColor = 0x666666;
        int btnGap = 8;
        int btnW = (cw - btnGap) / 2;

        g.drawString(font, "Items have to be in", cx, descY, descColor, false);
        g.drawString(font, "this specific slot", cx, descY + 9, descColor, false);

        if (isCM) {
            int onEndX = cx + btnW + btnGap;
            g.drawString(font, "Item will be consumed", onEndX, descY, descColor, false);
            g.drawString(font, "at the end of the recipe", onEndX, descY + 9, descColor, false);
            g.drawString(font, "like the vanilla furnace", onEndX, descY + 18, descColor, false);
        }

        // Widgets draw after the panel and text so they stay on top.
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int mods) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { goBack(); return true; }
        return super.keyPressed(keyCode, scanCode, mods);
    }

    /**
     * Draws an 18×18 slot with a dark top and left, a white bottom and right, and the item inset
     * by one pixel. A #tag shows its current cycled member, or a "#" glyph when the tag is unknown
     * or empty. A plain id shows its item only if it parses and names a registered item other than
     * air; otherwise the slot stays blank.
     */
    private void renderItemPreview(GuiGraphics g, int x, int y) {
        // Draw background border (18x18 frame)
        g.fill(x, y, x + 18, y + 1, 0xFF555555); // top
        g.fill(x, y, x + 1, y + 18, 0xFF555555); // left
        g.fill(x, y + 17, x + 18, y + 18, 0xFFFFFFFF); // bottom
        g.fill(x + 17, y, x + 18, y + 18, 0xFFFFFFFF); // right
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B); // inner face (slot interior)
        
        String id = itemId.strip();
        if (id.startsWith("#")) {
            // Tag cycling
            ItemStack cycled = getCycledTagItem(id);
            if (cycled != null && !cycled.isEmpty()) {
                g.renderItem(cycled, x + 1, y + 1);
            } else {
                g.drawString(font, "#", x + 4, y + 5, 0xFFFFFF, false);
            }
        } else if (!id.isEmpty()) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null) {
                Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(loc);
                if (opt.isPresent() && opt.get() != Items.AIR) {
                    g.renderItem(new ItemStack(opt.get()), x + 1, y + 1);
                }
            }
        }
    }

    /**
     * A tag is valid only if it exists in the item registry and has at least one member. A plain
     * id must parse and name a registered item other than air. Malformed text yields false,
     * because tryParse returns null instead of throwing.
     */
    private boolean isItemIdValid(String id) {
        if (id.startsWith("#")) {
            String raw = id.substring(1);
            ResourceLocation tagId = ResourceLocation.tryParse(raw);
            if (tagId == null) return false;
            TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
            Optional<HolderSet.Named<Item>> tagOpt = BuiltInRegistries.ITEM.getTag(tagKey);
            return tagOpt.isPresent() && tagOpt.get().stream().findFirst().isPresent();
        } else {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc == null) return false;
            Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(loc);
            return opt.isPresent() && opt.get() != Items.AIR;
        }
    }

    @Nullable
    private ItemStack getCycledTagItem(String tagStr) {
        // The leading # is optional here, so "#minecraft:logs" and "minecraft:logs" name the same
        // tag.
        String raw = tagStr.startsWith("#") ? tagStr.substring(1) : tagStr;
        ResourceLocation tagId = ResourceLocation.tryParse(raw);
        if (tagId == null) return null;
        TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
        Optional<HolderSet.Named<Item>> tagOpt = BuiltInRegistries.ITEM.getTag(tagKey);
        if (tagOpt.isEmpty()) return null;

        List<? extends Holder<Item>> holders = tagOpt.get().stream().toList();
        if (holders.isEmpty()) return null;
        // The member is picked by wall-clock seconds modulo the tag size, so the preview advances
        // one entry per second and wraps; with 3 members at second 10, index 1 is shown.
        int idx = (int)((System.currentTimeMillis() / 1000L) % holders.size());
        return new ItemStack(holders.get(idx).value());
    }

    /**
     * Panel origin centred on the screen, shared by init and render so widgets and drawing agree.
     */
    private int bgX() { return (this.width  - BG_W) / 2; }
    private int bgY() { return (this.height - BG_H) / 2; }
}
