/*
 * Fetches web pages through one shared HttpClient, which setProxy replaces. Any request sent after
 * a setProxy call uses the rebuilt client, with redirects followed, a 10-second connect timeout
 * and the optional proxy. openPageStream buffers the whole body in memory under the configured
 * size cap, and readPage decodes that buffer as UTF-8. Callers need no cleanup of the network
 * body, because the returned stream is already in memory.
 */
package ru.galdalia.pxbooks.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ru.galdalia.pxbooks.PxMain;

public class NetworkUtils {
    private static HttpClient client = HttpClient.newHttpClient();

    /**
     * @param proxy "host:port", or empty for a direct connection
     */
    public static void setProxy(String proxy) {
        HttpClient.Builder builder = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(Duration.ofSeconds(10));
        if (proxy != null && !proxy.isEmpty()) {
            int colon = proxy.lastIndexOf(':');
            builder.proxy(ProxySelector.of(new InetSocketAddress(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1)))));
        }
        // Swapping the static field affects every later call from every caller.
        client = builder.build();
    }

    public static String readPage(String url) throws URISyntaxException, InterruptedException, IOException {
        try (InputStream stream = openPageStream(url)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the whole body, refusing one larger than the config's maximum_file_size.
     */
    public static InputStream openPageStream(String url) throws URISyntaxException, InterruptedException, IOException {
        HttpRequest request = HttpRequest.newBuilder(new URI(url)).build();
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream body = response.body()) {
            // The status is checked inside the try block, so the response body is closed even when
            // a non-200 reply throws.
            if (response.statusCode() != 200) throw new IOException("HTTP %d: %s".formatted(response.statusCode(), url));
            int maxFileSize = PxMain.getMaxFileSize();
            // Reading one byte past the limit tells "exactly the limit" apart from "larger". With
            // a limit of 10, a 10-byte body reads 10 bytes and passes, while an 11-byte body reads
            // 11 and is refused.
            byte[] bytes = body.readNBytes(maxFileSize + 1);
            if (bytes.length > maxFileSize) throw new IOException("The file is larger than %d bytes.".formatted(maxFileSize));
            return new ByteArrayInputStream(bytes);
        }
    }
}
