package ru.galdalia.pxbooks;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import ru.galdalia.pxbooks.text.TextSource;
import standin.Server;
import standin.Sites;

/**
 * The stand-in server with the mod, and the stand-in websites serving the folder "sites", started
 * once for all tests.
 */
public class TestServer {
    public static final Path CONFIG = Path.of("config/txt2book.toml");
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    public static Server server;
    private static int port;

    /**
     * Restores the default config with the proxy set, an empty cache and an empty inventory.
     */
    public static synchronized void reset() throws Exception {
        // Starts the sites and the server only once per run. The method is synchronized, so
        // parallel callers never start them twice.
        if (server == null) {
            port = Sites.start(Path.of("sites"));
            server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
        }
        config();
        TextSource.resetCache();
        server.player.method_31548().stacks.clear();
    }

    /**
     * Writes the default config with the proxy set and the given pairs of text replaced, then
     * reloads it.
     */
    public static void config(String... replacements) throws Exception {
        String toml = new String(TestServer.class.getResourceAsStream("/txt2book.toml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("proxy = \"\"", "proxy = \"127.0.0.1:%d\"".formatted(port));
        // Replacements come in pairs, and an odd count throws. Text that is not found is left
        // unchanged without any error.
        for (int i = 0; i < replacements.length; i += 2) {
            toml = toml.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(CONFIG, toml);
        run("/txt2book reload", "txt2book reloaded");
    }

    /**
     * Types the line and waits until the output that follows holds the expected text.
     */
    public static String run(String line, String expected) throws Exception {
        // Only output written after this point is searched, so earlier messages can't satisfy the
        // check.
        int from = output.size();
        server.run(line);
        String text = "";
        // Polls every 50 ms for at most 200 tries, about 10 s. An empty expected string passes at
        // once.
        for (int i = 0; i < 200 && !text.contains(expected); i++) {
            Thread.sleep(50);
            byte[] bytes = output.toByteArray();
            text = new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
        }
        if (!text.contains(expected)) fail("No \"%s\" after %s in:%n%s".formatted(expected, line, text));
        return text;
    }

    public static void page(String path, byte[] content) throws Exception {
        Path file = Path.of("sites", path);
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }
}
