/*
 * Builds a centred modal for heat settings: a required and a produced heat amount, each with a J
 * or J/t toggle, plus an optional temperature requirement chosen by cycling a method button.
 * Responders and click handlers write into the screen's fields, which hold all the state. Cycling
 * the method calls rebuildWidgets, which reruns init, so the range box and unit button appear or
 * disappear according to the fields' current values. render only draws labels beside the widget
 * references init left non-null. OK parses the numbers into a Result for onConfirm and returns to
 * the previous screen, while Cancel and Escape return without the callback.
 */
package com.valnoro.kjsigrm.screen;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * 热量需求配置弹窗：requireHeat + produceHeat + temperature requirement。
 *
 * <p>确认时通过 onConfirm 回调交出结果，然后回到 previousScreen。</p>
 */
public class HeatModalScreen extends Screen {

    /**
     * tempMethod is "" when no temperature requirement is chosen. tempUnit is always included,
     * although the screen only offers it for requireTemp.
     */
    public record Result(double requireHeat, boolean requireHeatPerTick,
                         double produceHeat, boolean produceHeatPerTick,
                         String tempMethod, String tempRange, String tempUnit) {}

    private static final int BG_W = 300;
    private static final int BG_H = 200;

    // ── temperature method cycle values ──
    private static final String[] TEMP_METHODS = {
            "", "requireTemp", "requireTempKelvin", "requireTempCelsius",
            "requireTempFahrenheit", "requireTempRankine", "requireTempAmbient"
    };

    // ── temperature unit cycle values ──
    private static final String[] TEMP_UNITS = {"KELVIN", "CELSIUS", "FAHRENHEIT", "RANKINE", "AMBIENT"};

    // ── state ──
    private final Screen previousScreen;
    private final Consumer<Result> onConfirm;

    /**
     * Heat amounts stay as raw text until confirm parses them, so a rebuild puts back exactly what
     * was typed.
     */
    private String reqHeatStr;
    private boolean reqHeatPt;
    private String prodHeatStr;
    private boolean prodHeatPt;
    private String tempMethod;   // cycle: "", "requireTemp", "requireTempKelvin", ...
    private String tempRange;    // e.g., "(300, 500)"
    private String tempUnit;     // only for method="requireTemp"

    // ── widget refs ──
    private EditBox reqBox = null;
    private EditBox prodBox = null;
    private EditBox rangeBox = null;

    /**
     * A null method or range becomes empty, and a null unit becomes KELVIN. Heat values go through
     * fmtDbl, so whole numbers show without a trailing .0.
     */
    public HeatModalScreen(Screen previousScreen,
                           double requireHeat, boolean requireHeatPerTick,
                           double produceHeat, boolean produceHeatPerTick,
                           String tempMethod, String tempRange, String tempUnit,
                           Consumer<Result> onConfirm) {
        super(Component.literal("Set Heat"));
        this.previousScreen = previousScreen;
        this.onConfirm = onConfirm;
        this.reqHeatStr = fmtDbl(requireHeat);
        this.reqHeatPt = requireHeatPerTick;
        this.prodHeatStr = fmtDbl(produceHeat);
        this.prodHeatPt = produceHeatPerTick;
        this.tempMethod = tempMethod != null ? tempMethod : "";
        this.tempRange = tempRange != null ? tempRange : "";
        this.tempUnit = tempUnit != null ? tempUnit : "KELVIN";
    }

    // ─────────────────────────────────────────────────────────────────────
    // 初始化
    // ─────────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // The references are cleared first because init reruns on every method change. If the
        // method is now off, rangeBox must be null so render stops drawing the Range: label for a
        // box that no longer exists.
        rangeBox = null;
        prodBox = null;
        reqBox = null;

        int bgX = bgX(), bgY = bgY();
        int cx = bgX + 14;
        int y = bgY + 22;
        // fw is 272, the panel width less 14 px of padding on each side.
        int fw = BG_W - 28;

