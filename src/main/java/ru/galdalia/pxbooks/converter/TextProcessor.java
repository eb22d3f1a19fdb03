package ru.galdalia.pxbooks.converter;

import java.util.ArrayList;
import java.util.List;

import ru.galdalia.pxbooks.utils.CharactersInfo;
import ru.galdalia.pxbooks.utils.CharactersWidth;
import ru.galdalia.pxbooks.utils.StringUtils;
import ru.galdalia.pxbooks.utils.WordBuilder;

/**
 * Текстовый процессор, который отвечает за перенос текста на страницы в книге
 */
public class TextProcessor {
    /**
     * Настройки текстового процессора
     * @param doubleNewLines Переносы строк заменять на 2 переноса строки
     * @param alignLines Выравнивать строки
     */
    public record Settings(boolean doubleNewLines, boolean alignLines) {
        /**
         * By default newlines are doubled and wrapped lines are aligned.
         */
        public Settings() {
            this(true, true);
        }
    }

    private final Settings settings;
    /**
     * Готовые страницы
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * Текущая страница
     */
    private final StringBuilder page = new StringBuilder();
    /**
     * Текущая строка
     */
    private final StringBuilder lineBuilder = new StringBuilder();
    /**
     * Количество строк на текущей странице
     */
    private int lineCount = 0;
    /**
     * Ширина текущей строки
     */
    private int currentLineWidth = 0;

    TextProcessor(Settings settings) {
        this.settings = settings;
    }

    /**
     * @param line Строка для выравнивания
     * @return Выровненную строку
     */
    private static String alignLineWords(String line) {
        // The free width is turned into a whole number of extra spaces.
        int width = CharactersWidth.getStringWidth(line);
        int freeSpace = CharactersWidth.PAGE_WIDTH_PX - width;
        int spaceWidth = CharactersWidth.getCharacterWidth(' ');
        return StringUtils.evenlyInsertSpaces(line, freeSpace / spaceWidth);
    }

    List<String> getPages() {
        // Flushes a partly filled page so that trailing text is not lost. Repeated calls add
        // nothing because the page is cleared afterwards.
        if (!page.isEmpty()) breakPage();
        return pages;
    }

    /**
     * Позволяет создать новую страницу
     */
    private void breakPage() {
        // Pages are stored stripped, so leading and trailing newlines do not take up space.
        pages.add(page.toString().strip());
        page.setLength(0);
        lineCount = 0;
    }

    /**
     * Позволяет перейти на следующую строку, добавляя текущую строку
     * к основную страницу
     */
    private void breakLine(boolean alignWords) {
        // Only wrapped lines (alignWords true) get aligned. Lines ended by a real newline keep
        // their natural spacing.
        String line = lineBuilder.toString().strip();

        if (alignWords && settings.alignLines) {
            line = alignLineWords(line);
        }

        page.append(line);

        // A real newline counts as two lines when doubleNewLines is on, so a page holds fewer
        // paragraphs.
        int lineBreakSize = (!alignWords && settings.doubleNewLines) ? 2 : 1;

        lineBuilder.setLength(0);
        lineCount += lineBreakSize;
        currentLineWidth = 0;

        // When 14 lines are reached the page ends instead of getting more newlines. A double break
        // can push the count to 15, which also ends the page.
        if (lineCount < CharactersWidth.PAGE_LINES) {
            page.append("\n".repeat(lineBreakSize));
        } else {
            breakPage();
        }
    }

    /**
     * Добавляет символ к строке, учитывая доступную ширину для строки
     * @param c Символ
     */
    private void addCharacter(char c) {
        if (c == '\n') {
            breakLine(false);
            return;
        }

        // Drops leading whitespace at the start of a wrapped line.
        if (CharactersInfo.isSpace(c) && lineBuilder.isEmpty()) return;

        int characterWidth = CharactersWidth.getCharacterWidth(c);
        int newWidth = currentLineWidth + characterWidth;

        // A character that does not fit wraps the current line, then starts the new line with its
        // own width.
        if (newWidth > CharactersWidth.PAGE_WIDTH_PX) {
            breakLine(true);
            newWidth = characterWidth;
        }

        lineBuilder.append(c);
        currentLineWidth = newWidth;
    }

