// Stand-in for Mojang's blaze3d: render state, which nothing here draws with.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void setShader(Supplier<ShaderInstance> supplier) {}
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
}
