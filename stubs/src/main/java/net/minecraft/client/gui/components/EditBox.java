// Stand-in for Minecraft 1.21.1 (Mojang names): a one-line text field. Every change of its text,
// setValue included, goes to the responder.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int textColor = 0xE0E0E0;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(text);
    }

    public String getValue() { return value; }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setTextColor(int color) { textColor = color; }

    private boolean canConsumeInput() { return visible && isFocused(); }

    /** Inserts at the cursor, as far as the maximum length allows. */
    public void insertText(String text) {
        String allowed = text.chars().filter(c -> c >= ' ' && c != 127 && c != '\u00a7')
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - value.length();
        if (allowed.length() > room) allowed = allowed.substring(0, Math.max(0, room));
        String next = value.substring(0, cursorPos) + allowed + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += allowed.length();
        onValueChange(value);
    }

    private void deleteChars(int offset) {
        int from = Math.min(cursorPos, cursorPos + offset);
        int to = Math.max(cursorPos, cursorPos + offset);
        if (from < 0 || to > value.length() || from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean control = (modifiers & 2) != 0;
        // Ctrl is read from modifier bit 2. Here Ctrl+C and Ctrl+X fall to default and return
        // false, where the game copies or cuts the selection. Backspace, Delete and the arrows act
        // on one character even with Ctrl, where the game works by word.
        switch (keyCode) {
            case 86 -> { if (!control) return false; insertText(Minecraft.getInstance().keyboardHandler.getClipboard()); }
            case 65 -> { if (!control) return false; cursorPos = value.length(); }
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Any click puts the cursor at the end; the game places it at the clicked character.
        cursorPos = value.length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // Only the text or hint is drawn here, with no frame, cursor or selection as in the game.
        if (!value.isEmpty()) {
            graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, textColor, true);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0x707070, false);
        }
    }
}
