package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the scanning SDK's redirect service (com.ralvenia's SdkDataHolder.createRedirectUrl: the app's
 * server_base_url, then "ralvenia/service?", then "&amp;cont=&lt;content or indirect id&gt;&amp;uuid=...&amp;format=...
 * &amp;type=..."), written from its callers, the indirect retrievers and the web actions:
 * <ul>
 * <li>GET /ralvenia/service?...&amp;type=vcard: the vCard kept for the id in cont (200), which
 * SdkIndirectVCardRetriever reads as the body;</li>
 * <li>GET /ralvenia/service?...&amp;type=web: a redirect (302, Location) to the web address kept for the id in cont
 * (or for the 15-digit code itself, which the web actions open once it is retrieved), or, when cont is itself a web
 * address (a direct web code), to it; SdkIndirectWebRetriever reads the Location header without following it.</li>
 * </ul>
 * Anything else, and an id with no content of that kind, gets 404. The contents are in the static table below: each
 * new server starts it afresh (with the two contents below), and tests seed and read it there.
 */
public class RalveniaApi implements HttpHandler {

    /** Indirect contents by id: a vCard, or a web address. */
    public static final Map<String, String> contents = new LinkedHashMap<>();

    public RalveniaApi() {
        synchronized (RalveniaApi.class) {
            contents.clear();
            contents.put("5241234567890123", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Roe;Jane\r\nTEL;CELL:0611223344\r\nEND:VCARD\r\n");
            contents.put("5411234567890123", "https://www.example.com/welcome");
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ReplacementServer.form(exchange);
        String cont = query.getOrDefault("cont", "");
        // a 15-digit indirect code, as the SDK opens it, stands for its 16-digit id: the type digit ('1' web, '4' the
        // others) goes third, as the SDK's premium parser widens it
        if (cont.matches("\\d{15}")) {
            cont = cont.substring(0, 2) + ("web".equals(query.get("type")) ? "1" : "4") + cont.substring(2);
        }
        String content;
        synchronized (RalveniaApi.class) {
            content = contents.get(cont);
        }
        boolean vCard = content != null && content.startsWith("BEGIN:VCARD");
        if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals("/ralvenia/service")) {
            ReplacementServer.reply(exchange, 404, "{\"error\":\"not found\"}");
        } else if ("vcard".equals(query.get("type")) && vCard) {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/x-vcard; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else if ("web".equals(query.get("type")) && (content != null && !vCard || web(cont))) {
            String address = content != null ? content : cont;
            // a "www." address, as the SDK's web parser takes it, is sent with its scheme
            exchange.getResponseHeaders().set("Location", address.regionMatches(true, 0, "www.", 0, 4) ? "http://" + address : address);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else {
            ReplacementServer.reply(exchange, 404, "{\"error\":\"no content for " + cont + "\"}");
        }
    }

    /** Whether the content is a web address, by the prefixes of the SDK's web parser (market:// aside). */
    private static boolean web(String content) {
        return content.matches("(?is)(https?://|rtsp://|www\\.).+");
    }
}
