package com.valnoro.kjsigrm.recipe;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Custom Machinery structure requirement: the pattern array literal and the block or tag of each
 * key character. Gson saves it inside AdvancedData.
 */
public class StructureRequirement {

    private static final String CALL = "requireStructure(";

    /** The pattern array literal, exactly as pasted, e.g. [["aaa","a a"],["bbb","bmb"]]. */
    public String patternRaw = "";
    /** Key character to block id or #tag, in pasted order. */
    public Map<String, String> keys = new LinkedHashMap<>();

    /**
     * Reads a pasted KubeJS structure call, such as
     * {@code .requireStructure([["aaa","a a","aaa"]], {"a": "minecraft:stone"})}, on one line or
     * over several as KubeJSRecipeWriter writes it. Text without such a call, or whose pattern is
     * not a closed array, gives an empty result; never null.
     */
    public static StructureRequirement parse(String text) {
        StructureRequirement result = new StructureRequirement();
        int call = text == null ? -1 : text.indexOf(CALL);
        if (call < 0) return result;

        int start = skipSpace(text, call + CALL.length());
        if (start >= text.length() || text.charAt(start) != '[') return result;
        int end = closing(text, start, '[', ']');
        if (end < 0) return result;
        result.patternRaw = text.substring(start, end + 1);

        int pos = skipSpace(text, end + 1);
        if (pos < text.length() && text.charAt(pos) == ',') pos = skipSpace(text, pos + 1);
        if (pos >= text.length() || text.charAt(pos) != '{') return result;
        int close = closing(text, pos, '{', '}');
        if (close < 0) return result;

        // Entries are key: value pairs, each part quoted or bare, separated by commas.
        pos++;
        while (true) {
            pos = skipSpace(text, pos);
            if (pos >= close) break;
            Token key = token(text, pos, close, ':');
            pos = skipSpace(text, key.end());
            if (pos >= close || text.charAt(pos) != ':') break;
            Token value = token(text, skipSpace(text, pos + 1), close, ',');
            if (!key.text().isEmpty()) result.keys.put(key.text(), value.text());
            pos = skipSpace(text, value.end());
            if (pos < close && text.charAt(pos) == ',') pos++;
        }
        return result;
    }

    private static int skipSpace(String text, int pos) {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        return pos;
    }

    /** Index of the bracket that closes the one at open, skipping quoted strings; -1 if none. */
    private static int closing(String text, int open, char opening, char closingChar) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                i = quoteEnd(text, i);
                if (i < 0) return -1;
            } else if (c == opening) {
                depth++;
            } else if (c == closingChar && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the quote that ends the string starting at start; -1 if it never ends. */
    private static int quoteEnd(String text, int start) {
        char quote = text.charAt(start);
        for (int i = start + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') i++;
            else if (c == quote) return i;
        }
        return -1;
    }

    /** A key or value read by token: its text and the index after it. */
    private record Token(String text, int end) {}

    /** Reads a quoted string, unquoted, or a bare word up to the stop character or limit. */
    private static Token token(String text, int pos, int limit, char stop) {
        if (pos < limit && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
            int end = quoteEnd(text, pos);
            if (end < 0 || end > limit) end = limit;
            String inner = text.substring(pos + 1, end)
                    .replaceAll("\\\\(.)", "$1");
            return new Token(inner, Math.min(end + 1, limit));
        }
        int end = pos;
        while (end < limit && text.charAt(end) != stop) end++;
        return new Token(text.substring(pos, end).strip(), end);
    }
}
