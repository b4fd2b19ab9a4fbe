// Stand-in for Minecraft 1.21.1 (Mojang names): GUI drawing. It draws no pixels; it keeps the text
// and the items drawn, where they land, so that the host can show them. An opaque fill covers
// what was drawn under it before, and what falls outside the scissor is not drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A text, or an item shown as "item <id> x<count>", at its screen position. */
    public record Drawn(String what, int x, int y, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<Rect2i> scissors = new ArrayDeque<>();

    public List<Drawn> drawn() { return drawn; }

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) != 0xFF) return;
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = at(Math.max(x1, x2), Math.max(y1, y2));
        drawn.removeIf(d -> d.x >= a[0] && d.x < b[0] && d.y >= a[1] && d.y < b[1]);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record(text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty())
            record("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount(), x, y, 0xFFFFFF);
    }

    /** The count, at the slot's bottom right, when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            record(count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF);
        }
    }

    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {}

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        scissors.push(new Rect2i(minX, minY, maxX - minX, maxY - minY));
    }

    public void disableScissor() { scissors.pop(); }

    private void record(String what, int x, int y, int color) {
        int[] p = at(x, y);
        Rect2i clip = scissors.peek();
        if (clip != null && !clip.contains(p[0], p[1])) return;
        drawn.add(new Drawn(what, p[0], p[1], color));
    }

    private int[] at(int x, int y) {
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }
}
