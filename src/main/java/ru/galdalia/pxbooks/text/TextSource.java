package ru.galdalia.pxbooks.text;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.galdalia.pxbooks.converter.TextProcessor;

/**
 * Базовый класс источника текста
 *
 * <p>Абстракция, которая отвечает за практически все операции с содержимым, расположенным по одной ссылке
 */
public abstract class TextSource {
    /** Максимальное количество закэшированных книг */
    private static final int MAX_ENTRIES = 15;
    /** Кэш книг */
    private static final Map<String, Book> bookCache =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Book> eldest) {
                    return size() > MAX_ENTRIES;
                }
            };

    /**
     * Создаёт объект книги
     *
     * @param arg Данные, необходимые для поиска содержимого
     * @return Объект книги
     * @throws TextSourceError Ошибки при получении объекта книги
     */
    public Book getBook(String arg) throws TextSourceError {
        // Keys are prefixed with the source name, so the same argument from different sources does
        // not collide.
        String cacheKey = getCacheKey(arg);
        Book book = bookCache.get(cacheKey);

        // A failing fetch throws before put, so failures are never cached and are retried on the
        // next call.
        if (book == null) {
            book = getBookImplementation(arg);
            bookCache.put(cacheKey, book);
        }

        return book;
    }

    /**
     * Проверка на наличие в кэше определённой книги
     */
    public boolean isCached(String arg) {
        // containsKey does not change the access order.
        return bookCache.containsKey(getCacheKey(arg));
    }

    /**
     * Метод, который отвечает за конкретно создание объекта книги, вызывается в {@link TextSource#getBook(String)}
     *
     * @param arg Данные, необходимые для поиска содержимого
     * @return Объект книги
     * @throws TextSourceError Ошибки при получении объекта книги
     * @see TextSource#getBook(String)
     */
    protected abstract Book getBookImplementation(String arg) throws TextSourceError;

    /**
     * @return Имя источника
     */
    public String getSourceName() {
        return "Н/Д";
    }

    /**
     * @return Настройки, с которыми текстовый процессор посадит текст на страницы
     */
    public TextProcessor.Settings getSettings() {
        return new TextProcessor.Settings();
    }

    /**
     * Subclasses that keep the default name share the "Н/Д" prefix.
     */
    private String getCacheKey(String arg) {
        return getSourceName() + "#" + arg;
    }

    /**
     * Очищает кэш источников
     */
    public static void resetCache() {
        bookCache.clear();
    }
}
