package ru.galdalia.pxbooks.text;

/**
 * @param title Название главы
 * @param content Текст главы
 */
public record Chapter(String title, String content) {
    /**
     * Prints the full content, which can be very long.
     */
    @Override
    public String toString() {
        return "Chapter{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
