/*
 * A modal screen for setting an input and an output energy amount, each with an FE or FE/t unit
 * toggle and two rows of +/- step buttons. The amounts are kept as raw strings while editing and
 * are parsed to ints only in confirm, so partial or invalid text survives a rebuild of the
 * widgets. The step buttons rewrite the text box, and the box's responder copies the text back
 * into inputStr or outputStr. OK passes a Result to onConfirm and reopens the previous screen;
 * Cancel and Escape only reopen it.
 */
package com.valnoro.kjsigrm.screen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EnergyModalScreen extends Screen {

    public record Result(int inputEnergy, boolean inputPerTick, int outputEnergy, boolean outputPerTick) {}

    private static final int BG_W = 260;
    private static final int BG_H = 165;
    /**
     * The step sizes give four buttons per row; this array sets both the button count and their
     * labels.
     */
    private static final int[] STEPS = {10, 100, 1000, 10000};

    private final Screen previousScreen;
    private final Consumer<Result> onConfirm;

    /**
     * Raw text of each amount box. Each is seeded from the constructor's int, and each is parsed
     * only when the user confirms.
     */
    private String  inputStr;
    private boolean inputPt;
    private String  outputStr;
    private boolean outputPt;

    // Editboxes stored as fields so render() can position the left labels next to them
    private EditBox inputBox  = null;
    private EditBox outputBox = null;

    public EnergyModalScreen(Screen previousScreen,
            int inputEnergy, boolean inputPerTick,
            int outputEnergy, boolean outputPerTick,
            Consumer<Result> onConfirm) {
        super(Component.literal("Set Energy"));
        this.previousScreen = previousScreen;
        this.onConfirm      = onConfirm;
        this.inputStr       = String.valueOf(inputEnergy);
        this.inputPt        = inputPerTick;
        this.outputStr      = String.valueOf(outputEnergy);
        this.outputPt       = outputPerTick;
    }

    @Override
    protected void init() {
        // The old boxes are cleared before new ones are made each time init runs, so render never
        // labels a box from an earlier layout.
        inputBox  = null;
        outputBox = null;
        int bgX = bgX(), bgY = bgY();
        int cx = bgX + 14;
        int y  = bgY + 22;

        // ── Input row ─────────────────────────────────────────────────────────
        // Editbox starts at cx+50 so the "Input:" label (at cx) fits in the gap.
        inputBox = new EditBox(font, cx + 50, y, 90, 14, Component.literal("0"));
        inputBox.setValue(inputStr);
        // Twelve characters bound the length of an amount's text.
        inputBox.setMaxLength(12);
        // This responder keeps inputStr equal to the box text, including changes made by setValue
        // from the step buttons.
        inputBox.setResponder(s -> inputStr = s);
        addRenderableWidget(inputBox);
        boolean[] inPt = {inputPt};
        addRenderableWidget(Button.builder(
            Component.literal(inPt[0] ? "FE/t" : "FE"),
            b -> { inPt[0] = !inPt[0]; inputPt = inPt[0];
                   b.setMessage(Component.literal(inPt[0] ? "FE/t" : "FE")); })
            .bounds(cx + 146, y, 46, 14).build());
        // The step rows take up y to y + 26 (two 12 px rows, 14 px apart), so the next section's
        // 32 px advance leaves a 6 px gap.
        y += 18;
        // These step buttons adjust inputBox only.
        addIncrementRow(cx, y, inputBox);

        // ── Output row ────────────────────────────────────────────────────────
        y += 32;
        outputBox = new EditBox(font, cx + 50, y, 90, 14, Component.literal("0"));
        outputBox.setValue(outputStr);
        outputBox.setMaxLength(12);
        outputBox.setResponder(s -> outputStr = s);
        addRenderableWidget(outputBox);
        boolean[] outPt = {outputPt};
        addRenderableWidget(Button.builder(
            Component.literal(outPt[0] ? "FE/t" : "FE"),
            b -> { outPt[0] = !outPt[0]; outputPt = outPt[0];
                   b.setMessage(Component.literal(outPt[0] ? "FE/t" : "FE")); })
            .bounds(cx + 146, y, 46, 14).build());
        y += 18;
        // These step buttons adjust outputBox only.
        addIncrementRow(cx, y, outputBox);

        // ── OK / Cancel ───────────────────────────────────────────────────────
        int saveY = bgY + BG_H - 22;
        addRenderableWidget(Button.builder(Component.literal("OK"), b -> confirm())
            .bounds(bgX + BG_W / 2 - 52, saveY, 48, 14).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> goBack())
            .bounds(bgX + BG_W / 2 + 4, saveY, 48, 14).build());
    }

    private void addIncrementRow(int x, int y, EditBox target) {
        // The content width is 260 - 28 = 232, so each button is (232 - 12) / 4 = 55 px wide. Four
        // of them plus three 4 px gaps fill exactly 232 px.
        int cw  = BG_W - 28;
        int bw  = (cw - 12) / 4;
        int gap = 4;

        for (int i = 0; i < STEPS.length; i++) {
            final int step = STEPS[i];
            addRenderableWidget(Button.builder(
                Component.literal("+" + fmtStep(step)), b -> adjustValue(target, step))
                .bounds(x + i * (bw + gap), y, bw, 12).build());
        }
        for (int i = 0; i < STEPS.length; i++) {
            final int step = STEPS[i];
            addRenderableWidget(Button.builder(
                Component.literal("-" + fmtStep(step)), b -> adjustValue(target, -step))
                .bounds(x + i * (bw + gap), y + 14, bw, 12).build());
        }
    }

    private static void adjustValue(EditBox box, int delta) {
        // Text that does not parse is treated as 0, so pressing +100 on an empty box gives "100".
        int cur = 0;
        try { cur = Integer.parseInt(box.getValue().strip()); } catch (NumberFormatException ignored) {}
        // The result never drops below zero; "50" with -100 becomes "0".
        box.setValue(String.valueOf(Math.max(0, cur + delta)));
    }

    /**
     * Shortens a step for its button label: 10 gives "10", 1000 gives "1K" and 10000 gives "10K".
     */
    private static String fmtStep(int v) {
        if (v >= 10000) return "10K";
        if (v >= 1000)  return (v / 1000) + "K";
        return String.valueOf(v);
    }

    private void confirm() {
        // An amount that does not parse is sent as 0. Typed values are not clamped here, so a
        // typed negative number passes through.
        int inAmt = 0, outAmt = 0;
        try { inAmt  = Integer.parseInt(inputStr.strip());  } catch (NumberFormatException ignored) {}
        try { outAmt = Integer.parseInt(outputStr.strip()); } catch (NumberFormatException ignored) {}
        onConfirm.accept(new Result(inAmt, inputPt, outAmt, outputPt));
        goBack();
    }

    private void goBack() {
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        int bgX = bgX(), bgY = bgY();
        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, 0xFF555555);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, 0xFFDDDDDD);
        g.drawCenteredString(font, title, bgX + BG_W / 2, bgY + 5, 0x333333);

        int cx = bgX + 14;
        // Left labels drawn at the same Y as their editboxes
        if (inputBox  != null) g.drawString(font, "Input:",  cx, inputBox.getY()  + 3, 0x444444, false);
        if (outputBox != null) g.drawString(font, "Output:", cx, outputBox.getY() + 3, 0x444444, false);

        // The widgets are drawn after the panel so they appear on top of it.
        for (var renderable : renderables)
            renderable.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes back without calling onConfirm, the same as Cancel.
        if (keyCode == InputConstants.KEY_ESCAPE) { goBack(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * The panel is centred; a 240 px tall screen gives (240 - 165) / 2 = 37.
     */
    private int bgX() { return (this.width  - BG_W) / 2; }
    private int bgY() { return (this.height - BG_H) / 2; }
}
