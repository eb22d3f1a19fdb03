package ru.galdalia.pxbooks.text;

import java.util.List;

/**
 * @param title Название книги
 * @param author Автор
 * @param source Источник, показывается в описании книги
 * @param chapters Главы
 */
public record Book(String title, String author, String source, List<Chapter> chapters) {
}
