/*
 * Paragraph kinds that DocxParser derives from a paragraph's style name.
 */
package ru.galdalia.pxbooks.utils.docx;

public enum Style {
    TITLE,
    HEADING,
    NORMAL
}