        // ── requireHeat row ──
        reqBox = new EditBox(font, cx + 70, y, 130, 14, Component.empty());
        reqBox.setHint(Component.literal("0"));
        reqBox.setValue(reqHeatStr);
        reqBox.setMaxLength(16);
        reqBox.setResponder(s -> reqHeatStr = s);
        addRenderableWidget(reqBox);

        // The array is seeded from the field on each init, so a rebuild keeps the toggle state;
        // the lambda flips it and mirrors it into the field that confirm reads.
        final boolean[] rPt = {reqHeatPt};
        addRenderableWidget(Button.builder(Component.literal(rPt[0] ? "J/t" : "J"), b -> {
            rPt[0] = !rPt[0];
            reqHeatPt = rPt[0];
            b.setMessage(Component.literal(rPt[0] ? "J/t" : "J"));
        }).bounds(cx + 204, y, 40, 14).build());
        y += 20;

        // ── produceHeat row ──
        prodBox = new EditBox(font, cx + 70, y, 130, 14, Component.empty());
        prodBox.setHint(Component.literal("0"));
        prodBox.setValue(prodHeatStr);
        prodBox.setMaxLength(16);
        prodBox.setResponder(s -> prodHeatStr = s);
        addRenderableWidget(prodBox);

        final boolean[] pPt = {prodHeatPt};
        addRenderableWidget(Button.builder(Component.literal(pPt[0] ? "J/t" : "J"), b -> {
            pPt[0] = !pPt[0];
            prodHeatPt = pPt[0];
            b.setMessage(Component.literal(pPt[0] ? "J/t" : "J"));
        }).bounds(cx + 204, y, 40, 14).build());
        y += 26;

        // ── temperature method cycle button ──
        addRenderableWidget(Button.builder(Component.literal(tempMethodLabel(tempMethod)), b -> {
            // Typed text survives this rebuild because every box's responder has already copied it
            // into a field that init reads back.
            tempMethod = nextTempMethod(tempMethod);
            b.setMessage(Component.literal(tempMethodLabel(tempMethod)));
            // rebuild since range editbox may toggle visibility
            rebuildWidgets();
        }).bounds(cx, y, fw, 14).build());
        y += 18;

        // ── temp range (label drawn in render) ──
        if (!tempMethod.isEmpty()) {
            // For requireTemp the box is fw - 90 = 182 px, ending at cx + 232 with 2 px to spare
            // before the 38 px unit button at cx + 234. Other methods get the full fw - 50 = 222
            // px to the content edge.
            rangeBox = new EditBox(font, cx + 50, y,
                    tempMethod.equals("requireTemp") ? fw - 90 : fw - 50, 14, Component.empty());
            rangeBox.setHint(Component.literal("e.g. (300, 500)"));
            rangeBox.setMaxLength(40);
            rangeBox.setValue(tempRange);
            rangeBox.setResponder(s -> tempRange = s);
            addRenderableWidget(rangeBox);

            // unit cycle (only for requireTemp with range)
            if (tempMethod.equals("requireTemp")) {
                // The unit button only changes tempUnit and its own label, so no rebuild is
                // needed.
                addRenderableWidget(Button.builder(Component.literal(tempUnit), b -> {
                    tempUnit = nextTempUnit(tempUnit);
                    b.setMessage(Component.literal(tempUnit));
                }).bounds(cx + fw - 38, y, 38, 14).build());
            }
        }

