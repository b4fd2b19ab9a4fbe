// Stand-in for Minecraft 1.21.1 (Mojang names): only the GUI's textured-quad shader is asked for.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
}
