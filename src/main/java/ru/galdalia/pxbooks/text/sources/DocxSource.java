/*
 * Reads a docx document from a URL and turns its paragraphs into a Book. The first paragraph's
 * text becomes the book title. parseChapters then groups the paragraphs into chapters, with TITLE
 * and HEADING paragraphs acting as chapter titles. Author and source are fixed to "?" and "docx",
 * and any exception becomes a TextSourceError.
 */
package ru.galdalia.pxbooks.text.sources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.Chapter;
import ru.galdalia.pxbooks.text.TextSource;
import ru.galdalia.pxbooks.text.TextSourceError;
import ru.galdalia.pxbooks.utils.NetworkUtils;
import ru.galdalia.pxbooks.utils.docx.DocxParser;
import ru.galdalia.pxbooks.utils.docx.Paragraph;
import ru.galdalia.pxbooks.utils.docx.Style;

public class DocxSource extends TextSource {
    private static final int MAX_URL_LENGTH = 20;

    private String url;

    @Override
    protected Book getBookImplementation(String url) throws TextSourceError {
        this.url = url;
        
        try (InputStream inputStream = NetworkUtils.openPageStream(url)) {
            List<Paragraph> paragraphs = new DocxParser().parse(inputStream);

            // An empty paragraph list makes getFirst throw, which lands in the catch below. The
            // first paragraph is still passed to parseChapters as well.
            String title = paragraphs.getFirst().content();

            List<Chapter> chapters = parseChapters(paragraphs);

            return new Book(
                title,
                "?",
                "docx",
                chapters
            );
        } catch (Exception e) {
            // Every failure, including the parser's, is rethrown as TextSourceError.
            throw new TextSourceError("Failed to read the docx file.", e);
        }
    }

    @Override
    public String getSourceName() {
        return "DocxSource";
    }

    /**
     * Example: [Heading A, text x, Heading B, text y] gives chapters A:"x\n" and B:"y\n". Two
     * headings in a row keep only the later title. Text after the last heading is flushed at the
     * end, named "Untitled" if no heading was ever seen.
     */
    private List<Chapter> parseChapters(List<Paragraph> paragraphs) {
        List<Chapter> chapters = new ArrayList<>();
        String title = "";
        StringBuilder chapterText = new StringBuilder();

        for (Paragraph paragraph : paragraphs) {
            if (paragraph.style() == Style.TITLE || paragraph.style() == Style.HEADING) {
                // Text before the first heading has an empty title, so it is not flushed here. It
                // stays in the builder and becomes the start of the first heading's chapter.
                if (!chapterText.isEmpty() && !title.isEmpty()) {
                    chapters.add(new Chapter(title, chapterText.toString()));
                    chapterText.setLength(0);
                }
                title = paragraph.content();
            } else {
                chapterText.append(paragraph.content()).append('\n');
            }
        }

        if (!chapterText.isEmpty()) {
            String finalTitle = title.isEmpty() ? "Untitled" : title;
            chapters.add(new Chapter(finalTitle, chapterText.toString()));
        }

        return chapters;
    }
}
