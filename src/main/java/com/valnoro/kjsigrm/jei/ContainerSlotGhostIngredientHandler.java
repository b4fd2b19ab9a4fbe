/*
 * Supplies JEI drop targets for the Recipe Creator screen, choosing target kinds from the class of
 * the dragged ingredient. Items go to the menu's ghost slots, fluids to the screen's fluid areas,
 * and Mekanism chemical stacks to its chemical areas. Chemicals are recognised by class name and
 * read through reflection. Every target resolves the dropped ingredient into an id and an amount,
 * and passes them to a screen or menu setter along with the target's index.
 */
package com.valnoro.kjsigrm.jei;

import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.screen.RecipeCreatorScreen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Handles drag-and-drop from JEI into:
 * <ul>
 *   <li>Item container ghost slots (RecipeCreatorMenu ghost items)</li>
 *   <li>Fluid tanks (FluidTargetInfo, using RecipeCreatorScreen.getFluidTargetAreas())</li>
 *   <li>Chemical tanks (using RecipeCreatorScreen.getChemicalTargetAreas())</li>
 * </ul>
 * Mekanism chemicals are recognised and read via reflection, so there is no
 * compile-time dependency on Mekanism.
 */
public class ContainerSlotGhostIngredientHandler
        implements IGhostIngredientHandler<RecipeCreatorScreen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(
            RecipeCreatorScreen gui,
            ITypedIngredient<I> typedIngredient,
            boolean doStart) {

        Object ingredient = typedIngredient.getIngredient();
        List<Target<I>> targets = new ArrayList<>();

        if (ingredient instanceof ItemStack) {
            // ── Ghost-item (container) slots ──────────────────────────────
            RecipeCreatorMenu menu = gui.getMenu();
            // Ghost slots are taken to be the menu's first ghostCount slots, indices 0 to
            // ghostCount - 1.
            int ghostCount = menu.getGhostSlotCount();
            for (int i = 0; i < ghostCount; i++) {
                final int slotIndex = i;
                Slot slot = menu.getSlot(i);
                // Slot coordinates are relative to the GUI, so the screen's left and top offsets
                // are added to give the screen-space area JEI tests against, one 16 by 16 slot.
                int absX = gui.getGuiLeft() + slot.x;
                int absY = gui.getGuiTop()  + slot.y;
                final Rect2i area = new Rect2i(absX, absY, 16, 16);
                targets.add(new Target<>() {
                    @Override public Rect2i getArea() { return area; }
                    @Override public void accept(I ing) {
                        // A copy goes to the menu so later changes to JEI's stack don't reach the
                        // ghost slot.
                        if (ing instanceof ItemStack stack)
                            menu.setGhostItem(slotIndex, stack.copy());
                    }
                });
            }

        } else if (ingredient instanceof FluidStack) {
            for (RecipeCreatorScreen.FluidTargetInfo info : gui.getFluidTargetAreas()) {
                final int idx = info.index();
                targets.add(new Target<>() {
                    @Override public Rect2i getArea() { return info.area(); }
                    @Override public void accept(I ing) {
                        if (ing instanceof FluidStack fs) {
                            // A fluid without a registry key is dropped silently; otherwise the id
                            // and the dragged amount are passed on unchanged.
                            var loc = BuiltInRegistries.FLUID.getKey(fs.getFluid());
                            if (loc != null)
                                gui.setFluidFromJei(idx, loc.toString(), fs.getAmount());
                        }
                    }
                });
            }

        } else if (isMekanismChemical(ingredient)) {
            for (RecipeCreatorScreen.FluidTargetInfo info : gui.getChemicalTargetAreas()) {
                final int idx = info.index();
                targets.add(new Target<>() {
                    @Override public Rect2i getArea() { return info.area(); }
                    @Override public void accept(I ing) {
                        String chemId = extractChemicalId(ing);
                        int amount    = extractChemicalAmount(ing);
                        if (chemId != null) gui.setChemicalFromJei(idx, chemId, amount);
                    }
                });
            }
        }

        return targets;
    }

    @Override
    public void onComplete() {}

    // ── Mekanism helpers (generic reflection, no compile-time dep) ────────────

    private static boolean isMekanismChemical(Object obj) {
        if (obj == null) return false;
        String cn = obj.getClass().getName();
        // A class such as "mekanism.api.chemical.ChemicalStack" passes; the name must start with
        // "mekanism." and contain "ChemicalStack" anywhere.
        return cn.startsWith("mekanism.") && cn.contains("ChemicalStack");
    }

    private static String extractChemicalId(Object chemStack) {
        try {
            Method getChemical = chemStack.getClass().getMethod("getChemical");
            Object chemical    = getChemical.invoke(chemStack);
            if (chemical == null) return null;
            // Names are tried in this order; a ResourceLocation is returned as is, and any other
            // value counts only if its text has a namespace colon.
            for (String name : new String[]{"getRegistryName", "getKey", "getId"}) {
                try {
                    Method m = chemical.getClass().getMethod(name);
                    Object result = m.invoke(chemical);
                    if (result instanceof ResourceLocation rl) return rl.toString();
                    if (result != null) {
                        String s = result.toString();
                        if (s.contains(":")) return s;
                    }
                } catch (NoSuchMethodException ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static int extractChemicalAmount(Object chemStack) {
        try {
            Method getAmount = chemStack.getClass().getMethod("getAmount");
            Object result    = getAmount.invoke(chemStack);
            // A non-numeric result or any reflection failure gives 1000; a numeric amount is
            // narrowed with intValue, so a long outside the int range wraps.
            return (result instanceof Number n) ? n.intValue() : 1000;
        } catch (Exception ignored) {}
        return 1000;
    }
}
