package ru.galdalia.pxbooks.utils;

public class StringUtils {
    /**
     * Spreads count extra spaces over the gaps between the words of the line, the first gaps
     * getting one more when they don't divide evenly.
     */
    public static String evenlyInsertSpaces(String line, int count) {
        // The -1 limit keeps empty words, so each space in a run of spaces counts as its own gap.
        String[] words = line.split(" ", -1);
        int gaps = words.length - 1;
        if (gaps == 0 || count <= 0) return line;

        StringBuilder builder = new StringBuilder(words[0]);
        for (int i = 1; i < words.length; i++) {
            // Each gap keeps its own space plus count / gaps, and the first count % gaps gaps get
            // one more: "a b c" with 3 gives 3 and 2 spaces.
            int spaces = 1 + count / gaps + (i <= count % gaps ? 1 : 0);
            builder.append(" ".repeat(spaces)).append(words[i]);
        }
        return builder.toString();
    }
}
