// Stand-in for Minecraft 1.21.1 (Mojang names): chat text, literal or translated on display.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final boolean translate;

    private Component(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }
    public static Component empty() { return new Component("", false); }

    /** The text as shown, with translation keys looked up in the current language. */
    public String getString() { return translate ? Language.getInstance().getOrDefault(text) : text; }

    @Override public String toString() { return getString(); }
    @Override public boolean equals(Object o) { return o instanceof Component c && c.text.equals(text) && c.translate == translate; }
    @Override public int hashCode() { return text.hashCode(); }
}
