/*
 * Turns a Book into a list of book stacks. Each chapter goes through a new TextProcessor with the
 * given settings, and its pages are cut into groups of at most CharactersWidth.MAX_PAGES_PER_BOOK.
 * Each group becomes one stack: getWrittenBookStack when signed is set, otherwise
 * getWritableBookStack. Both get a title clipped to fit " / n" within 32 characters. Every stack
 * then gets a lore list from getLoreComponent, numbered by a counter that runs across all
 * chapters.
 */
package ru.galdalia.pxbooks.converter;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9262;
import net.minecraft.class_9290;
import net.minecraft.class_9301;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;

import ru.galdalia.pxbooks.Language;
import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.Chapter;
import ru.galdalia.pxbooks.utils.CharactersWidth;

public class Text2Book {
    /**
     * Создаёт книги на основе входных данных
     * @param book Объект книги, в которой хранится текст
     * @param settings Настройки переноса текста, зависит от источника
     * @param signed Книгу нельзя изменять
     * @return Список со стаками книг
     */
    @NotNull
    public static List<class_1799> buildStacks(Book book, TextProcessor.Settings settings, boolean signed) {
        List<class_1799> stacks = new ArrayList<>();
        // The counter is not reset per chapter. If chapter one yields two stacks (1 and 2),
        // chapter two's first stack is 3.
        int bookId = 0;

        for (Chapter chapter : book.chapters()) {
            List<String> pages = new TextProcessor(settings).addText(chapter.content()).getPages();
            // Guava's partition gives consecutive sublists with only the last one possibly
            // shorter. A chapter that produced no pages yields no stacks at all.
            List<List<String>> books = Lists.partition(pages, CharactersWidth.MAX_PAGES_PER_BOOK);

            for (List<String> bookPages : books) {
                // Pre-increment makes numbering start at 1, and the same value goes into the lore
                // below.
                String postfix = " / %d".formatted(++bookId);
                class_1799 stack;

                if (signed) {
                    // Lists.transform is a lazy view, so each page string is wrapped into a text
                    // object when the component reads it.
                    List<class_9262<class_2561>> data = Lists.transform(bookPages, text -> class_9262.method_57137(class_2561.method_43470(text)));
                    stack = getWrittenBookStack(data, book, chapter, postfix);
                } else {
                    List<class_9262<String>> data = Lists.transform(bookPages, class_9262::method_57137);
                    stack = getWritableBookStack(data, chapter, postfix);
                }

                stack.method_57379(class_9334.field_49632, getLoreComponent(book, chapter, bookId));
                stacks.add(stack);
            }
        }

        return stacks;
    }

    /**
     * Часть buildStacks, которая отвечает за формирование итемстака не записываемой книги
     */
    @NotNull
    private static class_1799 getWrittenBookStack(List<class_9262<class_2561>> bookPages, Book book, Chapter chapter, String titlePostfix) {
        String title = chapter.title();

        // The length is counted in UTF-16 chars. Example: a 40-char title with postfix " / 3" (4
        // chars) gives 44 > 32, so the title is cut to 28 chars and ends at exactly 32 after
        // appending.
        if (title.length() + titlePostfix.length() > 32) {
            title = title.substring(0, 32 - titlePostfix.length());
        }

        title += titlePostfix;

        class_9302 component = new class_9302(class_9262.method_57137(title), book.author(), 0, bookPages, true);

        class_1799 stack = new class_1799(class_1802.field_8360);
        stack.method_57379(class_9334.field_49606, component);

        return stack;
    }

    @NotNull
    private static class_1799 getWritableBookStack(List<class_9262<String>> bookPages, Chapter chapter, String titlePostfix) {
        String title = chapter.title();

        if (title.length() + titlePostfix.length() > 32) {
            title = title.substring(0, 32 - titlePostfix.length());
        }

        title += titlePostfix;

        class_9301 component = new class_9301(bookPages);

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49653, component);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(title));

        return stack;
    }

    /**
     * A null str adds nothing, so every Language entry left unset simply drops its lore line.
     */
    private static void addText(List<class_2561> texts, String str, Object... args) {
        if (str != null) texts.add(class_2561.method_30163(str.formatted(args)));
    }

    private static class_9290 getLoreComponent(Book book, Chapter chapter, int bookId) {
        List<class_2561> lore = new ArrayList<>();

        addText(lore, Language.BOOK_LORE_TITLE, book.title());
        // The chapter line is skipped when it would repeat the book title ignoring case, as with
        // single-chapter books whose chapter takes the book's title.
        if (!book.title().equalsIgnoreCase(chapter.title())) {
            addText(lore, Language.BOOK_LORE_CHAPTER_TITLE, chapter.title());
        }
        addText(lore, Language.BOOK_LORE_ID, bookId);
        addText(lore, Language.BOOK_LORE_AUTHOR, book.author());
        addText(lore, Language.BOOK_LORE_SOURCE, book.source());
        // A blank separator line is added only when at least one credit line will follow it.
        if (Language.BOOK_LORE_CREDIT_LINE_1 != null || Language.BOOK_LORE_CREDIT_LINE_2 != null) addText(lore, "");
        addText(lore, Language.BOOK_LORE_CREDIT_LINE_1);
        addText(lore, Language.BOOK_LORE_CREDIT_LINE_2);

        return new class_9290(lore);
    }
}
