/*
 * Answers the app's web-service calls over a local HTTP server from in-memory state. handle strips
 * "/ws/" from the path and serves a generated grey PNG for "image/" paths. For any other path it
 * parses the form, dispatches by name in answer under the class lock, and replies with JSON,
 * sending a Refusal's status and body instead. Rows carry an owner ("member:<id>" or
 * "app:<appId>") and an update_date written as fixed-width yyyy-MM-dd HH:mm:ss text, so list
 * filters compare dates as strings. One counter, lastId, numbers members, devices, scans, alerts,
 * cards and deal uses alike.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own web service (com.garvofen.flashcode.ws), written from its clients. Each
 * {@code Constants.WebService} URL is {@code <server_base_url>ws/<the constant's name in lower case>}, e.g.
 * {@code ws/member_login}; WsProductInformation posts to {@code ws/product} and WsSkin to {@code ws/skin}. Requests
 * are POST forms, answers JSON in the shapes the clients read; {@code ws/image/<name>.png} serves the placeholder
 * picture that logo, product, deal and ad URLs point at.
 *
 * Data belongs to the member of the {@code authentification_token} sent, or else to the app id; a login or register
 * moves the app's data to the member. The state is in the static fields below: each new server starts them afresh
 * (with the companies, deals, products and ad settings below), and tests seed and read them there. Keys named
 * {@code owner} and {@code password} stay on the server.
 */
