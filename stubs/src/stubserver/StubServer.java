/*
 * Stand-in for three outside servers the app calls: the Google Apps Script sheet endpoint
 * (/macros/s/<script>/exec?sheet=NAME), the YouTube Data API videos endpoint (/youtube/v3/videos?id=a,b)
 * and Google Drive (/thumbnail?id=X, /uc?export=download&id=X). It answers from the data files:
 * <dataDir>/sheets/NAME.json (a JSON array of rows), <dataDir>/youtube/ID.json (one video item each)
 * and <dataDir>/drive/ID.ext (images and PDFs).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer server;
    private final File dataDir;

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static StubServer start(File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubServer stub = new StubServer(server, dataDir);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/macros/s/") && path.endsWith("/exec")) {
            String name = query.get("sheet");
            File file = new File(dataDir, "sheets/" + name + ".json");
            if (name != null && file.isFile()) {
                sendJson(exchange, "{\"" + name + "\":" + readText(file) + "}");
                return;
            }
        } else if (path.equals("/youtube/v3/videos")) {
            StringBuilder items = new StringBuilder();
            // Only id is read, and the part and key parameters that the YouTube Data API requires
            // are ignored.
            for (String id : query.getOrDefault("id", "").split(",")) {
                File file = new File(dataDir, "youtube/" + id.trim() + ".json");
                if (id.trim().length() != 0 && file.isFile()) {
                    items.append(items.length() == 0 ? "" : ",").append(readText(file));
                }
            }
            sendJson(exchange, "{\"items\":[" + items + "]}");
            return;
        } else if (path.equals("/thumbnail") || path.equals("/uc")) {
            File[] files = new File(dataDir, "drive").listFiles();
            String id = query.get("id");
            // Both paths send the file's own bytes, so /thumbnail for a PDF returns the PDF
            // itself, unlike Drive, which returns a rendered image.
            for (int i = 0; files != null && id != null && i < files.length; i++) {
                String name = files[i].getName();
                if (name.lastIndexOf('.') > 0 && name.substring(0, name.lastIndexOf('.')).equals(id)) {
                    send(exchange, 200, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(files[i].toPath()));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
