// Stand-in for Minecraft 1.21.1 (Mojang names): a loaded shader (nothing is drawn here).
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    public String getName() { return name; }
}
