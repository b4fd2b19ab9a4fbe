// Stand-in for Mojang's blaze3d: render state. Nothing is drawn here; the calls only set state.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static Supplier<ShaderInstance> shader;
    private static boolean blend;

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor.clone(); }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }
    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }
}
