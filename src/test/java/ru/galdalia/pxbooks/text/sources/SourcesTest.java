/*
 * Tests each book source end to end. The pages written into the "sites" folder are served by the
 * local sites server, and the default config's proxy points at that server, so the hosts in the
 * URLs resolve to those files. run types a command and returns the output up to the expected text,
 * which includes the books' titles, pages and lore. Helpers build zip and docx archives in memory.
 * The lower-level tests call DocxParser, ZipFilesToText and NetworkUtils directly.
 */
package ru.galdalia.pxbooks.text.sources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.galdalia.pxbooks.TestServer.page;
import static ru.galdalia.pxbooks.TestServer.run;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.galdalia.pxbooks.TestServer;
import ru.galdalia.pxbooks.text.Chapter;
import ru.galdalia.pxbooks.utils.NetworkUtils;
import ru.galdalia.pxbooks.utils.ZipFilesToText;
import ru.galdalia.pxbooks.utils.docx.DocxParser;
import ru.galdalia.pxbooks.utils.docx.Paragraph;
import ru.galdalia.pxbooks.utils.docx.Style;

class SourcesTest {
    @BeforeEach
    void reset() throws Exception {
        TestServer.reset();
    }

    /**
     * The arguments are name and text pairs, written as entries in the given order.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * @param paragraphs "Style:text", or plain text for a paragraph with no style
     */
    private static byte[] docx(String... paragraphs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (String paragraph : paragraphs) {
            // "Heading1:One" gives the style Heading1 and the text One. A plain "Intro" has one
            // part and gets no style element.
            String[] parts = paragraph.split(":", 2);
            String style = parts.length == 2 ? "<w:pPr><w:pStyle w:val=\"%s\"/></w:pPr>".formatted(parts[0]) : "";
            body.append("<w:p>%s<w:r><w:t>%s</w:t></w:r></w:p>".formatted(style, parts[parts.length - 1]));
        }
        // The root element declares the w prefix, so the namespace lookups in DocxParser match.
        return zip("word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>%s</w:body></w:document>".formatted(body));
    }

    @Test
    void telegraphWithCacheAndReset() throws Exception {
        // This is the JSON that the telegraph source reads for the page path Article-1.
        page("api.telegra.ph/getPage/Article-1", """
                {"ok": true, "result": {"path": "Article-1", "title": "Article", "content": [
                  {"tag": "h3", "children": ["Head"]},
                  {"tag": "p", "children": ["One ", {"tag": "b", "children": ["two"]}, {"tag": "br"}, "three"]}]}}
                """.getBytes(StandardCharsets.UTF_8));
        String out = run("/txt2book telegraph Article-1", "Title: Article / 1");
        assertTrue(out.contains("Importing the book Telegraph:Article-1."));
        assertTrue(out.contains("One book is made."));
        // The heading and the paragraph become separate blocks. The bold child's text is inlined,
        // and the br element breaks the line. With no trailing flag, a blank line follows each
        // line.
        assertTrue(out.contains("Author: ?\n  Page 1:\n    Head\n    \n    One two\n    \n    three\n  Lore"));
        // With false, the listing shows "Name:" instead of "Title:", and the import is reported as
        // coming from the cache.
        assertTrue(run("/txt2book telegraph Article-1 false", "Name: Article / 1").contains("from the cache"));
        // After resetCache, the same import fetches the page again.
        run("/txt2book resetCache", "");
        assertTrue(run("/txt2book telegraph Article-1", "Title: Article / 1").contains("Importing the book Telegraph:Article-1."));
    }

    @Test
    void ficbookWithParts() throws Exception {
        // The index page gives the title, author and list of parts, and each part is read from its
        // own href.
        page("ficbook.net/readfic/77/index.html", """
                <div class="fanfic-main-info"><h1>Work</h1></div><div class="creator-info"><a>Writer</a></div>
                <div class="js-public-beta-description">About</div>
                <ul class="list-of-fanfic-parts"><li class="part"><a href="/readfic/77/1">Part 1:Start</a></li>
                <li class="part"><a href="/readfic/77/2">End</a></li></ul>""".getBytes(StandardCharsets.UTF_8));
        page("ficbook.net/readfic/77/1", "<div id=\"content\">First\ntext</div>".getBytes(StandardCharsets.UTF_8));
        page("ficbook.net/readfic/77/2", "<div id=\"content\">Second</div>".getBytes(StandardCharsets.UTF_8));
        // Each part becomes its own book. "Part 1:Start" is titled "Start", the text after the
        // colon.
        String out = run("/txt2book ficbook 77 false", "Name: End / 2");
        assertTrue(out.contains("2 books are made."));
        // With false, the part's lines follow each other with no blank lines between them.
        assertTrue(out.contains("Name: Start / 1\n  Page 1:\n    First\n    text\n"));
        assertTrue(out.contains("Lore: §fAuthor: §3Writer\n  Lore: §7Source: §8Ficbook 77"));
    }

