/*
 * Holds the mod's user-facing message templates as public static String fields with built-in
 * defaults, each tagged with a LanguageEntry key. update walks those fields by reflection and
 * overwrites each one from the matching key of a language table. Other classes read the fields
 * directly, so a value set by update is seen by every later format call.
 */
package ru.galdalia.pxbooks;

import com.electronwill.nightconfig.core.Config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Language {
    @LanguageEntry("cmd.importing")
    public static String CMD_IMPORTING = "Импорт книги %s:%s.";
    @LanguageEntry("cmd.importing_cached")
    public static String CMD_IMPORTING_CACHED = "Импорт книги %s : %s из кэша.";
    @LanguageEntry("cmd.failed")
    public static String CMD_FAILED = "Не удалось спарсить книгу %s (%s). Текст ошибки: %s";
    @LanguageEntry("cmd.success.one")
    public static String CMD_SUCCESS_ONE = "Собрана одна книга.";
    @LanguageEntry("cmd.success.two_four")
    public static String CMD_SUCCESS_TWO_FOUR = "Собрана %s книги.";
    @LanguageEntry("cmd.success.le_20")
    public static String CMD_SUCCESS_LE_20 = "Собрано %d книг.";
    @LanguageEntry("cmd.success.even_more")
    public static String CMD_SUCCESS_EVEN_MORE = "Все книги собраны. Количество: %d.";


    /**
     * Entries marked nullable are set to null when their key is missing, instead of keeping the
     * default written here.
     */
    @LanguageEntry(value = "book.lore.title", nullable = true)
    public static String BOOK_LORE_TITLE = "§e%s";
    @LanguageEntry(value = "book.lore.chapter_title", nullable = true)
    public static String BOOK_LORE_CHAPTER_TITLE = "§e%s";
    @LanguageEntry(value = "book.lore.id", nullable = true)
    public static String BOOK_LORE_ID = "§2Книга № §a%d";
    @LanguageEntry(value = "book.lore.author", nullable = true)
    public static String BOOK_LORE_AUTHOR = "§fАвтор: §3%s";
    @LanguageEntry(value = "book.lore.source", nullable = true)
    public static String BOOK_LORE_SOURCE = "§7Источник: §8%s";
    @LanguageEntry(value = "book.lore.credit.1", nullable = true)
    public static String BOOK_LORE_CREDIT_LINE_1 = "§bИмпортировано модом txt2book";
    @LanguageEntry(value = "book.lore.credit.2", nullable = true)
    public static String BOOK_LORE_CREDIT_LINE_2 = "§bза авторством ExampleAuthor.";

    /**
     * Kept at runtime so update can read it through getAnnotation; value is the key looked up in
     * the language table, and nullable decides whether a missing key may null the field.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface LanguageEntry {
        String value();
        boolean nullable() default false;
    }
    static void update(Config config) {
        // getFields returns only public fields, so an annotated non-public field is never updated.
        for (var field : Language.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                if (field.isAnnotationPresent(LanguageEntry.class) && field.getType() == String.class) {
                    var annotation = field.getAnnotation(LanguageEntry.class);
                    // Night-config splits a string path on dots, so a key like cmd.success.one is
                    // read from nested tables.
                    String value = config.get(annotation.value());
                    try {
                        // A missing required key only logs a warning and leaves the field as it
                        // was: the built-in default on first load, or whatever an earlier update
                        // set.
                        if (value == null && !annotation.nullable()) {
                            PxMain.LOGGER.warn("Language key \"%s\" not found.".formatted(annotation.value()));
                        } else
                            field.set(null, value);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
