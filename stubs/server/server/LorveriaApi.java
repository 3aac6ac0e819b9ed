package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.iabtcf.encoder.TCStringEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.lorveria's API and ingest (its NetworkManager: the app's server_base_url, then
 * "lorveria/"). Every request must carry the API key and secret of the app's manifest
 * (X-Api-Key / X-Api-Secret), else it gets 401; the device is named by X-Device-Id.
 * <ul>
 * <li>POST devices: the device data, kept per device; answers "enabled", the "consent" keys, the
 * remote "config" and the GPS authorization keys;</li>
 * <li>POST consent_page: the consent page config (page id, URL, HTML content whose buttons call
 * mobileInterface.onAccept / onRefuse / onSave, should_ask_for_consent, the device's consent list
 * and IAB string); GET consent_page: the page itself;</li>
 * <li>POST consents and consents/&lt;page id&gt;: the user's choice, kept per device;</li>
 * <li>POST data_reports, locations, visits, traces, devices_errors: batches ({"batch": [...]}), kept
 * per kind;</li>
 * <li>GET areas?latitude=&amp;longitude=: the area (a 0.01 degree cell) around a place.</li>
 * </ul>
 */
public class LorveriaApi implements HttpHandler {

    public static final String API_KEY = "flashcode-lorveria-key";
    public static final String API_SECRET = "flashcode-lorveria-secret";
    /** The SDK's IAB vendor id. */
    public static final int VENDOR_ID = 435;

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Answered as "enabled" to the device posts. */
    public volatile boolean enabled = true;
    /** Answered as "consent" / "SPTConsent_IAB_GeoData": geo data consent read from the IAB string. */
    public volatile boolean iabGeoData = false;
    /** The remote SDK parameters answered as "config". */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** The GPS authorization keys answered to the device posts. */
    public final Map<String, Object> gpsAuth = new ConcurrentHashMap<>(Map.of("ask_min_days", 0, "ask_min_launches", 0,
            "retry_min_days", 1, "retry_min_launches", 2, "ios_ask_mode", "when_in_use_only_for_device_after_ios11", "ask_if_no_consent", false));
    /** The consent page served. */
    public volatile String consentPageId = "privacy-1";
    public volatile boolean shouldAskForConsent = true;
    /** Days and launches before a new page is shown to a user who answered an earlier one. */
    public volatile int minDays = 0;
    public volatile int minLaunches = 0;

