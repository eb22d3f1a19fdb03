/*
 * Fetches a Telegraph article via the public getPage API with return_content=true. It flattens the
 * article's node tree into plain text and returns a one-chapter Book whose chapter title equals
 * the book title. The author defaults to "?" when absent, and the source is built from the page
 * path. Network failures, JSON shape errors and a missing result object each end in a
 * TextSourceError.
 */
package ru.galdalia.pxbooks.text.sources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.Chapter;
import ru.galdalia.pxbooks.text.TextSource;
import ru.galdalia.pxbooks.text.TextSourceError;
import ru.galdalia.pxbooks.utils.NetworkUtils;

public class TelegraphSource extends TextSource {
    private static Book parseBook(String arg) throws TextSourceError {
        String data;

        try {
            String url = "https://api.telegra.ph/getPage/%s?return_content=true".formatted(arg);
            data = NetworkUtils.readPage(url);
        } catch (IOException | URISyntaxException | InterruptedException e) {
            throw new TextSourceError("Failed to get the page.", e);
        }

        try {
            // Any parse or type error, including a missing title or path, is wrapped as a
            // TextSourceError by the catch below.
            JsonObject json = JsonParser.parseString(data).getAsJsonObject();
            JsonObject result = json.getAsJsonObject("result");

            // When the response has no result member, getAsJsonObject yields null and control
            // falls through to the final throw.
            if (result != null) {
                StringBuilder contentBuilder = new StringBuilder();

                for (JsonElement node : result.getAsJsonArray("content").asList()) {
                    // Only object nodes are walked here, so bare strings at the top level of
                    // content are skipped.
                    if (node.isJsonObject()) parseNode(contentBuilder, node.getAsJsonObject());
                }

                String title = result.get("title").getAsString();
                String author = "?";

                if (result.has("author_name")) {
                    author = result.get("author_name").getAsString();
                }
                return new Book(
                        title,
                        author,
                        "Telegraph : " + result.get("path").getAsString(),
                        List.of(
                                new Chapter(title, contentBuilder.toString())
                        )
                );
            }
        } catch (Exception e) {
            throw new TextSourceError("Failed to parse Telegraph article.", e);
        }

        throw new TextSourceError("Failed to parse the article.");
    }

    /**
     * Walks the nodes depth-first, appending text leaves in order and a node's newline only after
     * all its children. Example: {"tag":"p","children":["Hi ",{"tag":"b","children":["there"]}]}
     * yields "Hi there\n".
     */
    private static void parseNode(StringBuilder contentBuilder, JsonObject node) {
        String tag = node.get("tag").getAsString();
        JsonElement children = node.get("children");

        if (children != null) {
            for (JsonElement child : children.getAsJsonArray().asList()) {
                if (child.isJsonPrimitive()) {
                    contentBuilder.append(child.getAsString());
                } else if (child.isJsonObject()) {
                    parseNode(
                            contentBuilder,
                            child.getAsJsonObject()
                    );
                }
            }
        }

        if (tag == null) return;
        // Any tag starting with "h" gets a newline, which covers headings and also "hr".
        if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("br") || tag.startsWith("h")) {
            contentBuilder.append('\n');
        }
    }

    @Override
    protected Book getBookImplementation(String arg) throws TextSourceError {
        return parseBook(arg);
    }

    @Override
    public String getSourceName() {
        return "Telegraph";
    }
}
