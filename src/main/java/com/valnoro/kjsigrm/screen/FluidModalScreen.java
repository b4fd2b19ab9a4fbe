/*
 * Builds a centred modal for setting one fluid, chemical or source slot: an optional ID field with
 * a live preview, an amount field with step buttons and a unit / per-tick toggle, a chance field,
 * and Input/Output and slot_id toggles. Each widget's responder or click handler writes straight
 * into the screen's String and boolean fields, so those fields hold the state and init can rebuild
 * the widgets from them at any time. render repeats init's layout arithmetic to place labels, the
 * preview slot and the ID border beside the widgets, so the two must change together. OK parses
 * the fields into a Result, passes it to onConfirm and returns to the previous screen, while
 * Cancel and Escape return without the callback.
 */
package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.recipe.RecipeData;

import fr.frinn.custommachinery.client.render.FluidRenderer;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.lwjgl.glfw.GLFW;

/**
 * 流体槽参数编辑弹窗（添加 / 编辑共用）。
 *
 * <p>按 type 区分：</p>
 * <ul>
 *   <li>fluid：ID 输入框左侧有 18px 预览槽，ID 框按注册表校验结果画绿 / 红边框。</li>
 *   <li>chemical：ID 输入框与预览槽，不做边框校验。</li>
 *   <li>source：无 ID 输入（只有数量）。</li>
 * </ul>
 */
public class FluidModalScreen extends Screen {

    /**
     * Values handed to onConfirm: chance is already clamped to 0..1 and fluidId is stripped. For
     * the source type no ID box is built, so fluidId is whatever the constructor seeded.
     */
    public record Result(String fluidId, int amount, boolean output, float chance, boolean perTick, boolean useSlotId) {}

    private static final int BG_W = 240;
    private static final int BG_H = 185;

    /**
     * Step sizes for the +/- rows; each row splits its width evenly among these four entries, so
     * adding one narrows every button.
     */
    private static final int[] STEPS = {10, 100, 1000, 10000};

    private final Screen previousScreen;
    private final String type;
    private final Consumer<Result> onConfirm;

    private String fluidId;
    private String amountStr;
    private String chanceStr;
    private boolean output;
    private boolean perTick;
    private boolean useSlotId;

    private EditBox amtBox;

    /**
     * Chance and useSlotId always come from the caller, and output starts at defaultOutput. Only
     * when existing has a positive amount or a non-blank ID do its ID, amount, output and per-tick
     * flag replace the defaults of an empty ID, 1000 and not per tick.
     */
    public FluidModalScreen(Screen previousScreen, String type,
                            RecipeData.FluidEntry existing, float existingChance,
                            boolean existingUseSlotId,
                            boolean defaultOutput,
                            Consumer<Result> onConfirm) {
        super(Component.literal(titleFor(type)));
        this.fluidId = "";
        this.amountStr = "1000";
        this.chanceStr = "1.00";
        this.output = false;
        this.perTick = false;
        this.useSlotId = false;
        this.previousScreen = previousScreen;
        this.type = type;
        this.onConfirm = onConfirm;
        this.output = defaultOutput;
        // Locale.ROOT keeps the decimal point a dot, which Float.parseFloat in confirm needs to
        // read the value back; 0.5 becomes "0.50".
        this.chanceStr = String.format(Locale.ROOT, "%.2f", existingChance);
        this.useSlotId = existingUseSlotId;
        if (existing != null && (existing.amount() > 0 || !existing.fluidId().isBlank())) {
            this.fluidId = existing.fluidId();
            this.amountStr = String.valueOf(existing.amount());
            this.output = existing.output();
            this.perTick = existing.perTick();
        }
    }

    private static String titleFor(String t) {
        return switch (t) {
            case "chemical" -> "Set Chemical";
            case "source" -> "Set Source";
            default -> "Set Fluid";
        };
    }

