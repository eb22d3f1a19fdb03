/*
 * Measures text in pixel widths for book pages, using a static character-to-width table that falls
 * back to 6 for unlisted characters. The static block fills the table before BUILT_IN_SIZE copies
 * it, because static initializers run in source order. loadConfig resets the table to that
 * snapshot and then applies overrides from the config. The width methods read whatever the table
 * holds at call time, and filterText strips characters outside an allowed set.
 */
package ru.galdalia.pxbooks.utils;

import com.electronwill.nightconfig.core.Config;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CharactersWidth {
    public static final int PAGE_LINES = 14;
    public static final int PAGE_WIDTH_PX = 114;
    public static final int MAX_PAGES_PER_BOOK = 100;

    private static final int DEFAULT_CHAR_SIZE = 6;

    /**
     * Mutable and shared by every caller: loadConfig rewrites it, and the width methods read it.
     */
    private static final Map<Character, Integer> CHAR_SIZE = new HashMap<>();

    static {
        CHAR_SIZE.put(' ', 4);

        CHAR_SIZE.put('I', 4);
        CHAR_SIZE.put('f', 5);
        CHAR_SIZE.put('i', 2);
        CHAR_SIZE.put('k', 5);
        CHAR_SIZE.put('l', 3);
        CHAR_SIZE.put('t', 4);
        
        CHAR_SIZE.put('Д', 7);
        CHAR_SIZE.put('Ж', 8);
        CHAR_SIZE.put('Ф', 8);
        CHAR_SIZE.put('Ц', 7);
        CHAR_SIZE.put('Ш', 8);
        CHAR_SIZE.put('Щ', 9);
        CHAR_SIZE.put('Ъ', 7);
        CHAR_SIZE.put('Ы', 8);
        CHAR_SIZE.put('Ю', 8);
        CHAR_SIZE.put('г', 5);
        CHAR_SIZE.put('д', 7);
        CHAR_SIZE.put('к', 5);
        CHAR_SIZE.put('щ', 7);
        CHAR_SIZE.put('ъ', 7);
        CHAR_SIZE.put('ы', 7);
        CHAR_SIZE.put('ю', 8);

        CHAR_SIZE.put(',', 2);
        CHAR_SIZE.put('.', 2);
        CHAR_SIZE.put('!', 2);
        CHAR_SIZE.put(':', 2);
        CHAR_SIZE.put('"', 4);
        CHAR_SIZE.put('\'', 2);
        CHAR_SIZE.put('(', 4);
        CHAR_SIZE.put(')', 4);
        CHAR_SIZE.put('*', 4);
        CHAR_SIZE.put('[', 4);
        CHAR_SIZE.put(']', 4);
        CHAR_SIZE.put('{', 4);
        CHAR_SIZE.put('}', 4);
        CHAR_SIZE.put('<', 5);
        CHAR_SIZE.put('>', 5);
        CHAR_SIZE.put('«', 7);
        CHAR_SIZE.put('»', 7);
        CHAR_SIZE.put('…', 8);

        CHAR_SIZE.put('@', 7);
        CHAR_SIZE.put('`', 3);
        CHAR_SIZE.put('|', 2);
        CHAR_SIZE.put('~', 7);
        CHAR_SIZE.put('—', 9); // длинное тире
    }

    /**
     * Must stay below the static block, or Map.copyOf would snapshot an empty map.
     */
    private static final Map<Character, Integer> BUILT_IN_SIZE = Map.copyOf(CHAR_SIZE);

    /**
     * Takes width overrides from the [characters.widths] table, one-character keys, over the
     * built-in widths.
     */
    public static void loadConfig(Config characters) {
        // Restoring the snapshot first means that overrides from an earlier call do not carry over
        // into the next one.
        CHAR_SIZE.clear();
        CHAR_SIZE.putAll(BUILT_IN_SIZE);
        Config widths = characters.get("widths");
        // With no widths table, only the built-in widths apply.
        if (widths == null) return;
        for (Config.Entry entry : widths.entrySet()) {
            // Only the first character of each key is used, so keys that share a first character
            // overwrite each other. intValue drops any fraction, so 5.7 becomes 5.
            CHAR_SIZE.put(entry.getKey().charAt(0), entry.<Number>getValue().intValue());
        }
    }

    public static int getCharacterWidth(char c) {
        // For example, 'a' is not in the table, so it takes DEFAULT_CHAR_SIZE, which is 6.
        return CHAR_SIZE.getOrDefault(c, DEFAULT_CHAR_SIZE);
    }

    public static int getStringWidth(@NotNull String string) {
        int width = 0;
        for (int i = 0; i < string.length(); i++) {
            // For example, "if" gives 2 + 5 = 7.
            width += getCharacterWidth(string.charAt(i));
        }
        return width;
    }
    
    /**
     * Строит массив, где каждый элемент - это общая ширина строки с начала
     * до текущего индекса (включительно).
     */
    public static int[] buildStringWidthArray(@NotNull String string) {
        // An empty string returns an empty array; without this check, widthAt[0] would throw.
        if(string.isEmpty()) return new int[0];
        int[] widthAt = new int[string.length()];
        widthAt[0] = getCharacterWidth(string.charAt(0));
        for (int j = 1; j < string.length(); j++) {
            // Each entry is a running prefix sum, so "if." gives [2, 7, 9].
            widthAt[j] = widthAt[j - 1] + getCharacterWidth(string.charAt(j));
        }
        return widthAt;
    }

    @NotNull
    static String filterText(@NotNull String inputText) {
        // Removes each run of characters outside the class and keeps newlines and spaces,
        // including the non-breaking space.
        return inputText.replaceAll("[^0-9а-яёА-ЯЁa-zA-Z \u00A0:,.!?/\\\\'\"$#%&()*+-=<>_^\\[\\]{}«»…\\n@`|~—]+", "");
    }

}
