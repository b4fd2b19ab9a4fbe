/*
 * Gives the cobble generator screen JEI drag-and-drop targets. Any dragged item can go to the
 * output slot with its full stack. Items that place a block can also go to the left, right and
 * modifier slots as that block's registry id. Fluids can go to the left and right slots as a
 * 1000-unit stack. Every target's accept passes a fresh copy to the matching screen setter, so the
 * screen never holds JEI's own stack.
 */
package com.valnoro.kjsigrm.jei;

import com.valnoro.kjsigrm.screen.CobbleGenScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public class CobbleGenGhostIngredientHandler implements IGhostIngredientHandler<CobbleGenScreen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(CobbleGenScreen gui, ITypedIngredient<I> typedIngredient, boolean doStart) {
        Object ingredient = typedIngredient.getIngredient();
        List<Target<I>> targets = new ArrayList<>();

        // The output target is added for every item, block or not.
        if (ingredient instanceof ItemStack stack) {
            // Output slot: commits the output item + amount
            Rect2i outArea = gui.getOutputSlotArea();
            targets.add(new Target<>() {
                public Rect2i getArea() { return outArea; }
                public void accept(I ing) {
                    // The copy keeps the dragged count, so the output amount comes from the JEI
                    // stack.
                    if (ing instanceof ItemStack s)
                        gui.setOutputFromJei(s.copy());
                }
            });

            // Input slots: all slots that accept a BlockItem (left, right, modifier)
            if (stack.getItem() instanceof BlockItem bi) {
                // A dragged stack of 64 stone becomes the id "minecraft:stone" and a one-count
                // display stack for each block slot.
                String blockId = BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString();
                ItemStack display = stack.copyWithCount(1);

                addBlockTarget(targets, gui.getLeftSlotArea(),     blockId, display, gui::setLeftFromJei);
                addBlockTarget(targets, gui.getRightSlotArea(),    blockId, display, gui::setRightFromJei);
                addBlockTarget(targets, gui.getModifierSlotArea(), blockId, display, gui::setModifierFromJei);
            }

        } else if (ingredient instanceof FluidStack fluid) {
            String fluidId = BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString();
            // The dragged amount is discarded: every fluid drop is set to 1000, one bucket.
            FluidStack fluidCopy = fluid.copyWithAmount(1000);

            addFluidTarget(targets, gui.getLeftSlotArea(),  fluidId, fluidCopy, gui::setLeftFluidFromJei);
            addFluidTarget(targets, gui.getRightSlotArea(), fluidId, fluidCopy, gui::setRightFluidFromJei);
        }

        return targets;
    }

    @Override public void onComplete() {}

    private static <I> void addBlockTarget(List<Target<I>> targets, Rect2i area, String id, ItemStack display, BlockSetter setter) {
        targets.add(new Target<>() {
            public Rect2i getArea() { return area; }
            // The dropped ingredient is ignored; the id and display captured when the targets were
            // built are used, copied again on each drop.
            public void accept(I ing) { setter.accept(id, display.copy()); }
        });
    }

    private static <I> void addFluidTarget(List<Target<I>> targets, Rect2i area, String id, FluidStack fluid, FluidSetter setter) {
        targets.add(new Target<>() {
            public Rect2i getArea() { return area; }
            public void accept(I ing) { setter.accept(id, fluid.copy()); }
        });
    }

    @FunctionalInterface
    private interface BlockSetter { void accept(String id, ItemStack stack); }
    @FunctionalInterface
    private interface FluidSetter { void accept(String id, FluidStack fluid); }
}