    @Override
    protected void init() {
        int bgX = bgX();
        int bgY = bgY();
        int cx = bgX + 14;
        int cw = BG_W - 28;     // 212
        // halfW is (212 - 8) / 2 = 102, so two half-width buttons and an 8 px gap fill the content
        // width exactly.
        int halfW = (cw - 8) / 2;

        int y = bgY + 30;

        // ── ID 输入框，左侧留 18px 预览槽位；source 无 ──
        if (!"source".equals(type)) {
            EditBox idBox = new EditBox(font, cx + 22, y, cw - 22, 14,
                    Component.literal("chemical".equals(type) ? "mekanism:hydrogen" : "minecraft:water"));
            idBox.setMaxLength(512);
            // Seeding from the field rather than a fixed default keeps typed text when init runs
            // again, for example after the window is resized.
            idBox.setValue(fluidId);
            idBox.setResponder(s -> fluidId = s);
            addRenderableWidget(idBox);
            y += 24;
        }

        // ── Amount（"Amount:" 标签在 render 里）──
        amtBox = new EditBox(font, cx, y, 70, 14, Component.literal("Amount"));
        amtBox.setValue(amountStr);
        amtBox.setMaxLength(10);
        amtBox.setResponder(s -> amountStr = s);
        addRenderableWidget(amtBox);

        // The one-element array gives the click lambda a mutable flag to flip; the field is
        // updated alongside so confirm sees the new value and a rebuild starts from it.
        final boolean[] pt = {perTick};
        addRenderableWidget(Button.builder(Component.literal(unitLabel(type, perTick)), b -> {
            pt[0] = !pt[0];
            perTick = pt[0];
            b.setMessage(Component.literal(unitLabel(type, pt[0])));
        }).bounds(cx + 74, y, 44, 14).build());

        // chance（"Chance (0-1):" 标签在 render 里）
        int chX = cx + 124;
        // The chance box takes the rest of the row, 212 - 124 = 88 px, starting 6 px after the 44
        // px unit button that ends at cx + 118.
        int chW = cw - 124;
        EditBox chanceBox = new EditBox(font, chX, y, chW, 14, Component.literal("1.00"));
        chanceBox.setValue(chanceStr);
        chanceBox.setMaxLength(6);
        chanceBox.setResponder(s -> chanceStr = s);
        addRenderableWidget(chanceBox);
        y += 18;

        // 加 / 减步进按钮各一行（按钮 12 高）
        addHalfIncrementRow(cx, cw, y, true);
        y += 14;
        addHalfIncrementRow(cx, cw, y, false);
        // render's y += 58 equals 18 + 14 + 26 here, so changing these steps means changing that
        // one too.
        y += 26;

        // Input/Output 切换按钮：同排左半
        final boolean[] out = {output};
        addRenderableWidget(Button.builder(Component.literal(out[0] ? "Output" : "Input"), b -> {
            out[0] = !out[0];
            output = out[0];
            b.setMessage(Component.literal(out[0] ? "Output" : "Input"));
        }).bounds(cx, y, halfW, 16).build());

        // useSlotId 开关按钮：Input/Output 右边
        final boolean[] slot = {useSlotId};
        addRenderableWidget(Button.builder(Component.literal(slot[0] ? "[X] slot_id" : "[ ] slot_id"), b -> {
            slot[0] = !slot[0];
            useSlotId = slot[0];
            b.setMessage(Component.literal(slot[0] ? "[X] slot_id" : "[ ] slot_id"));
        }).bounds(cx + halfW + 8, y, halfW, 16).build());

        // OK and Cancel are each 48 px wide with an 8 px gap, so together they span from the panel
        // midpoint minus 52 to the midpoint plus 52.
        int saveY = bgY + BG_H - 22;
        addRenderableWidget(Button.builder(Component.literal("OK"), b -> confirm())
                .bounds(bgX + BG_W / 2 - 52, saveY, 48, 14).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> goBack())
                .bounds(bgX + BG_W / 2 + 4, saveY, 48, 14).build());
    }

    /** 一行 4 个步进按钮（加或减） */
    private void addHalfIncrementRow(int cx, int cw, int y, boolean plus) {
        // With cw at 212, bw is 50, and four buttons plus three 4 px gaps cover 4 * 50 + 3 * 4 =
        // 212 px, the same width as the fields above.
        int bw = (cw - 12) / 4;
        int gap = 4;
        for (int i = 0; i < STEPS.length; i++) {
            final int step = STEPS[i];
            String lbl = (plus ? "+" : "-") + fmtStep(step);
            addRenderableWidget(Button.builder(Component.literal(lbl), b -> adjustValue(plus ? step : -step))
                    .bounds(cx + i * (bw + gap), y, bw, 12).build());
        }
    }

    /** 调整数量输入框的值（不低于 0） */
    private void adjustValue(int delta) {
        // An empty or non-numeric amount counts as 0, so +100 on "abc" gives "100"; results below
        // 0 are clamped, so -1K on 300 gives "0". setValue fires the box's responder, which keeps
        // amountStr in step.
        int cur = 0;
        try { cur = Integer.parseInt(amtBox.getValue().strip()); } catch (NumberFormatException ignored) { }
        amtBox.setValue(String.valueOf(Math.max(0, cur + delta)));
    }

    /**
     * 10 and 100 print as they are, 1000 prints "1K", and anything from 10000 up prints "10K".
     */
    private static String fmtStep(int v) {
        if (v >= 10000) return "10K";
        if (v >= 1000) return (v / 1000) + "K";
        return String.valueOf(v);
    }

    /**
     * The source type has no mB unit, so its toggle reads total or /t, while other types read mB
     * or mB/t.
     */
    private static String unitLabel(String type, boolean perTick) {
        if ("source".equals(type)) return perTick ? "/t" : "total";
        return perTick ? "mB/t" : "mB";
    }

    /**
     * Unlike adjustValue, an unparseable amount falls back to 1000 rather than 0. A bad chance
     * falls back to 1.0, and any parsed chance is clamped, so "1.5" becomes 1.0 and "-0.2" becomes
     * 0.0.
     */
    private void confirm() {
        int amt = 1000;
        try { amt = Integer.parseInt(amountStr.strip()); } catch (NumberFormatException ignored) { }
        float chance = 1.0f;
        try { chance = Float.parseFloat(chanceStr.strip()); } catch (NumberFormatException ignored) { }
        chance = Math.max(0.0f, Math.min(1.0f, chance));

        onConfirm.accept(new Result(fluidId.strip(), amt, output, chance, perTick, useSlotId));
        goBack();
    }

    private void goBack() {
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);

        int bgX = bgX();
        int bgY = bgY();

        // Filling the whole panel dark and then the area inset by 1 px light leaves a 1 px dark
        // border.
        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, 0xFF555555);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, 0xFFDDDDDD);
        g.drawCenteredString(font, titleFor(type), bgX + BG_W / 2, bgY + 8, 0xFFFFFF);

        int cx = bgX + 14;
        int cw = BG_W - 28;     // 212
        int halfW = (cw - 8) / 2;

        // ID 框左侧是流体预览槽（fluid/chemical）或无（source）
        int slotX = cx;
        // The 18 px slot starts 2 px above the 14 px ID box at bgY + 30, so the box sits
        // vertically centred beside it.
        int slotY = bgY + 28;
        int chX = cx + 124;
        int y = bgY + 30;

        if (!"source".equals(type)) {
            // Fluid ID 标签
            g.drawString(font, "chemical".equals(type) ? "Chemical ID:" : "Fluid ID:",
                    cx, y - 10, 0x444444, false);

            // 18px 流体预览槽
            renderFluidPreview(g, slotX, slotY);

            // fluid 专属：按 registry 实际匹配给边框上色（绿⇔合法，红⇔未注册）。
            // 空输入时不画（避免一拿到就显示警告）
            if (!"chemical".equals(type)) {
                // The registry is queried every frame from the current text, so the border colour
                // follows each keystroke.
                String trimmedFid = fluidId.strip();
                if (!trimmedFid.isEmpty()) {
                    int bc = isFluidIdValid(trimmedFid) ? 0xFF44BB44 : 0xFFEE3333;
                    int bx = cx + 22, by = y, bw = cw - 22, bh = 14;
                    // The four fills draw a 1 px frame just outside the rectangle init gave idBox:
                    // x cx + 22, width cw - 22, height 14.
                    g.fill(bx - 1, by - 1, bx + bw + 1, by,     bc); // top
                    g.fill(bx - 1, by + bh, bx + bw + 1, by + bh + 1, bc); // bottom
                    g.fill(bx - 1, by - 1, bx,           by + bh + 1, bc); // left
                    g.fill(bx + bw, by - 1, bx + bw + 1, by + bh + 1, bc); // right
                }
            }
            y += 24;
        }

        // 为每个 EditBox 单独给一个标签，上方对齐
        g.drawString(font, "Amount:", cx, y - 8, 0x444444, false);
        // chX matches the chance box's x from init, so this label sits above that box.
        g.drawString(font, "Chance (0-1):", chX, y - 8, 0x444444, false);

        // 58 is init's 18 + 14 + 26, which puts y on the Input/Output and slot_id row.
        y += 58;    // 数量行 + 两行步进按钮

        // slot_id 按钮下方的说明
        int descY = y + 18;
        // descY is 18 px below that row, just under the 16 px slot_id button, and the x matches
        // that button's left edge.
        int descColor = 0x666666;
        g.drawString(font, "Fluid have to be in ", cx + halfW + 8, descY, descColor, false);
        g.drawString(font, "this specific slot",  cx + halfW + 8, descY + 9, descColor, false);

        // Widgets are drawn after the panel fills so they appear on top of it.
        for (Renderable w : renderables) w.render(g, mouseX, mouseY, partial);
    }

    /**
     * Returning false keeps a single-player game running while the modal is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape leaves without calling onConfirm.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { goBack(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * 流体预览：把 fluidId 解析成 FluidStack 交给 {@link FluidRenderer} 画在槽内 16x16 区域。
     * 解析失败 / 空时只画槽位边框与背景，不影响其他功能。
     */
    private void renderFluidPreview(GuiGraphics g, int x, int y) {
        // 1px 边框（18x18 总尺寸）
        g.fill(x,         y,         x + 18, y + 1,  0xFF555555); // top
        // Dark top and left edges with white bottom and right edges give the slot a sunken look;
        // the grey inner fill covers the 16 px area the fluid is drawn into.
        g.fill(x,         y,         x + 1,  y + 18, 0xFF555555); // left
        g.fill(x,         y + 17,    x + 18, y + 18, 0xFFFFFFFF); // bottom
        g.fill(x + 17,    y,         x + 18, y + 18, 0xFFFFFFFF); // right
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);         // 内背景灰

        String id = fluidId.strip();
        // Empty, unparseable, unregistered and empty-fluid IDs return early, leaving only the grey
        // slot.
        if (id.isEmpty()) return;
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null) return;
        Optional<Fluid> optF = BuiltInRegistries.FLUID.getOptional(loc);
        if (optF.isEmpty() || optF.get() == Fluids.EMPTY) return;

        // 1000 mB，按容量 1000 绘制（满槽）
        FluidStack stack = new FluidStack(optF.get(), 1000);
        // Amount and capacity are both 1000, so the preview always shows a full slot whatever the
        // amount field holds.
        FluidRenderer.renderFluid(g.pose(), x + 1, y + 1, 16, 16, stack, 1000);
    }

    /**
     * ID 是否对应已注册的（非空）流体。
     */
    private boolean isFluidIdValid(String id) {
        // Same lookup as the preview: text that does not parse as a resource location, is not in
        // the fluid registry, or names the empty fluid counts as invalid.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null) return false;
        Optional<Fluid> f = BuiltInRegistries.FLUID.getOptional(loc);
        return f.isPresent() && f.get() != Fluids.EMPTY;
    }

    /**
     * Centres the panel; in a 427 px wide window bgX is (427 - 240) / 2 = 93.
     */
    private int bgX() { return (width - BG_W) / 2; }
    private int bgY() { return (height - BG_H) / 2; }
}