    /** Device data posted, in order. */
    public final List<Map<String, Object>> devicePosts = new CopyOnWriteArrayList<>();
    /** Consent page config requests, in order. */
    public final List<Map<String, Object>> consentPageRequests = new CopyOnWriteArrayList<>();
    /** Choices posted, in order, each with "pageId" (absent when posted without) and "deviceId". */
    public final List<Map<String, Object>> consents = new CopyOnWriteArrayList<>();
    /** Batch items received per kind: data_reports, locations, visits, traces, devices_errors. */
    public final Map<String, List<Map<String, Object>>> batches = new ConcurrentHashMap<>();
    /** Area requests, each {latitude, longitude}. */
    public final List<Map<String, Object>> areaRequests = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/lorveria/".length());
        String verb = exchange.getRequestMethod();
        String deviceId = exchange.getRequestHeaders().getFirst("X-Device-Id");
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))
                || !API_SECRET.equals(exchange.getRequestHeaders().getFirst("X-Api-Secret"))) {
            ReplacementServer.reply(exchange, 401, "{\"error\":\"bad API key or secret\"}");
        } else if (verb.equals("GET") && path.equals("consent_page")) {
            ReplacementServer.reply(exchange, 200, page());
        } else if (verb.equals("GET") && path.equals("areas")) {
            Map<String, String> query = ReplacementServer.form(exchange);
            double latitude = Double.parseDouble(query.get("latitude"));
            double longitude = Double.parseDouble(query.get("longitude"));
            areaRequests.add(Map.of("latitude", latitude, "longitude", longitude));
            ReplacementServer.reply(exchange, 200, JSON.writeValueAsString(area(latitude, longitude)));
        } else if (!verb.equals("POST")) {
            ReplacementServer.reply(exchange, 404, "{\"error\":\"not found\"}");
        } else {
            Map<String, Object> body = JSON.readValue(ReplacementServer.body(exchange), Map.class);
            body.put("deviceId", deviceId);
            if (path.equals("devices")) {
                devicePosts.add(body);
                ReplacementServer.reply(exchange, 200, JSON.writeValueAsString(deviceAnswer()));
            } else if (path.equals("consent_page")) {
                consentPageRequests.add(body);
                ReplacementServer.reply(exchange, 200, JSON.writeValueAsString(consentPage(exchange, deviceId, body)));
            } else if (path.equals("consents") || path.startsWith("consents/")) {
                if (path.startsWith("consents/")) {
                    body.put("pageId", path.substring("consents/".length()));
                }
                consents.add(body);
                ReplacementServer.reply(exchange, 200, "{\"stored\":true}");
            } else if (List.of("data_reports", "locations", "visits", "traces", "devices_errors").contains(path)) {
                List<Map<String, Object>> items = (List<Map<String, Object>>) body.get("batch");
                batches.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).addAll(items);
                ReplacementServer.reply(exchange, 200, "{\"received\":" + items.size() + "}");
            } else {
                ReplacementServer.reply(exchange, 404, "{\"error\":\"not found\"}");
            }
        }
    }

    /** The items of that kind received so far. */
    public List<Map<String, Object>> batch(String kind) {
        return batches.getOrDefault(kind, List.of());
    }

    private Map<String, Object> deviceAnswer() {
        Map<String, Object> answer = new LinkedHashMap<>(gpsAuth);
        answer.put("enabled", enabled);
        answer.put("consent", Map.of("SPTConsent_GeoData_Key", "SPTConsent_GeoData",
                "SPTConsent_GeoMedia_Key", "SPTConsent_GeoMedia", "SPTConsent_IAB_GeoData", iabGeoData));
        answer.put("config", new LinkedHashMap<>(config));
        return answer;
    }

    /**
     * The device's last choice (consent list and IAB string) is sent back; before any, the list it
     * holds (e.g. migrated from an earlier CMP), else the page's own list.
     */
    private Map<String, Object> consentPage(HttpExchange exchange, String deviceId, Map<String, Object> request) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("consent_page_id", consentPageId);
        answer.put("consent_page_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/lorveria/consent_page");
        answer.put("consent_page_content", page());
        answer.put("should_ask_for_consent", shouldAskForConsent);
        answer.put("min_days", minDays);
        answer.put("min_launches", minLaunches);
        answer.put("iab_consent_string_locked", false);
        Object list = consentList(false, false);
        Map<String, Object> held = (Map<String, Object>) request.get("consentList");
        if (held != null && (!((List<?>) held.get("purposes")).isEmpty() || !((List<?>) held.get("vendors")).isEmpty())) {
            list = held;
        }
        for (Map<String, Object> choice : consents) {
            if (deviceId != null && deviceId.equals(choice.get("deviceId"))) {
                list = JSON.readValue((String) choice.get("consents"), Map.class);
                answer.put("iab_consent_string", choice.get("iabConsentString"));
            }
        }
        answer.put("consents_list", list);
        return answer;
    }

    /**
     * The arguments the page passes to mobileInterface for a choice ("accept", "refuse" or "save"):
     * the consent list, the IAB TCF v2 consent string and the actions, as the SDK receives them.
     */
    public String[] choice(String choice) {
        boolean geoData = !choice.equals("refuse");
        boolean geoMedia = choice.equals("accept");
        TCStringEncoder.Builder tcString = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
                .cmpId(300).cmpVersion(1).consentScreen(1).consentLanguage("EN").vendorListVersion(48).tcfPolicyVersion(2);
        if (geoData) {
            tcString.addPurposesConsent(1).addPurposesConsent(9).addPurposesConsent(10).addSpecialFeatureOptIns(1)
                    .addVendorConsent(VENDOR_ID).addVendorLegitimateInterest(VENDOR_ID);
        }
        if (geoMedia) {
            tcString.addPurposesConsent(2).addPurposesConsent(3).addPurposesConsent(4).addPurposesConsent(7).addPurposesLITransparency(2);
        }
        try {
            String actions = JSON.writeValueAsString(Map.of("action", choice, "geoData", geoData, "geoMedia", geoMedia));
            return new String[]{JSON.writeValueAsString(consentList(geoData, geoMedia)), tcString.encode(), actions};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Purposes "SPTConsent_GeoData" (IAB stack 1: precise geolocation) and "SPTConsent_GeoMedia"
     * (stack 2: ads and measurement), and the SDK as vendor.
     */
    private static Map<String, Object> consentList(boolean geoData, boolean geoMedia) {
        List<Object> purposes = new ArrayList<>();
        purposes.add(Map.of("storage_key", "SPTConsent_GeoData", "consent", geoData, "iab_id", "1",
                "mapped_purposes", List.of(Map.of("storage_key", "SPTConsent_Purpose_9", "consent", geoData))));
        purposes.add(Map.of("storage_key", "SPTConsent_GeoMedia", "consent", geoMedia, "iab_id", "2",
                "mapped_purposes", List.of(Map.of("storage_key", "SPTConsent_Purpose_7", "consent", geoMedia))));
        return Map.of("purposes", purposes, "vendors", List.of(Map.of("storage_key", "SPTConsent_Vendor_" + VENDOR_ID, "consent", geoData)));
    }

    private String page() throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Your privacy</title></head><body>"
                + "<h1>Your privacy</h1><p>We use your location to find the offers near you.</p><p id=\"settings\"></p>"
                + "<script>function setupSettings(list) { document.getElementById('settings').textContent = JSON.stringify(list); }</script>");
        for (String[] button : new String[][]{{"accept", "onAccept", "Accept all"}, {"save", "onSave", "Location only"}, {"refuse", "onRefuse", "Refuse"}}) {
            String[] arguments = choice(button[0]);
            html.append("<button onclick='mobileInterface.").append(button[1]).append("(")
                    .append(JSON.writeValueAsString(arguments[0])).append(", ").append(JSON.writeValueAsString(arguments[1])).append(", ")
                    .append(JSON.writeValueAsString(arguments[2])).append(")'>").append(button[2]).append("</button>");
        }
        return html.append("</body></html>").toString();
    }

    private static Map<String, Object> area(double latitude, double longitude) {
        double cellLatitude = Math.floor(latitude * 100) / 100;
        double cellLongitude = Math.floor(longitude * 100) / 100;
        return Map.of("area_id", String.format(Locale.ROOT, "%.2f:%.2f", cellLatitude, cellLongitude),
                "latitude", cellLatitude + 0.005, "longitude", cellLongitude + 0.005);
    }
}
