/*
 * Stand-in for the news site whose JSON feed the app reads (an outside server that can't be had
 * here). It serves the posts of stubs/newssite/posts.json and the pictures of
 * stubs/newssite/images/ on this machine, for any host name; the app keeps its URLs and reaches it
 * through the JVM's http.proxyHost and http.proxyPort.
 */
package newssite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsSite {

    private static final Path DIR = Paths.get("stubs", "newssite");

    /** Starts the site on 127.0.0.1; port 0 picks a free one, read from getAddress(). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", NewsSite::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        exchange.getRequestBody().readAllBytes();
        if (path.endsWith(".png")) {
            Path file = DIR.resolve("images").resolve(Paths.get(path).getFileName());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
                return;
            }
        } else if (query != null && query.contains("json=1")) {
            send(exchange, 200, "application/json; charset=UTF-8", feed(path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** "/" lists every post; "/category/.../slug/" only those with a category of that slug. */
    private static String feed(String path) throws IOException {
        String[] segments = path.split("/");
        String slug = path.startsWith("/category/") ? segments[segments.length - 1] : null;
        JsonArray all = JsonParser.parseString(Files.readString(DIR.resolve("posts.json"))).getAsJsonArray();
        JsonArray posts = new JsonArray();
        for (JsonElement post : all) {
            if (slug == null || hasCategory(post.getAsJsonObject(), slug)) {
                posts.add(post);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        body.addProperty("count", posts.size());
        body.add("posts", posts);
        return body.toString();
    }

    private static boolean hasCategory(JsonObject post, String slug) {
        for (JsonElement category : post.getAsJsonArray("categories")) {
            if (slug.equals(category.getAsJsonObject().get("slug").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