    @Test
    void ficbookSinglePartAndFailures() throws Exception {
        // A page with no parts list but with a content block gives one book.
        page("ficbook.net/readfic/78/index.html", """
                <div class="fanfic-main-info"><h1>Single</h1></div><div class="creator-info"><a>Writer</a></div>
                <div class="js-public-beta-description">About</div><div id="content">Only text</div>"""
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(run("/txt2book ficbook 78", "Title: Single / 1").contains("Page 1:\n    Only text"));
        page("ficbook.net/readfic/79/index.html", "<h1>No info</h1>".getBytes(StandardCharsets.UTF_8));
        // A page that lacks the expected info blocks gives the parse failure message.
        run("/txt2book ficbook 79", "Failed to parse the book ficbook.net (79). Error: Failed to parse main page.");
        // No file exists for 80, so the read error surfaces wrapped in the message.
        run("/txt2book ficbook 80", "Failed to parse the book ficbook.net (80). Error: ru.galdalia.pxbooks.text.TextSourceError: Failed to read page.");
    }

    @Test
    void ponyFictionFromZip() throws Exception {
        // The story page gives the title and author, and the text comes from the zipped download.
        page("ponyfiction.org/story/5/index.html", """
                <h1 id="story_title">Pony Tale</h1><div class="story-info"><a class="authorlink">Pony</a></div>"""
                .getBytes(StandardCharsets.UTF_8));
        // The entries are stored with b first, so archive order differs from name order.
        page("ponyfiction.org/story/5/download/.html.zip", zip(
                "b.html", "<h2>Second</h2>\n<p>B text</p>", "a.html", "<h2>First</h2>\n<p>A text</p>"));
        // The books follow archive order, so "Second" is number 1 and "First" is number 2.
        String out = run("/txt2book ponyfiction 5", "Title: First / 2");
        assertTrue(out.contains("Title: Second / 1\n  Author: Pony\n  Page 1:\n    Second\n    \n    B text"));
        // The lore shows the story title and then the chapter title.
        assertTrue(out.contains("Lore: §ePony Tale\n  Lore: §eSecond"));
    }

    @Test
    void docxChapters() throws Exception {
        // The Title paragraph names the first chapter, each heading starts a new one, and the
        // heading "Empty" with no text after it adds no book. That leaves three books.
        page("files.test/book.docx", docx("Title:Book", "Intro", "Heading1:One", "One text", "Heading2:Empty", "Heading1:Two", "Two text"));
        String out = run("/txt2book docx \"http://files.test/book.docx\"", "Title: Two / 3");
        assertTrue(out.contains("Title: Book / 1\n  Author: ?\n  Page 1:\n    Intro"));
        assertTrue(out.contains("Title: One / 2\n  Author: ?\n  Page 1:\n    One text"));
        assertTrue(out.contains("Lore: §7Source: §8docx"));

        var source = new DocxSource();
        page("files.test/intro.docx", docx("Name", "Before", "Heading1:First", "After"));
        // With no Title paragraph, the text before the first heading joins that heading's chapter,
        // and each paragraph ends with a newline.
        assertEquals(List.of(new Chapter("First", "Name\nBefore\nAfter\n")), source.getBook("http://files.test/intro.docx").chapters());
        page("files.test/plain.docx", docx("Name", "Text"));
        // With no headings, all the text becomes one chapter named "Untitled".
        assertEquals(List.of(new Chapter("Untitled", "Name\nText\n")), source.getBook("http://files.test/plain.docx").chapters());

        // A missing file ends in a failure message that names the source class and the URL.
        run("/txt2book docx \"http://files.test/none.docx\"", "Failed to parse the book DocxSource (http://files.test/none.docx)");
    }

    @Test
    void docxParserStyles() throws Exception {
        // Title maps to TITLE, Heading3 to HEADING, and Quote or no style to NORMAL.
        List<Paragraph> paragraphs = new DocxParser().parse(new ByteArrayInputStream(docx("Title:T", "Heading3:H", "Quote:Q", "P")));
        assertEquals(List.of(new Paragraph("T", Style.TITLE), new Paragraph("H", Style.HEADING),
                new Paragraph("Q", Style.NORMAL), new Paragraph("P", Style.NORMAL)), paragraphs);
    }

    @Test
    void zipFilesInArchiveOrder() throws Exception {
        // The result follows archive order, not name order.
        assertEquals(List.of("z", "a"), ZipFilesToText.of(new ByteArrayInputStream(zip("2.html", "z", "1.html", "a"))));
    }

    @Test
    void fileOverMaximumSizeIsRefused() throws Exception {
        // With the limit set to 10 bytes, a 10-byte file passes and an 11-byte file throws
        // IOException.
        TestServer.config("maximum_file_size = 10485760", "maximum_file_size = 10");
        page("files.test/ten", "0123456789".getBytes(StandardCharsets.UTF_8));
        page("files.test/eleven", "0123456789A".getBytes(StandardCharsets.UTF_8));
        assertEquals("0123456789", NetworkUtils.readPage("http://files.test/ten"));
        assertThrows(IOException.class, () -> NetworkUtils.readPage("http://files.test/eleven"));
    }
}
