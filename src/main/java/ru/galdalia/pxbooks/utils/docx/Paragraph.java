package ru.galdalia.pxbooks.utils.docx;

/**
 * @param content Текст абзаца
 * @param style Стиль абзаца
 */
public record Paragraph(String content, Style style) {
}
