package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside servers that the app and its SDKs call and that cannot be reached here. One server on
 * loopback serves them all, each API under its own path, and keeps what it receives in memory. The app and the SDKs
 * reach it through the string resource {@code server_base_url} (src/main/res/values/server.xml).
 *
 * Started by {@code main(port)} (README), or by the tests with {@link #start(int)}.
 */
public class ReplacementServer {

    private final HttpServer http;

    /** com.k's API, under /k/. */
    public final KApi k = new KApi();

    /** com.lorveria's API and ingest, under /lorveria/. */
    public final LorveriaApi lorveria = new LorveriaApi();

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/k/", k);
        http.createContext("/lorveria/", lorveria);
        http.createContext("/ws/", new FlashCodeApi(port));
        http.createContext("/ralvenia/", new RalveniaApi());
    }

    /** Starts a server on the loopback port given. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads the request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Reads an {@code application/x-www-form-urlencoded} body, or the query string when the body is empty. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        String text = body(exchange);
        if (text.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery();
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Sends an answer with the given status and JSON (or text) body. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Replacement server listening on loopback port " + port);
    }
}