    private boolean canFitInLine(int width) {
        return currentLineWidth + width <= CharactersWidth.PAGE_WIDTH_PX;
    }

    /**
     * @param word Слово для добавления в строку
     * @return Умещается ли слово в строку
     */
    private boolean tryAddWord(String word) {
        return tryAddWord(word, CharactersWidth.getStringWidth(word));
    }

    /**
     * @param word Слово для добавления в строку
     * @param wordWidth Ширина слова (вернётся из {@link TextProcessor#tryAddWord(String)})
     * @return Умещается ли слово в строку
     */
    private boolean tryAddWord(String word, int wordWidth) {
        // Returns false without adding anything, so the caller can try hyphenation or a forced
        // wrap.
        if (word.isEmpty() || !canFitInLine(wordWidth)) return false;

        for (char c : word.toCharArray()) {
            addCharacter(c);
        }

        return true;
    }

    /**
     * Добавляет слово, разбив по тире и перейдя на другую строку
     * @param word Слово для добавления в строку
     */
    private void addSplitWordWithDash(String word, int splitIndex, boolean addDash) {
        // The index is where the first part ends; part2 starts at this index, so the character at
        // it opens the next line.
        if (splitIndex == -1) return;

        String part1 = word.substring(0, splitIndex);
        addWord(part1);

        if (addDash) addCharacter('-');

        breakLine(true);

        String part2 = word.substring(splitIndex);
        addWord(part2);
    }

    /**
     * @param word Слово для добавления в строку
     */
    private void addWord(String word) {
        word = word.strip();

        if (word.isEmpty()) return;

        // widthAt[i] is the width of the word up to and including character i, so the last entry
        // is the full width.
        int[] widthAt = CharactersWidth.buildStringWidthArray(word);
        int wordWidth = widthAt[widthAt.length - 1];

        if (!tryAddWord(word, wordWidth)) {
            int dashWidth = CharactersWidth.getCharacterWidth('-');

            int dashIndex = word.indexOf('-');

            if (dashIndex != -1) {
                if (canFitInLine(widthAt[dashIndex])) {
                    // Splits right after an existing dash, which stays at the end of the first
                    // line, so no extra dash is added.
                    addSplitWordWithDash(word, dashIndex + 1, false);
                    return;
                }
            } else if (word.length() >= 5) {
                byte[] lettersInfo = CharactersInfo.buildStringInfoArray(word);
                // Searches from the end for a consonant followed by a vowel and splits before the
                // consonant. The index stays at least 5, so at least five characters remain before
                // the dash.
                for (int i = word.length() - 2; i >= 5; --i) {
                    if (CharactersInfo.isConsonant(lettersInfo[i]) && CharactersInfo.isVowel(lettersInfo[i + 1])) {
                        int widthBeforeThisChar = widthAt[i - 1];
                        if (canFitInLine(widthBeforeThisChar + dashWidth)) {
                            addSplitWordWithDash(word, i, true);
                            return;
                        }
                    }
                }
            }

            // Fallback when no split fits: start a new line and add the word character by
            // character, which still wraps words wider than a line.
            breakLine(true);
            for (int i = 0; i < word.length(); i++) {
                addCharacter(word.charAt(i));
            }
        }
    }

    /**
     * @param text Текст для переноса
     * @return Текущий процессор
     */
    public TextProcessor addText(String text) {
        WordBuilder wordBuilder = new WordBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (CharactersInfo.isAllowed(c)) {
                // A rejected character ends the word; the word is flushed first, then the
                // separator is added as a plain character.
                if (!wordBuilder.append(c)) {
                    addWord(wordBuilder.getWord());
                    addCharacter(c);
                }
            }
        }

        // Adds the word still being built, then flushes the last line without alignment, as if a
        // newline ended it.
        addWord(wordBuilder.getWord());
        if (!lineBuilder.isEmpty()) breakLine(false);

        return this;
    }
}
