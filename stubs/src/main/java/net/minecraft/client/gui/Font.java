// Stand-in for Minecraft 1.21.1 (Mojang names): the GUI font, measured at 6 px a character as the
// default font's common glyphs are.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
