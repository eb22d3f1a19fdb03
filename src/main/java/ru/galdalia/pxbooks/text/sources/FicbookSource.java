/*
 * Builds a Book from a fic on ficbook.net. getInfo reads the fic's main page for title, author and
 * description, then collects one entry per chapter link. When no chapter list exists, it uses a
 * single entry pointing back at the main page. getBookImplementation then fetches each entry's
 * page in order and takes the text of its #content element. Settings turn off newline doubling and
 * keep alignment.
 */
package ru.galdalia.pxbooks.text.sources;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.galdalia.pxbooks.converter.TextProcessor;
import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.Chapter;
import ru.galdalia.pxbooks.text.TextSource;
import ru.galdalia.pxbooks.text.TextSourceError;
import ru.galdalia.pxbooks.utils.NetworkUtils;

public class FicbookSource extends TextSource {
    private static FanficInfo getInfo(String arg) throws TextSourceError {
        // arg is placed directly into the URL path, so it is expected to be the fic's identifier.
        String uri = "https://ficbook.net/readfic/%s/".formatted(arg);

        String html;

        try {
            html = NetworkUtils.readPage(uri);
        } catch (URISyntaxException | InterruptedException | IOException e) {
            throw new TextSourceError("Failed to read page.", e);
        }

        Document doc = Jsoup.parse(html);

        String title;
        String author;
        String description;

        // requireNonNull turns any missing element into a NullPointerException, which is caught
        // just below and reported as a parse failure.
        try {
            title = Objects.requireNonNull(doc.selectFirst(".fanfic-main-info h1")).text();
            author = Objects.requireNonNull(doc.selectFirst(".creator-info a")).text();
            description = Objects.requireNonNull(doc.selectFirst(".js-public-beta-description")).wholeText();
        } catch (NullPointerException e) {
            throw new TextSourceError("Failed to parse main page.");
        }

        List<ChapterEntry> entries = new ArrayList<>();

        Elements listOfFanficParts = doc.getElementsByClass("list-of-fanfic-parts");

        if (!listOfFanficParts.isEmpty()) {
            for (Element partElem : listOfFanficParts.select(".part")) {
                Element linkElem = partElem.child(0);

                String chapterTitle = linkElem.text();
                // Drops everything up to and including the first colon: "Глава 1: Начало" becomes
                // " Начало", with its leading space kept. With no colon, indexOf gives -1, so the
                // substring starts at 0 and the whole text is kept.
                chapterTitle = chapterTitle.substring(chapterTitle.indexOf(':') + 1);

                // The href is joined to the site root, so it must be a site-relative path.
                String chapterUri = "https://ficbook.net" + linkElem.attribute("href").getValue();

                entries.add(new ChapterEntry(
                        chapterTitle,
                        chapterUri
                ));
            }
        } else {
            // A single-chapter fic reuses the book title and main page URI, so getChapter reads
            // #content from that same page.
            entries.add(new ChapterEntry(title, uri));
        }

        return new FanficInfo(title, author, description, entries);
    }

    private static Chapter getChapter(FanficInfo info, ChapterEntry entry) throws TextSourceError {
        String html;

        try {
            html = NetworkUtils.readPage(entry.uri);
        } catch (URISyntaxException | InterruptedException | IOException e) {
            throw new TextSourceError("Failed to read page.", e);
        }

        Document doc = Jsoup.parse(html);

        Element contentElem = doc.getElementById("content");

        if (contentElem == null) {
            throw new TextSourceError("Failed to get the chapter content.");
        }

        // wholeText keeps the element's text with its original whitespace and line breaks, which
        // TextProcessor then uses as paragraph breaks.
        String content = contentElem.wholeText();

        return new Chapter(entry.title, content);
    }

    @Override
    protected Book getBookImplementation(String arg) throws TextSourceError {
        List<Chapter> chapters = new ArrayList<>();
        // Chapters are fetched one after another. A failure on any chapter aborts the whole book,
        // so TextSource.getBook caches nothing for it.
        FanficInfo info = getInfo(arg);

        for (ChapterEntry entry : info.chapters) {
            chapters.add(getChapter(info, entry));
        }

        return new Book(
                info.title,
                info.author,
                "Ficbook %s".formatted(arg),
                chapters
        );
    }

    @Override
    public TextProcessor.Settings getSettings() {
        return new TextProcessor.Settings(false, true);
    }

    @Override
    public String getSourceName() {
        return "ficbook.net";
    }

    private record FanficInfo(
            String title,
            String author,
            String description,
            List<ChapterEntry> chapters
    ) {
    }

    private record ChapterEntry(
            String title,
            String uri
    ) {
    }
}
