/*
 * Gives the summoning altar screen JEI drop targets for dragged items only. There is an altar slot
 * while the altar panel is shown, plus one target for each input or output slot position the
 * screen reports. Each target hands a copy of the dropped stack to the screen setter.
 */
package com.valnoro.kjsigrm.jei;

import com.valnoro.kjsigrm.screen.SummoningAltarScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

public class SummoningAltarGhostIngredientHandler implements IGhostIngredientHandler<SummoningAltarScreen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(SummoningAltarScreen gui, ITypedIngredient<I> typedIngredient, boolean doStart) {
        // Fluids and other ingredient types get no targets, as an immutable empty list.
        if (!(typedIngredient.getIngredient() instanceof ItemStack)) return List.of();

        List<Target<I>> targets = new ArrayList<>();

        // Altar item slot
        if (gui.isAltarPanelActive()) {
            // The same offset from the GUI origin at which the screen draws the altar slot.
            int ax = gui.getGuiLeft() + SummoningAltarScreen.ALTAR_SLOT_X;
            int ay = gui.getGuiTop()  + SummoningAltarScreen.ALTAR_SLOT_Y;
            final Rect2i altarArea = new Rect2i(ax, ay, 16, 16);
            targets.add(new Target<>() {
                @Override public Rect2i getArea() { return altarArea; }
                @Override public void accept(I ing) {
                    if (ing instanceof ItemStack stack) gui.setAltarItemFromJei(stack.copy());
                }
            });
        }

        // Input / output item slots
        for (SummoningAltarScreen.SlotPos sp : gui.getItemSlotPositions()) {
            // These positions are used as given, with no GUI offset added, unlike the altar slot
            // above, so the screen must report them in screen coordinates.
            final var area = new Rect2i(sp.x(), sp.y(), 16, 16);
            targets.add(new Target<>() {
                @Override public Rect2i getArea() { return area; }
                @Override public void accept(I ing) {
                    // The entry index and output flag tell the screen which recipe entry and which
                    // side receive the stack.
                    if (ing instanceof ItemStack stack)
                        gui.setItemSlotFromJei(sp.entryIndex(), sp.isOutput(), stack.copy());
                }
            });
        }

        return targets;
    }

    @Override public void onComplete() {}
}
