// Stand-in for Minecraft 1.21.1 (Mojang names): the loaded translations (en_us).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }

    public void inject(Map<String, String> translations) { entries.putAll(translations); }

    public boolean has(String key) { return entries.containsKey(key); }

    /** The key itself when there is no translation, as the game shows it. */
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
