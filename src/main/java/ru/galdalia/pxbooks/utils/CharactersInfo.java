/*
 * Sorts characters into vowels, consonants, spaces and other allowed characters, read from a
 * config table into one static map that every caller shares. loadConfig must run before the
 * queries: with an empty map only the newline counts as allowed and every character classifies as
 * 0. buildStringInfoArray turns a string into one class byte per index, which callers then test
 * with isVowel and isConsonant.
 */
package ru.galdalia.pxbooks.utils;

import com.electronwill.nightconfig.core.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-character info from the [characters] table: vowels, consonants, spaces and other allowed
 * characters. A character in none of them is not allowed.
 */
public class CharactersInfo {
    /**
     * These are distinct bits, but put overwrites, so each character keeps one value: a character
     * listed under both vowels and consonants ends up CONSONANT, because consonants are loaded
     * second.
     */
    private static final byte VOWEL = 1;
    private static final byte CONSONANT = 2;
    private static final byte SPACE = 4;
    private static final byte OTHER = 8;

    private static final Map<Character, Byte> INFO = new HashMap<>();

    public static void loadConfig(Config characters) {
        // Clearing first makes a reload drop characters that were removed from the config.
        INFO.clear();
        put(characters.get("vowels"), VOWEL);
        put(characters.get("consonants"), CONSONANT);
        put(characters.get("spaces"), SPACE);
        put(characters.get("other"), OTHER);
    }

    private static void put(String characters, byte info) {
        // A missing key leaves that class empty instead of failing.
        if (characters == null) return;
        for (char c : characters.toCharArray()) {
            INFO.put(c, info);
        }
    }

    private static byte getInfo(char c) {
        return INFO.getOrDefault(c, (byte) 0);
    }

    public static boolean isAllowed(char c) {
        // The newline is allowed even when no list contains it.
        return c == '\n' || INFO.containsKey(c);
    }

    public static boolean isSpace(char c) {
        // This is an equality test, so only characters whose single stored class is SPACE match.
        return getInfo(c) == SPACE;
    }

    public static byte[] buildStringInfoArray(String string) {
        byte[] info = new byte[string.length()];
        for (int i = 0; i < string.length(); i++) {
            info[i] = getInfo(string.charAt(i));
        }
        return info;
    }

    public static boolean isVowel(byte info) {
        return info == VOWEL;
    }

    public static boolean isConsonant(byte info) {
        return info == CONSONANT;
    }
}
