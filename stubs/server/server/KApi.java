package server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for com.k's analytics API (com.k's Config.getBaseUrl(): the app's server_base_url, then "k"):
 * <ul>
 * <li>POST /k/v1/analytics/multi: a batch of events (JSON array), each kept with its fields;</li>
 * <li>GET /k/v1/sdk_parameter: the SDK parameters held, a JSON array of {key, type, value};</li>
 * <li>DELETE /k/v1/erase_client_history/&lt;client id&gt;: drops the events of that client.</li>
 * </ul>
 * Each request must carry the app's signature (com.k's Utils.getHmacHeaders: "Authorization: kairos
 * &lt;token&gt;:&lt;HMAC-SHA1 with the secret&gt;"), else it gets 401. The token and secret are those of
 * src/main/res/values/k.xml, which the app hands to com.k (which lower-cases them).
 */
public class KApi implements HttpHandler {

    public static final String APP_SECRET = "1f2f3ec6022fea6c8f595c47ca486ee2";
    public static final String APP_TOKEN = "flashcode-beacons";

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Events received, each with its fields. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    /** Number of event batches received. */
    public final AtomicInteger batches = new AtomicInteger();
    /** SDK parameters served, in order: each a key, a type and a value. */
    public final List<Map<String, String>> parameters = new CopyOnWriteArrayList<>();
    /** Number of SDK parameter requests served. */
    public final AtomicInteger parameterRequests = new AtomicInteger();

    public KApi() {
        parameter("regions", "string_dictionary",
                "[{\"uuid\":\"e6b7716e-df7a-4e61-9469-6b1a1f9a11fe\"},{\"uuid\":\"cb77a7ef-e3f6-4375-baed-a107205dae7f\"}]");
        parameter("config_update_interval", "long", "604800000");
        parameter("debouncer_delay", "long", "5000");
        parameter("start_ranging", "int", "1");
        parameter("retry_backoff", "float", "1.3");
    }

    /** Sets the SDK parameter of that key (replacing any held). */
    public void parameter(String key, String type, String value) {
        parameters.removeIf(p -> p.get("key").equals(key));
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("key", key);
        entry.put("type", type);
        entry.put("value", value);
        parameters.add(entry);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = ReplacementServer.body(exchange);
        String path = exchange.getRequestURI().getPath();
        String verb = exchange.getRequestMethod();
        if (!signed(exchange, verb, body, path)) {
            ReplacementServer.reply(exchange, 401, "{\"error\":\"bad signature\"}");
        } else if (verb.equals("POST") && path.equals("/k/v1/analytics/multi")) {
            List<Map<String, Object>> batch = JSON.readValue(body, new TypeReference<List<Map<String, Object>>>() { });
            events.addAll(batch);
            batches.incrementAndGet();
            ReplacementServer.reply(exchange, 200, "{}");
        } else if (verb.equals("GET") && path.equals("/k/v1/sdk_parameter")) {
            parameterRequests.incrementAndGet();
            ReplacementServer.reply(exchange, 200, JSON.writeValueAsString(new ArrayList<>(parameters)));
        } else if (verb.equals("DELETE") && path.startsWith("/k/v1/erase_client_history/")) {
            String clientId = path.substring(path.lastIndexOf('/') + 1);
            events.removeIf(e -> clientId.equals(e.get("cid")));
            ReplacementServer.reply(exchange, 200, "{}");
        } else {
            ReplacementServer.reply(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Checks the signature: verb, MD5 of the body, content type, x-date, no custom headers, path. */
    private boolean signed(HttpExchange exchange, String verb, String body, String path) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("x-date");
        if (authorization == null || date == null) {
            return false;
        }
        try {
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
            String signed = String.join("\n", verb, md5, "application/json; charset=utf-8", date, "", path);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            return authorization.equals("kairos " + APP_TOKEN + ":" + signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
