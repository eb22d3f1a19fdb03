// Stand-in for the websites that the mod reads: an HTTP proxy on a local port that answers
// http://HOST/PATH and, through a CONNECT tunnel, https://HOST/PATH with the file FOLDER/HOST/PATH
// (index.html for a path ending in "/", the query ignored), or 404. TLS is ended with the key store
// named by -Djavax.net.ssl.keyStore (stubs/sites.p12).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Sites {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Serving %s on 127.0.0.1:%d".formatted(args[0], server.getLocalPort()));
        serve(server, Path.of(args[0]));
    }

    /**
     * Serves the folder on a free port in a background thread.
     */
    public static int start(Path folder) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(server, folder), "Sites");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    private static void serve(ServerSocket server, Path folder) {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> handle(socket, folder)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void handle(Socket socket, Path folder) {
        try (socket) {
            String[] request = readRequestLine(socket.getInputStream());
            if (request[0].equals("CONNECT")) {
                String host = request[1].substring(0, request[1].lastIndexOf(':'));
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, null, socket.getPort(), false);
                tls.setUseClientMode(false);
                try (tls) {
                    // Reads one request in the tunnel and closes it; a real proxy relays every
                    // byte.
                    String path = URI.create(readRequestLine(tls.getInputStream())[1]).getPath();
                    answer(tls.getOutputStream(), folder.resolve(host + path));
                }
            } else {
                URI uri = URI.create(request[1]);
                answer(socket.getOutputStream(), folder.resolve(uri.getHost() + uri.getPath()));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Sites: " + e);
        }
    }

    private static void answer(OutputStream out, Path file) throws IOException {
        if (file.toString().endsWith("/") || Files.isDirectory(file)) file = file.resolve("index.html");
        boolean found = Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.US_ASCII);
        // Each reply closes the connection, so a client cannot reuse it.
        String head = "HTTP/1.1 %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n".formatted(found ? "200 OK" : "404 Not Found", body.length);
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * Reads the request up to its blank line and returns the words of its first line.
     */
    private static String[] readRequestLine(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) throw new IOException("Connection closed in the request head");
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII).split("\r\n")[0].split(" ");
    }
}