public class FlashCodeApi implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The label WsScansSet sends for a code it has no title for. */
    private static final String SCANNING = "Scan en cours...";
    /** Deal-use statuses that block another use (the app's Constants.dealStatus* values). */
    private static final Set<String> ACTIVE_USES = Set.of("pending", "accepted", "waiting_processing", "issued");

    /** Members by idmember, with their password. */
    public static final Map<String, ObjectNode> members = new LinkedHashMap<>();
    /** Authentication tokens, and the tokens of lost-password mails, to idmember. */
    public static final Map<String, String> tokens = new LinkedHashMap<>(), resetTokens = new LinkedHashMap<>();
    /** Devices by app id: the fields the app sent, with the iddevice given. */
    public static final Map<String, ObjectNode> devices = new LinkedHashMap<>();
    /** When an app id was signed in to a member: its next lists are sent whole. */
    public static final Map<String, String> linked = new LinkedHashMap<>();
    /** Scans by idscan, alerts by iddevice_alert, loyalty cards by idloyalty_card, deal uses by iddeal_use. */
    public static final Map<String, ObjectNode> scans = new LinkedHashMap<>(), alerts = new LinkedHashMap<>(),
            cards = new LinkedHashMap<>(), dealUses = new LinkedHashMap<>();
    public static final List<ObjectNode> companies = new ArrayList<>(), deals = new ArrayList<>(),
            dealReads = new ArrayList<>(), launches = new ArrayList<>();
    /** Product data by code: {@code {"is_food":"yes"|"no", "code_service":{...}}}. */
    public static final Map<String, ObjectNode> products = new LinkedHashMap<>();
    /** The ad settings (RegieParamWs) and skin (SkinParamWs) handed to devices. */
    public static ObjectNode regie, skin;
    private static int lastId;
    private static byte[] picture;

    /** An error answer: its HTTP status and body. */
    static class Refusal extends Exception {
        final int status;
        final JsonNode body;

        Refusal(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    public FlashCodeApi(int port) {
        String images = "http://localhost:" + port + "/ws/image/";
        synchronized (FlashCodeApi.class) {
            for (Map<?, ?> map : List.of(members, tokens, resetTokens, devices, linked, scans, alerts, cards, dealUses, products)) {
                map.clear();
            }
            for (List<?> list : List.of(companies, deals, dealReads, launches)) {
                list.clear();
            }
            lastId = 0;
            company("1", "Maison Lumière", "EAN_13", "fr", images);
            company("2", "Bricolo Plus", "CODE_128", "fr", images);
            company("3", "Café Rondo", "QR_CODE", "fr", images);
            company("4", "Brasserie du Nord", "CODE_128", "be", images);

            ObjectNode food = product("3761234567895", "yes", "Rondo chocolate biscuits", images);
            food.with("code_service").put("description", "Crunchy biscuits with milk chocolate, 200 g").put("prix_moyen", "2.15")
                    .put("ingredients", "Wheat flour, sugar, milk chocolate 30 %, palm oil, cocoa powder, salt")
                    .put("trace", "Nuts").put("allergens", "Gluten, milk").put("energy", "2050 kJ / 490 kcal")
                    .put("fiber", "3.1 g").put("proteins", "6.5 g").put("iron", "2.1 mg").put("magnesium", "48 mg")
                    .put("sugars", "32 g").put("sugars_info", "high").put("salt", "0.6 g").put("salt_info", "moderate")
                    .put("saturated_fat", "11 g").put("saturated_fat_info", "high").put("nb_additifs", "2").put("nutriscore", "d");
            food.with("code_service").putArray("additifs").add("E322 - Lecithins").add("E500 - Sodium carbonates");
            ArrayNode shops = food.with("code_service").putArray("prix_geo");
            shops.addObject().put("distributeur", "Market Express").put("prix", "2.09").put("ville", "Lyon")
                    .put("latitude", 45.7640).put("longitude", 4.8357).put("distance", "");
            shops.addObject().put("distributeur", "Hyper Centre").put("prix", "2.25").put("ville", "Villeurbanne")
                    .put("latitude", 45.7719).put("longitude", 4.8902).put("distance", "")
                    .put("promotion_prix", "1.79").put("promotion_condition", "With the loyalty card");
            ObjectNode other = product("3769876543215", "no", "Lumo wireless headphones", images);
            other.with("code_service").put("description", "Bluetooth over-ear headphones, 30 h battery");
            String[][] offers = {{"49.90", "Shop One"}, {"52.00", "Electro Store"}, {"54.50", "Sound Market"}};
            for (int i = 0; i < offers.length; i++) {
                other.with("code_service").putObject("off" + i).put("price", offers[i][0]).put("seller_name", offers[i][1])
                        .put("url", "https://shop" + i + ".example/lumo");
            }

            deal(1, "Rondo", "€1.50 back on Rondo biscuits", "1.50", "3761234567895", images);
            deal(2, "Lumo", "€5 back on Lumo headphones", "5.00", "3769876543215", images);

            regie = JSON.createObjectNode().put("delay", 3).put("regie_postscan", "NoAd").put("image_postscan", "")
                    .put("url_postscan", "").put("delay_postscan", "0");
            regie.putArray("adv").addObject().put("regie", "Interne").put("image", images + "ad.png").put("url", "tab:promo");
            regie.putArray("url_noAdv_postscan");
            skin = JSON.createObjectNode().put("name", "default");
        }
    }

    private static void company(String id, String name, String format, String country, String images) {
        companies.add(JSON.createObjectNode().put("idcompany", id).put("update_date", "2018-01-01 00:00:00").put("company", name)
                .put("status", "on").put("url_logo_company", images + "company" + id + ".png").put("format", format)
                .put("cc2", country));
    }

    private static ObjectNode product(String code, String food, String title, String images) {
        ObjectNode product = JSON.createObjectNode().put("is_food", food);
        product.putObject("code_service").put("title", title).put("note", "").put("picture", images + code + ".png");
        products.put(code, product);
        return product;
    }

    private static void deal(int id, String brand, String title, String refund, String barcode, String images) {
        ObjectNode deal = JSON.createObjectNode().put("iddeal", id).put("external_id", 100 + id).put("iddeal_brand", id)
                .put("brand", brand).put("type", "odr").put("barcode", barcode).put("format", "EAN_13")
                .put("start_date", "2024-01-01 00:00:00").put("end_date", "2099-12-31 23:59:59").put("repayment_value", refund)
                .put("deal", title).put("short_description", "Buy the product, scan its barcode and send your receipt.")
                .put("description", title + ", refunded by PayPal or bank transfer within four weeks.")
                .put("url_small_picture", images + "deal" + id + ".png").put("url_picture", images + "deal" + id + ".png")
                .put("cgv", "One refund per household.").put("barcode_validation_required", "yes").put("status", "on");
        deal.putArray("valid_barecodes").add(barcode);
        deals.add(deal);
    }

    /** Adds a member (as register does) and returns it. */
    public static ObjectNode member(String email, String password) {
        ObjectNode member = JSON.createObjectNode().put("idmember", String.valueOf(++lastId)).put("email", email)
                .put("password", password);
        members.put(member.get("idmember").asText(), member);
        return member;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/ws/".length());
        if (name.startsWith("image/")) {
            sendPicture(exchange);
            return;
        }
        Map<String, String> form = ReplacementServer.form(exchange);
        int status = 200;
        JsonNode answer;
        synchronized (FlashCodeApi.class) {
            try {
                answer = answer(name, form);
            } catch (Refusal refusal) {
                status = refusal.status;
                answer = refusal.body;
            }
        }
        ReplacementServer.reply(exchange, status, answer.toString());
    }

    private static JsonNode answer(String name, Map<String, String> f) throws Refusal, IOException {
        return switch (name) {
            case "set_device" -> setDevice(f);
            case "member_login" -> login(f);
            case "member_register" -> register(f);
            case "member_lost_password" -> lostPassword(f);
            case "member_change_password" -> changePassword(f);
            case "member_change_email" -> changeEmail(f);
            case "member_set_payment_method" -> setPaymentMethod(f);
            case "scans" -> wrap(list(scans, f));
            case "scans_set" -> setScans(f);
            case "scans_delete" -> switchOff(scans, "idscan", f);
            case "favourites_set" -> setFavourite(f);
            case "alerts" -> wrap(list(alerts, f));
            case "alerts_set_alerts" -> setAlerts(f);
            case "alerts_delete_alerts" -> switchOff(alerts, "iddevice_alert", f);
            case "loyalty_cards" -> wrap(list(cards, f));
            case "loyalty_cards_set_cards" -> setCards(f);
            case "loyalty_cards_delete" -> switchOff(cards, "idloyalty_card", f);
            case "loyalty_cards_get_company" -> getCompanies(f);
            case "deals_get_offers" -> getOffers(f);
            case "deals_get_status_offer" -> getStatusOffers(f);
            case "deals_set_read_offer" -> setReadOffer(f);
            case "deals_set_use_offer" -> setUseOffer(f);
            case "update_device_token" -> updateDeviceToken(f);
            case "token_android" -> setTokenAndroid(f);
            case "launch" -> launch(f);
            case "selection_regie" -> regie;
            case "skin" -> skin;
            case "product" -> wrap(product(f.get("content"), f.get("localisation_lat"), f.get("localisation_lon")));
            default -> throw new Refusal(404, message("KO-NOT-FOUND"));
        };
    }

    // ---- devices ----

    private static JsonNode setDevice(Map<String, String> f) throws Refusal {
        String app = appId(f);
        if (app == null) {
            // WsDeviceRegister then makes itself an app id and comes back once
            throw ko("KO-APPID");
        }
        String idDevice = f.get("iddevice");
        if (idDevice == null || devices.values().stream().noneMatch(d -> idDevice.equals(d.path("iddevice").asText()))) {
            return setDevice(f, app, String.valueOf(++lastId));
        }
        return setDevice(f, app, idDevice);
    }

    private static JsonNode setDevice(Map<String, String> f, String app, String idDevice) throws Refusal {
        devices.put(app, JSON.<ObjectNode>valueToTree(f).put("iddevice", idDevice));
        ObjectNode response = JSON.createObjectNode().put("iddevice", idDevice);
        response.set("regie", regie);
        response.set("skin", skin);
        response.set("scans", list(scans, f));
        response.set("alerts", list(alerts, f));
        response.set("loyaltycard", list(cards, f));
        return wrap(response);
    }

    private static JsonNode updateDeviceToken(Map<String, String> f) throws Refusal {
        ObjectNode device = device(f);
        device.put("notification_token", f.get("notification_token")).put("state_notification", f.get("state_notification"));
        return wrap(JSON.createObjectNode().put("iddevice", device.get("iddevice").asText()));
    }

    private static JsonNode setTokenAndroid(Map<String, String> f) throws Refusal {
        ObjectNode device = device(f);
        device.put("notification_token", f.get("token"))
                .put("state_notification", "1".equals(f.get("enabled")) ? "enable" : "disable");
        return message("OK");
    }

    /** The device of the app id sent. */
    private static ObjectNode device(Map<String, String> f) throws Refusal {
        ObjectNode device = devices.get(appId(f));
        if (device == null) {
            throw ko("KO-APPID");
        }
        return device;
    }

    private static JsonNode launch(Map<String, String> f) {
        launches.add(JSON.valueToTree(f));
        return message("OK");
    }

    // ---- members ----

    private static JsonNode login(Map<String, String> f) throws Refusal {
        ObjectNode member = memberByEmail(f.get("email"));
        if (member == null) {
            throw ko("KO-WRONG-EMAIL");
        }
        if (!member.path("password").asText().equals(f.get("password"))) {
            throw ko("KO-WRONG-PASSWORD");
        }
        if (!devices.containsKey(appId(f))) {
            // an app id no device registered: WsLogin makes a new one, registers it (set_device) and tries again
            throw ko("KO-APPID");
        }
        return signIn(member, appId(f));
    }

    private static JsonNode register(Map<String, String> f) throws Refusal {
        if (memberByEmail(f.get("email")) != null) {
            ObjectNode refusal = JSON.createObjectNode();
            refusal.putObject("response").put("email", "KO-EMAIL-EXIST");
            throw new Refusal(500, refusal);
        }
        ObjectNode member = member(f.get("email"), f.get("password"));
        for (String key : List.of("firstname", "lastname", "birthdate", "gender", "optin", "optin_partner", "lc2")) {
            if (f.containsKey(key)) {
                member.put(key, f.get(key));
            }
        }
        return signIn(member, appId(f));
    }

    /** Issues a new authentication token and moves the app's data to the member. */
    private static JsonNode signIn(ObjectNode member, String app) {
        String token = UUID.randomUUID().toString();
        String owner = "member:" + member.get("idmember").asText();
        tokens.put(token, member.get("idmember").asText());
        member.put("authentification_token", token);
        if (app != null) {
            linked.put(app, now());
            for (Map<String, ObjectNode> map : List.of(scans, alerts, cards, dealUses)) {
                for (ObjectNode item : map.values()) {
                    if (item.path("owner").asText().equals("app:" + app)) {
                        item.put("owner", owner).put("update_date", now());
                    }
                }
            }
        }
        return wrap(out(member));
    }

    private static JsonNode lostPassword(Map<String, String> f) throws Refusal {
        ObjectNode member = memberByEmail(f.get("email"));
        if (member == null) {
            throw ko("KO-WRONG-EMAIL");
        }
        resetTokens.put(UUID.randomUUID().toString(), member.get("idmember").asText());
        return message("OK");
    }

    /** Takes the member's authentication token, or the token of a lost-password mail (then signs the member in). */
    private static JsonNode changePassword(Map<String, String> f) throws Refusal {
        String reset = resetTokens.remove(f.get("authentification_token"));
        ObjectNode member = reset != null ? members.get(reset) : memberOf(f);
        member.put("password", f.get("password"));
        return reset != null ? signIn(member, null) : wrap(out(member));
    }

    private static JsonNode changeEmail(Map<String, String> f) throws Refusal {
        ObjectNode member = memberOf(f);
        ObjectNode other = memberByEmail(f.get("email"));
        if (other != null && other != member) {
            throw ko("KO-EMAIL-EXIST");
        }
        member.put("email", f.get("email"));
        return wrap(out(member));
    }

    private static JsonNode setPaymentMethod(Map<String, String> f) throws Refusal {
        ObjectNode member = memberOf(f);
        for (String key : List.of("bic", "iban", "rib_bank", "rib_branch", "rib_account", "rib_key", "paypal_account")) {
            if (f.containsKey(key)) {
                member.put(key, f.get(key));
            }
        }
        return wrap(out(member));
    }

    private static ObjectNode memberByEmail(String email) {
        return members.values().stream().filter(m -> m.path("email").asText().equalsIgnoreCase(email)).findFirst()
                .orElse(null);
    }

    private static ObjectNode memberOf(Map<String, String> f) throws Refusal {
        String id = tokens.get(f.get("authentification_token"));
        if (id == null) {
            throw ko("KO-TOKEN");
        }
        return members.get(id);
    }

    // ---- scans, alerts, loyalty cards ----

    private static JsonNode setScans(Map<String, String> f) throws Refusal, IOException {
        String owner = owner(f);
        JsonNode data = f.containsKey("data") ? JSON.readTree(f.get("data")) : JSON.createArrayNode().add(
                // WsScansResolver's form: one code
                JSON.createObjectNode().put("code_content", f.get("cont")).put("format", f.get("format"))
                        .put("type", f.get("type")).put("latitude_scan", f.get("la")).put("longitude_scan", f.get("lo")));
        ArrayNode answers = JSON.createArrayNode();
        for (JsonNode item : data) {
            ObjectNode scan = owned(scans, text(item, "idscan"), owner);
            if (scan == null) {
                scan = JSON.createObjectNode().put("idscan", String.valueOf(++lastId)).put("is_favourite", "no");
                scans.put(scan.get("idscan").asText(), scan);
            }
            String content = text(item, "code_content") == null ? "" : text(item, "code_content");
            String type = text(item, "type") == null ? "text" : text(item, "type");
            String label = text(item, "label") == null || SCANNING.equals(text(item, "label")) ? content : text(item, "label");
            ObjectNode product = "product".equals(type) ? products.get(content) : null;
            scan.put("owner", owner).put("code_content", content).put("format", text(item, "format")).put("type", type)
                    .put("label", product != null ? product.path("code_service").path("title").asText() : label)
                    .put("is_food", product != null ? product.path("is_food").asText() : "no")
                    .put("status", text(item, "status") == null ? "on" : text(item, "status")).put("update_date", now());
            if (text(item, "latitude_scan") != null && text(item, "longitude_scan") != null) {
                scan.put("latitude_scan", (int) Double.parseDouble(text(item, "latitude_scan")))
                        .put("longitude_scan", (int) Double.parseDouble(text(item, "longitude_scan")));
            }
            ObjectNode answer = addAnswer(answers, scan, item);
            if ("product".equals(type)) {
                answer.set("code_service",
                        product(content, text(item, "latitude_scan"), text(item, "longitude_scan")).get("code_service"));
            }
        }
        return data(answers);
    }

    private static JsonNode setFavourite(Map<String, String> f) throws Refusal {
        ObjectNode scan = owned(scans, f.get("idscan"), owner(f));
        if (scan == null) {
            throw ko("KO-IDSCAN");
        }
        scan.put("is_favourite", f.get("is_favourite")).put("update_date", now());
        return message("OK");
    }

    private static JsonNode setAlerts(Map<String, String> f) throws Refusal, IOException {
        String owner = owner(f);
        ObjectNode device = devices.get(appId(f));
        ArrayNode answers = JSON.createArrayNode();
        for (JsonNode item : JSON.readTree(f.get("data"))) {
            if (item.path("price_alert").asDouble() <= 0) {
                // no price to watch (the app sends -1 for a price it could not read)
                throw ko("KO-PRICE-ALERT");
            }
            String content = text(item, "code_content");
            ObjectNode alert = owned(alerts, text(item, "iddevice_alert"), owner);
            if (alert == null) {
                // one alert per product and member
                alert = alerts.values().stream().filter(a -> a.path("owner").asText().equals(owner)
                        && a.path("status").asText().equals("on") && a.path("code_content").asText().equals(content)).findFirst()
                        .orElseGet(() -> JSON.createObjectNode().put("iddevice_alert", String.valueOf(++lastId)));
                alerts.put(alert.get("iddevice_alert").asText(), alert);
            }
            alert.put("owner", owner).put("iddevice", device == null ? 0 : device.get("iddevice").asInt())
                    .put("price_alert", item.path("price_alert").asDouble()).put("code_content", content)
                    .put("status", "on").put("update_date", now());
            addAnswer(answers, alert, item);
        }
        return data(answers);
    }

    private static JsonNode setCards(Map<String, String> f) throws Refusal, IOException {
        String owner = owner(f);
        ArrayNode answers = JSON.createArrayNode();
        for (JsonNode item : JSON.readTree(f.get("data"))) {
            ObjectNode card = owned(cards, text(item, "idloyalty_card"), owner);
            if (card == null) {
                card = JSON.createObjectNode().put("idloyalty_card", ++lastId);
                cards.put(String.valueOf(lastId), card);
            }
            ObjectNode company = companies.stream().filter(c -> c.get("idcompany").asText().equals(text(item, "idcompany")))
                    .findFirst().orElse(JSON.createObjectNode());
            String name = text(item, "company") != null ? text(item, "company") : company.path("company").asText();
            card.put("owner", owner).put("company", name).put("label", text(item, "label") != null ? text(item, "label") : name)
                    .put("idcompany", text(item, "idcompany")).put("data", text(item, "data"))
                    .put("format", text(item, "format") != null ? text(item, "format") : text(company, "format"))
                    .put("picture", text(item, "picture_data")).put("status", "on").put("update_date", now());
            addAnswer(answers, card, item);
        }
        return data(answers);
    }

    /** Adds the row's answer to a list sent: {@code {"response": row}}, with the {@code local_id} the app gave it. */
    private static ObjectNode addAnswer(ArrayNode answers, ObjectNode row, JsonNode item) {
        ObjectNode answer = out(row);
        if (item.has("local_id")) {
            answer.set("local_id", item.get("local_id"));
        }
        answers.addObject().set("response", answer);
        return answer;
    }

    /** The answers to a list sent, under {@code data}. */
    private static JsonNode data(ArrayNode answers) {
        ObjectNode response = JSON.createObjectNode();
        response.set("data", answers);
        return wrap(response);
    }

    /** Deletes scans (a {@code data} list), an alert or a card: its status turns "off" for every device to see. */
    private static JsonNode switchOff(Map<String, ObjectNode> map, String key, Map<String, String> f)
            throws Refusal, IOException {
        String owner = owner(f);
        if (f.containsKey("data")) {
            for (JsonNode item : JSON.readTree(f.get("data"))) {
                ObjectNode row = owned(map, text(item, key), owner);
                if (row != null) {
                    row.put("status", "off").put("update_date", now());
                }
            }
            return message("OK");
        }
        ObjectNode item = owned(map, f.get(key), owner);
        if (item == null) {
            throw ko("KO-" + key.toUpperCase(Locale.ROOT).replace('_', '-'));
        }
        item.put("status", "off").put("update_date", now());
        return message("OK");
    }

    /** The owner's items changed since {@code last_update}; all of them when the app was signed in since. */
    private static ArrayNode list(Map<String, ObjectNode> map, Map<String, String> f) throws Refusal {
        String owner = owner(f);
        String since = f.getOrDefault("last_update", "");
        String link = linked.get(appId(f));
        if (link != null && link.compareTo(since) >= 0) {
            since = "";
        }
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode item : map.values()) {
            if (item.path("owner").asText().equals(owner) && item.path("update_date").asText().compareTo(since) >= 0) {
                list.add(out(item));
            }
        }
        return list;
    }

    /** The companies of a country changed since {@code last_update}; with an {@code idCompany}, that company alone,
     *  whatever its country and date (the app asks for the company of a card it has not stored). */
    private static JsonNode getCompanies(Map<String, String> f) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode company : companies) {
            if (f.containsKey("idCompany") ? company.get("idcompany").asText().equals(f.get("idCompany"))
                    : company.get("cc2").asText().equalsIgnoreCase(f.getOrDefault("cc2", "fr"))
                    && company.get("update_date").asText().compareTo(f.getOrDefault("last_update", "")) >= 0) {
                list.add(company);
            }
        }
        return wrap(list);
    }

    // ---- products ----

    /** The product answer for a code: its data from the table (with the distance to each shop when a location is
     *  given), or the "No Product" note the clients test for. */
    private static ObjectNode product(String code, String latitude, String longitude) {
        ObjectNode product = products.containsKey(code) ? products.get(code).deepCopy()
                : JSON.createObjectNode().put("is_food", "no");
        ObjectNode service = product.with("code_service");
        if (!products.containsKey(code)) {
            service.put("note", "No Product");
        }
        if (latitude != null && longitude != null) {
            for (JsonNode shop : service.path("prix_geo")) {
                double lat1 = Math.toRadians(Double.parseDouble(latitude));
                double lat2 = Math.toRadians(shop.path("latitude").asDouble());
                double dLon = Math.toRadians(shop.path("longitude").asDouble() - Double.parseDouble(longitude));
                double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                        + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
                ((ObjectNode) shop).put("distance", String.format(Locale.US, "%.1f km", 12742 * Math.asin(Math.sqrt(a))));
            }
        }
        return product.put("code_content", code).put("type", "product").put("label", service.path("title").asText(code));
    }

    // ---- deals ----

    private static JsonNode getOffers(Map<String, String> f) throws Refusal {
        String owner = owner(f);
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode deal : deals) {
            String used = used(owner, deal.get("iddeal").asText()) ? "yes" : "no";
            list.addObject().set("response", deal.deepCopy().put("already_used", used)
                    .put("deal_expired", deal.get("end_date").asText().compareTo(now()) < 0 ? "yes" : "no"));
        }
        return wrap(list);
    }

    private static JsonNode getStatusOffers(Map<String, String> f) throws Refusal {
        String owner = owner(f);
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode use : dealUses.values()) {
            if (use.path("owner").asText().equals(owner)) {
                list.addObject().put("iddeal_use", use.get("iddeal_use").asInt()).put("iddeal", use.get("iddeal").asInt())
                        .put("external_id", use.get("external_id").asInt()).put("status", use.get("status").asText());
            }
        }
        return wrap(list);
    }

    private static JsonNode setReadOffer(Map<String, String> f) throws Refusal, IOException {
        String owner = owner(f);
        for (JsonNode item : JSON.readTree(f.get("data"))) {
            if (deal(text(item, "iddeal")) == null) {
                throw ko("KO-IDDEAL");
            }
            dealReads.add(JSON.createObjectNode().put("owner", owner).put("iddeal", text(item, "iddeal"))
                    .put("mode", text(item, "mode")).put("date", now()));
        }
        return message("OK");
    }

    /** A refund request: kept with its receipt and bank data as a "pending" use of the deal. */
    private static JsonNode setUseOffer(Map<String, String> f) throws Refusal, IOException {
        String owner = owner(f);
        ObjectNode item = (ObjectNode) JSON.readTree(f.get("data")).get(0);
        String idDeal = text(item, "iddeal");
        ObjectNode deal = deal(idDeal);
        ObjectNode result = JSON.createObjectNode();
        result.putObject("response").put("iddeal", idDeal);
        if (deal == null || deal.get("end_date").asText().compareTo(now()) < 0 || used(owner, idDeal)) {
            result.put("message", deal == null ? "KO-IDDEAL" : "KO-VALIDATION");
            ObjectNode refusal = JSON.createObjectNode();
            refusal.putArray("response").add(result);
            throw new Refusal(500, refusal);
        }
        int id = ++lastId;
        dealUses.put(String.valueOf(id), item.put("owner", owner).put("iddeal_use", id).put("external_id", id)
                .put("iddeal", Integer.parseInt(idDeal)).put("status", "pending").put("date", now()));
        result.put("message", "OK").with("response").put("iddeal_use", id);
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray("response").add(result);
        return answer;
    }

    /** Whether the owner has a use of the deal that is not refused or failed. */
    private static boolean used(String owner, String idDeal) {
        return dealUses.values().stream().anyMatch(u -> u.path("owner").asText().equals(owner)
                && u.path("iddeal").asText().equals(idDeal) && ACTIVE_USES.contains(u.path("status").asText()));
    }

    private static ObjectNode deal(String id) {
        return deals.stream().filter(d -> d.get("iddeal").asText().equals(id)).findFirst().orElse(null);
    }

    // ---- helpers ----

    /** The member of the token sent, or else the app id. */
    private static String owner(Map<String, String> f) throws Refusal {
        return f.containsKey("authentification_token") ? "member:" + memberOf(f).get("idmember").asText() : "app:" + appId(f);
    }

    /** {@code app_id}, or {@code appId} from WsClientUtils.addPlatformData. */
    private static String appId(Map<String, String> f) {
        return f.containsKey("app_id") ? f.get("app_id") : f.get("appId");
    }

    private static ObjectNode owned(Map<String, ObjectNode> map, String id, String owner) {
        ObjectNode item = id == null ? null : map.get(id);
        return item != null && item.path("owner").asText().equals(owner) ? item : null;
    }

    private static String text(JsonNode node, String key) {
        return node.hasNonNull(key) ? node.get(key).asText() : null;
    }

    private static ObjectNode out(ObjectNode item) {
        ObjectNode copy = item.deepCopy();
        copy.remove(List.of("owner", "password"));
        return copy;
    }

    private static JsonNode wrap(JsonNode response) {
        return JSON.createObjectNode().set("response", response);
    }

    private static ObjectNode message(String message) {
        return JSON.createObjectNode().put("message", message);
    }

    private static Refusal ko(String message) {
        return new Refusal(500, message(message));
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** One plain grey picture for every image URL. */
    private static void sendPicture(HttpExchange exchange) throws IOException {
        synchronized (FlashCodeApi.class) {
            if (picture == null) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64 * 64; i++) {
                    image.setRGB(i % 64, i / 64, 0x9E9E9E);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bytes);
                picture = bytes.toByteArray();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, picture.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(picture);
        }
    }
}
