/*
 * Builds a Book from a ponyfiction.org story identified by arg. The story page is fetched first
 * for the title and author. Then the story's zipped HTML download is opened, and each text from
 * ZipFilesToText.of is parsed into a chapter, in the order it yields them. Each chapter is titled
 * by its first h2. Exceptions are wrapped into TextSourceError, with a dedicated message for a
 * malformed download URL.
 */
package ru.galdalia.pxbooks.text.sources;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.Chapter;
import ru.galdalia.pxbooks.text.TextSource;
import ru.galdalia.pxbooks.text.TextSourceError;
import ru.galdalia.pxbooks.utils.NetworkUtils;
import ru.galdalia.pxbooks.utils.ZipFilesToText;

public class PonyFictionSource extends TextSource {
    @Override
    protected Book getBookImplementation(String arg) throws TextSourceError {
        String downloadUrl = "https://ponyfiction.org/story/%s/download/.html.zip".formatted(arg);

        try {
            Document bookPage = getBookPage(arg);
            String title = parseBookTitle(bookPage);
            String author = parseAuthorName(bookPage);
            String source = "PonyFiction:%s".formatted(arg);

            InputStream inputStream = NetworkUtils.openPageStream(downloadUrl);
            List<Chapter> chapters = new ArrayList<>();

            for (String chapterText : ZipFilesToText.of(inputStream)) {
                chapters.add(parseChapter(chapterText));
            }

            return new Book(
                    title,
                    author,
                    source,
                    chapters
            );
        } catch (MalformedURLException e) {
            throw new TextSourceError("Malformed URI: %s.".formatted(downloadUrl), e);
        } catch (Exception e) {
            throw new TextSourceError("Unknown exception.", e);
        }
    }

    @Override
    public String getSourceName() {
        return "PonyFiction";
    }

    private static Document getBookPage(String arg) throws TextSourceError {
        try {
            String html = NetworkUtils.readPage("https://ponyfiction.org/story/%s/".formatted(arg));
            return Jsoup.parse(html);
        } catch (URISyntaxException | InterruptedException | IOException e) {
            throw new TextSourceError("Failed to get the book page.", e);
        }
    }

    private static String parseAuthorName(Document doc) {
        Element authorElem = doc.selectFirst(".story-info .authorlink");
        // With assertions disabled, a missing element fails as a NullPointerException from text().
        // getBookImplementation then wraps it as an unknown exception.
        assert authorElem != null;
        return authorElem.text();
    }

    private static String parseBookTitle(Document doc) {
        Element elem = doc.getElementById("story_title");
        // Same as for the author: without assertions enabled, a missing story_title element
        // surfaces as a NullPointerException.
        assert elem != null;
        return elem.text();
    }

    private static Chapter parseChapter(String text) throws TextSourceError {
        Document doc = Jsoup.parse(text);

        Element titleElem = doc.body().getElementsByTag("h2").first();
        if (titleElem == null) {
            throw new TextSourceError("Failed to parse the chapter title.");
        }

        String title = titleElem.text();
        // The content is the whole body text, so it also contains the h2 title text found above.
        String content = doc.body().wholeText();

        return new Chapter(title, content);
    }
}
