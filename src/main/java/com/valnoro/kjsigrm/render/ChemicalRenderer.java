/*
 * Looks up a chemical by its text id in Mekanism's chemical registry and draws its icon sprite
 * from the block atlas, tinted with the chemical's colour, across a GUI rectangle. renderChemical
 * resolves the id and sets the shader colour and blending. It then calls drawTiledSprite, which
 * puts one quad per 16-pixel tile into a single buffer and submits it in one draw. The shader
 * colour is reset to white afterwards so later GUI drawing is not tinted.
 */
package com.valnoro.kjsigrm.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Optional;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

/**
 * Renders a chemical fluid icon as a tinted sprite from the block atlas.
 */
public class ChemicalRenderer {

    private ChemicalRenderer() {}

    public static void renderChemical(GuiGraphics g, int x, int y, int w, int h, String chemicalId) {
        // A null, blank, unparseable or unregistered id draws nothing and leaves render state
        // untouched, since every exit comes before the first RenderSystem call.
        if (chemicalId == null || chemicalId.isBlank()) return;

        ResourceLocation rl = ResourceLocation.tryParse(chemicalId.strip());
        if (rl == null) return;

        Optional<Chemical> optional = MekanismAPI.CHEMICAL_REGISTRY.getOptional(rl);
        if (optional.isEmpty()) return;
        Chemical chemical = optional.get();

        ResourceLocation iconLoc = chemical.getIcon();
        // The icon location is used as a sprite name in the block atlas, so the chemical's icon
        // texture must be stitched into that atlas.
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(iconLoc);

        int tint = chemical.getTint();
        // Each 8-bit channel is scaled to 0..1; for example, a tint of 0x8040FF gives red 128/255
        // ≈ 0.50, green 64/255 ≈ 0.25 and blue 1.0. The tint's alpha is ignored and opacity is
        // forced to 1.
        float tr = FastColor.ARGB32.red(tint) / 255.0f;
        float tg = FastColor.ARGB32.green(tint) / 255.0f;
        float tb = FastColor.ARGB32.blue(tint) / 255.0f;

        // The position-texture shader multiplies each texel by this colour, which is what tints
        // the grey icon.
        RenderSystem.setShaderColor(tr, tg, tb, 1.0f);
        RenderSystem.enableBlend();
        drawTiledSprite(g, x, y, w, h, sprite);
        RenderSystem.disableBlend();
        // Resetting to white must follow the draw, or every later GUI element would stay
        // multiplied by the tint.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Tile the sprite across (x, y, w, h) in 16-px steps. Partial tiles at the
     * right and bottom edges use a UV fraction matching their cropped extent,
     * so the quads are drawn directly with exact float UVs.
     */
    private static void drawTiledSprite(GuiGraphics g, int x, int y, int w, int h, TextureAtlasSprite sprite) {
        // An empty or negative area returns before the buffer is started, so no empty quad batch
        // is built.
        if (w <= 0 || h <= 0) return;

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, sprite.atlasLocation());

        // Full UV range of the sprite; partial tiles sample a proportional fraction of it.
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        final float TS = 16.0f;

        Tesselator tess = Tesselator.getInstance();
        BufferBuilder buf = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Vertices go through the current GUI pose, so translations or scaling applied to g also
        // move the tiles.
        Matrix4f mat = g.pose().last().pose();

        for (int curY = 0; curY < h; ) {
            // Rows are at most 16 px tall, and the last row takes the remainder; for h = 40 the
            // rows are 16, 16 and 8.
            int stepH = (int) Math.min(TS, h - curY);
            // A partial row maps only the top part of the sprite instead of squashing all of it;
            // an 8 px row uses v0 up to v0 + half the sprite's V span.
            float cv1 = v0 + (v1 - v0) * (stepH / TS);
            for (int curX = 0; curX < w; ) {
                // Columns are split the same way as rows, and the U range is cut to match the
                // column width.
                int stepW = (int) Math.min(TS, w - curX);
                float cu1 = u0 + (u1 - u0) * (stepW / TS);
                float x0 = x + curX;
                float y0 = y + curY;
                float x1 = x0 + stepW;
                float y1 = y0 + stepH;
                // Winding: BL -> BR -> TR -> TL.
                buf.addVertex(mat, x0, y1, 0.0f).setUv(u0, cv1);
                buf.addVertex(mat, x1, y1, 0.0f).setUv(cu1, cv1);
                buf.addVertex(mat, x1, y0, 0.0f).setUv(cu1, v0);
                buf.addVertex(mat, x0, y0, 0.0f).setUv(u0, v0);
                curX += stepW;
            }
            curY += stepH;
        }
        // Every tile is drawn in a single call after the loops, and the shader and texture set
        // above must still be in effect here.
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }
}
