// Stand-in for NeoForge 21.1: how a fluid is drawn. A fluid's still texture is block/<path>_still
// in its namespace, untinted.
package net.neoforged.neoforge.client.extensions.common;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    static IClientFluidTypeExtensions of(Fluid fluid) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid);
        return () -> id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath() + "_still");
    }

    @Nullable ResourceLocation getStillTexture();

    /**
     * Every fluid is white here, while NeoForge tints water blue.
     */
    default int getTintColor() { return 0xFFFFFFFF; }

    @Nullable default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }

    default int getTintColor(FluidStack stack) { return getTintColor(); }
}