        // ── OK / Cancel ──
        int saveY = bgY + BG_H - 22;
        addRenderableWidget(Button.builder(Component.literal("OK"), b -> confirm())
                .bounds(bgX + BG_W / 2 - 52, saveY, 48, 14).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> goBack())
                .bounds(bgX + BG_W / 2 + 4, saveY, 48, 14).build());
    }

    // ─────────────────────────────────────────────────────────────────────
    // 操作
    // ─────────────────────────────────────────────────────────────────────

    private void confirm() {
        // Blank or unparseable heat text becomes 0. The range text goes through as typed, only
        // stripped, and an off method goes through as "".
        double req = 0, prod = 0;
        try { req = Double.parseDouble(reqHeatStr.strip()); } catch (NumberFormatException ignored) {}
        try { prod = Double.parseDouble(prodHeatStr.strip()); } catch (NumberFormatException ignored) {}
        onConfirm.accept(new Result(req, reqHeatPt, prod, prodHeatPt, tempMethod, tempRange.strip(), tempUnit));
        goBack();
    }

    private void goBack() {
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }

    // ─────────────────────────────────────────────────────────────────────
    // 渲染
    // ─────────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);

        int bgX = bgX(), bgY = bgY();

        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, 0xFF555555);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, 0xFFDDDDDD);

        g.drawCenteredString(font, title, bgX + BG_W / 2, bgY + 5, 0x333333);

        int cx = bgX + 14;

        // ── "Require:" label ──
        if (reqBox != null) {
            // Each label follows its box's current y, 3 px down so the text sits within the 14 px
            // box height, and is skipped when init did not build that box.
            g.drawString(font, "Require:", cx, reqBox.getY() + 3, 0x444444, false);
        }

        // ── "Produce:" label ──
        if (prodBox != null) {
            g.drawString(font, "Produce:", cx, prodBox.getY() + 3, 0x444444, false);
        }

        // ── "Range:" label ──
        if (rangeBox != null) {
            g.drawString(font, "Range:", cx, rangeBox.getY() + 3, 0x444444, false);
        }

        // Widgets are drawn last so they sit on top of the panel.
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

    // ─────────────────────────────────────────────────────────────────────
    // 辅助方法
    // ─────────────────────────────────────────────────────────────────────

    private static String tempMethodLabel(String method) {
        // Unknown methods are shown by their raw name; only the empty method gets different
        // wording, and requireTemp also notes that it carries a unit.
        return switch (method) {
            case "" -> "Temp: OFF";
            case "requireTemp" -> "requireTemp (+ unit)";
            case "requireTempKelvin" -> "requireTempKelvin";
            case "requireTempCelsius" -> "requireTempCelsius";
            case "requireTempFahrenheit" -> "requireTempFahrenheit";
            case "requireTempRankine" -> "requireTempRankine";
            case "requireTempAmbient" -> "requireTempAmbient";
            default -> method;
        };
    }

    private static String nextTempMethod(String cur) {
        // unknown value falls back to the first entry
        int idx = -1;
        for (int i = 0; i < TEMP_METHODS.length; i++) {
            if (TEMP_METHODS[i].equals(cur)) { idx = i; break; }
        }
        // The modulo wraps the last entry back to the start: from requireTempAmbient at index 6,
        // (6 + 1) % 7 = 0 selects "", which turns the requirement off.
        return TEMP_METHODS[(idx + 1) % TEMP_METHODS.length];
    }

    private static String nextTempUnit(String cur) {
        // unknown value falls back to the first entry
        int idx = -1;
        for (int i = 0; i < TEMP_UNITS.length; i++) {
            if (TEMP_UNITS[i].equals(cur)) { idx = i; break; }
        }
        // Same wrap as the method cycle: AMBIENT at index 4 gives (4 + 1) % 5 = 0, which returns
        // to KELVIN.
        return TEMP_UNITS[(idx + 1) % TEMP_UNITS.length];
    }

    private static String fmtDbl(double v) {
        // Zero, including -0.0, prints as "0", and whole values drop the fraction, so 250.0 prints
        // "250". Other values use Double's text form, so 2.5 stays "2.5".
        return v == 0 ? "0" : (v == (long) v ? String.valueOf((long) v) : String.valueOf(v));
    }

    /**
     * Centres the 300 by 200 panel in the current window size.
     */
    private int bgX() { return (width - BG_W) / 2; }
    private int bgY() { return (height - BG_H) / 2; }
}
