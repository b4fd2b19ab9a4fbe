// Stand-in for Minecraft 1.21.1 (Mojang names): a sprite in a texture atlas. With no atlas
// stitched here, every sprite spans its whole atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public ResourceLocation atlasLocation() { return atlasLocation; }
    public ResourceLocation name() { return name; }
    public float getU0() { return 0.0f; }
    public float getU1() { return 1.0f; }
    public float getV0() { return 0.0f; }
    public float getV1() { return 1.0f; }
}
