/*
 * A modal screen for editing rotational power settings. On the input side it holds a required
 * flag, a speed, a stress impact and a scaling or fixed mode; on the output side it holds a
 * produce flag, a speed and a stress capacity. The constructor seeds these fields, and init builds
 * toggles and text boxes whose callbacks write each edit straight back to them. OK packs the
 * fields into a Result, hands it to onConfirm and reopens the previous screen. Cancel and Escape
 * reopen that screen without calling onConfirm. render draws the panel and the labels at fixed
 * offsets that line up with the widget positions in init.
 */
package com.valnoro.kjsigrm.screen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateModalScreen extends Screen {

    /**
     * Holds the values passed to onConfirm; its component order matches the constructor's value
     * parameters.
     */
    public record Result(
        boolean input, float inputSpeed, float inputStress, boolean inputScaling,
        boolean output, float outputSpeed, float outputStress
    ) {}

    private static final int BG_W = 260;
    private static final int BG_H = 220;

    private final Screen previousScreen;
    private final Consumer<Result> onConfirm;

    /**
     * These fields outlive init, which the screen framework can run again, for example on resize,
     * so rebuilt widgets start from the latest edits.
     */
    private boolean suInput;
    private float   inSpeed;
    private float   inStress;
    private boolean suInputScaling;
    private boolean suOutput;
    private float   outSpeed;
    private float   outStress;

    public CreateModalScreen(Screen previousScreen,
            boolean suInput, float inSpeed, float inStress,
            boolean suInputScaling, boolean suOutput, float outSpeed, float outStress,
            Consumer<Result> onConfirm) {
        super(Component.literal("Set Rotational Power (SU)"));
        this.previousScreen  = previousScreen;
        this.onConfirm       = onConfirm;
        this.suInput         = suInput;
        this.inSpeed         = inSpeed;
        this.inStress        = inStress;
        this.suInputScaling  = suInputScaling;
        this.suOutput        = suOutput;
        this.outSpeed        = outSpeed;
        this.outStress       = outStress;
    }

    @Override
    protected void init() {
        int bgX = bgX(), bgY = bgY();
        int cx = bgX + 14;

        // ── Input section ─────────────────────────────────────────────────────

        boolean[] inEn = {suInput};
        // The one-element array gives the lambda a mutable copy of the flag for relabelling the
        // button, while the field keeps the value that confirm reads.
        addRenderableWidget(Button.builder(
            Component.literal(inEn[0] ? "[X] Require SU" : "[ ] Require SU"),
            b -> { inEn[0] = !inEn[0]; suInput = inEn[0];
                   b.setMessage(Component.literal(inEn[0] ? "[X] Require SU" : "[ ] Require SU")); })
            .bounds(cx, bgY + 26, 120, 14).build());

        boolean[] sc = {suInputScaling};
        // Toggles between "Scaling" and "Fixed", which is stored as suInputScaling = true or
        // false.
        addRenderableWidget(Button.builder(
            Component.literal(sc[0] ? "Scaling" : "Fixed"),
            b -> { sc[0] = !sc[0]; suInputScaling = sc[0];
                   b.setMessage(Component.literal(sc[0] ? "Scaling" : "Fixed")); })
            .bounds(cx + 130, bgY + 26, 60, 14).build());

        // Speed field starts at cx+70, right of the "Speed:" label drawn at cx in render
        EditBox inSpeedBox = new EditBox(font, cx + 70, bgY + 46, 170, 14, Component.literal("Speed (max 256)"));
        // Eight characters bound the text a user can type into the speed box.
        inSpeedBox.setMaxLength(8);
        inSpeedBox.setValue(String.valueOf(inSpeed));
        inSpeedBox.setResponder(s -> {
            // Text that does not parse, such as an empty box or "12a", leaves the last good speed
            // in place. Parsed values are clamped, so "300" stores 256 and "-5" stores 0.
            try { inSpeed = clampSpeed(Float.parseFloat(s.strip())); } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(inSpeedBox);

        EditBox inStressBox = new EditBox(font, cx + 70, bgY + 66, 170, 14, Component.literal("Stress Impact"));
        inStressBox.setValue(String.valueOf(inStress));
        inStressBox.setResponder(s -> {
            // Unlike speed, stress impact is stored unclamped, so any parseable float, including a
            // negative one, is kept.
            try { inStress = Float.parseFloat(s.strip()); } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(inStressBox);

        // ── Output section ────────────────────────────────────────────────────

        boolean[] outEn = {suOutput};
        addRenderableWidget(Button.builder(
            Component.literal(outEn[0] ? "[X] Produce SU" : "[ ] Produce SU"),
            b -> { outEn[0] = !outEn[0]; suOutput = outEn[0];
                   b.setMessage(Component.literal(outEn[0] ? "[X] Produce SU" : "[ ] Produce SU")); })
            .bounds(cx, bgY + 100, 120, 14).build());

        EditBox outSpeedBox = new EditBox(font, cx + 70, bgY + 120, 170, 14, Component.literal("Speed (max 256)"));
        outSpeedBox.setMaxLength(8);
        outSpeedBox.setValue(String.valueOf(outSpeed));
        outSpeedBox.setResponder(s -> {
            try { outSpeed = clampSpeed(Float.parseFloat(s.strip())); } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(outSpeedBox);

        EditBox outCapBox = new EditBox(font, cx + 70, bgY + 140, 170, 14, Component.literal("Stress Capacity"));
        outCapBox.setValue(String.valueOf(outStress));
        outCapBox.setResponder(s -> {
            // Stress capacity is likewise unclamped, and unparseable text keeps the previous
            // value.
            try { outStress = Float.parseFloat(s.strip()); } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(outCapBox);

        // ── Buttons ───────────────────────────────────────────────────────────
        int saveY = bgY + BG_H - 22;
        // The OK and Cancel buttons are 48 px wide and sit 8 px apart, centred under the panel; 22
        // px from the bottom edge.
        addRenderableWidget(Button.builder(Component.literal("OK"), b -> confirm())
            .bounds(bgX + BG_W / 2 - 52, saveY, 48, 14).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> goBack())
            .bounds(bgX + BG_W / 2 + 4, saveY, 48, 14).build());
    }

    /**
     * Limits a speed to the range 0 to 256 inclusive.
     */
    private static float clampSpeed(float v) {
        return Math.max(0f, Math.min(256f, v));
    }

    private void confirm() {
        // The Result reflects whatever the fields hold now, which is the last parseable value from
        // each box, not necessarily the box's current text.
        onConfirm.accept(new Result(suInput, inSpeed, inStress, suInputScaling, suOutput, outSpeed, outStress));
        goBack();
    }

    private void goBack() {
        // When no client is attached, the screen is not switched.
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        int bgX = bgX(), bgY = bgY();
        // A one-pixel dark border comes from filling the full rectangle and then a lighter
        // rectangle inset by 1 on each side.
        g.fill(bgX, bgY, bgX + BG_W, bgY + BG_H, 0xFF555555);
        g.fill(bgX + 1, bgY + 1, bgX + BG_W - 1, bgY + BG_H - 1, 0xFFDDDDDD);
        int cx = bgX + 14;

        g.drawString(font, "Input", cx, bgY + 15, 0x555555, false);
        g.fill(cx, bgY + 22, bgX + BG_W - 14, bgY + 23, 0xFF888888);

        // The label y values are the matching box y plus 3, which roughly centres the text against
        // the 14 px widgets.
        g.drawString(font, "Speed:", cx, bgY + 49, 0x444444, false);
        g.drawString(font, "Impact:", cx, bgY + 69, 0x444444, false);

        g.drawString(font, "Output", cx, bgY + 89, 0x555555, false);
        g.fill(cx, bgY + 96, bgX + BG_W - 14, bgY + 97, 0xFF888888);

        g.drawString(font, "Speed:", cx, bgY + 123, 0x444444, false);
        g.drawString(font, "Cap.:", cx, bgY + 143, 0x444444, false);

        g.drawCenteredString(font, title, bgX + BG_W / 2, bgY + 5, 0x333333);

        // The widgets are drawn here, after the panel fill, so they appear on top of it.
        for (var renderable : renderables)
            renderable.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is taken here so that it goes back to the previous screen, like Cancel, without
        // calling onConfirm.
        if (keyCode == InputConstants.KEY_ESCAPE) { goBack(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * The panel is centred; a 427 px wide screen gives (427 - 260) / 2 = 83.
     */
    private int bgX() { return (this.width  - BG_W) / 2; }
    private int bgY() { return (this.height - BG_H) / 2; }
}
