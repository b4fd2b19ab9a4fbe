// Stand-in for Custom Machinery: draws a fluid into a tank's area, filled in proportion to the
// amount over the capacity. Nothing is drawn here.
package fr.frinn.custommachinery.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidRenderer {
    private FluidRenderer() {}

    public static void renderFluid(PoseStack pose, int x, int y, int width, int height, FluidStack fluid, int capacity) {
    }
}
