package ru.galdalia.pxbooks.utils;

/**
 * Collects the characters of one word; spaces and newlines separate words.
 */
public class WordBuilder {
    private final StringBuilder word = new StringBuilder();

    /**
     * @return false, with nothing added, for a character that separates words
     */
    public boolean append(char c) {
        // Only '\n' and characters the config lists as spaces end a word. Unlisted characters stay
        // in it.
        if (c == '\n' || CharactersInfo.isSpace(c)) return false;
        word.append(c);
        return true;
    }

    /**
     * Returns the word and starts a new one.
     */
    public String getWord() {
        String result = word.toString();
        word.setLength(0);
        return result;
    }
}
