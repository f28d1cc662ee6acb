/*
 * Stand-in for the contact-centre back end, which cannot be had here. It serves, over HTTPS on
 * this machine with its own self-signed certificate for localhost (stubs/server.p12, the one that
 * the app's pinned certificates hold):
 *  - RemoteAPI.aspx: every command that the app sends, answered from its data (stubs/backend-data.json)
 *    and the request, in the JSON shapes of the app's model classes;
 *  - the callback service that the service definitions name: availability, schedule, reschedule,
 *    cancel and immediate calls;
 *  - the single sign-on start page, which signs the user in as the identity provider would;
 *  - the files that push notifications link to.
 * It keeps users, activation codes (its mail outbox), tokens, history and booked slots in memory.
 */
package net.drarimex.nationalgrid.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {

    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static BackendStub shared;

    private final JsonObject data;
    private final HttpsServer server;
    private final Map<String, String> outbox = new HashMap<>();
    private final List<JsonObject> history = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    /* booked slots: id -> {service path, UTC time} */
    private final Map<String, String[]> bookings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /* commands that the next request fails, as a server error would */
    private final List<String> failing = new ArrayList<>();

    /**
     * The one stand-in of this process, on a free port; the app's RestClient is pointed at it
     */
    public static synchronized BackendStub shared() throws Exception {
        if (shared == null) {
            shared = new BackendStub(0);
            System.setProperty("nationalgrid.url", shared.url());
        }
        return shared;
    }

    public BackendStub(int port) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS reads its EC groups once, with the first EC provider: under Robolectric that is
        // Conscrypt, which cannot read them; so the groups are read with Conscrypt set aside
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getClass().getName().startsWith("org.conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        sslContext.createSSLEngine();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getClass().getName().startsWith("org.conscrypt")) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/RemoteAPI.aspx", handler(this::remoteApi));
        server.createContext("/genesys/", handler(this::callbackService));
        server.createContext("/sso/SAMLAuthRequestInit.aspx", handler(this::ssoStart));
        server.createContext("/files/", handler(this::file));
        server.start();
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /** The last activation code mailed to this address */
    public synchronized String mailedCode(String email) {
        return outbox.get(email.toLowerCase());
    }

    public synchronized List<String> loggedActions() {
        return new ArrayList<>(actions);
    }

    public synchronized JsonObject user(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized List<JsonObject> history() {
        return new ArrayList<>(history);
    }

    /** The next request of this command gets a server error */
    public synchronized void failNext(String command) {
        failing.add(command);
    }

    public synchronized boolean isBooked(String id) {
        return bookings.containsKey(id);
    }

    private interface Route {
        Answer handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    private static class Answer {
        final int status;
        final String body;
        final String location;

        Answer(int status, String body, String location) {
            this.status = status;
            this.body = body;
            this.location = location;
        }
    }

    private static Answer ok(Object body) {
        return new Answer(200, body instanceof String ? (String) body : new Gson().toJson(body), null);
    }

    private static Answer error(int status, String message) {
        return new Answer(status, "{\"error\":\"" + message + "\"}", null);
    }

    private HttpHandler handler(Route route) {
        return exchange -> {
            Answer answer;
            try {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                synchronized (this) {
                    answer = route.handle(exchange, params);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                answer = error(500, String.valueOf(e));
            }
            if (answer.location != null) {
                exchange.getResponseHeaders().add("Location", answer.location);
            }
            byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private static JsonObject table(Iterable<? extends JsonElement> rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) {
            array.add(row);
        }
        JsonObject table = new JsonObject();
        table.add("Table", array);
        return table;
    }

    private JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (token.equals(text(user.getAsJsonObject(), "token"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject signIn(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject login = user.deepCopy();
        login.remove("phone");
        login.remove("SSOCode");
        login.addProperty("Organization", text(data, "company"));
        login.addProperty("bool_quickSwitch", "0");
        return table(Collections.singletonList(login));
    }

    private Answer remoteApi(HttpExchange exchange, Map<String, String> p) throws Exception {
        String command = p.getOrDefault("command", "");
        if (failing.remove(command)) {
            return error(500, "server error");
        }
        JsonObject user = userByToken(p.get("token"));
        switch (command) {
            case "ValidatePhoneEmail": {
                JsonObject answer = new JsonObject();
                JsonObject known = user(p.getOrDefault("param1", ""));
                if (known != null && !text(known, "SSOCode").isEmpty()) {
                    answer.addProperty("status", "SSO");
                    answer.addProperty("SSOCode", text(known, "SSOCode"));
                } else if (known != null && digits(text(known, "phone")).equals(digits(p.get("param2")))) {
                    String code = String.format("%06d", random.nextInt(1000000));
                    outbox.put(text(known, "email").toLowerCase(), code);
                    System.out.println("[stand-in mail] to " + text(known, "email") + ": your activation code is " + code);
                    answer.addProperty("status", "OK");
                }
                return ok(answer);
            }
            case "CheckLogin": {
                if (user != null) {
                    return ok(signIn(user));
                }
                JsonObject known = user(p.getOrDefault("param1", ""));
                String code = p.getOrDefault("param2", "");
                if (known != null && !code.isEmpty() && code.equals(outbox.get(text(known, "email").toLowerCase()))) {
                    outbox.remove(text(known, "email").toLowerCase());
                    return ok(signIn(known));
                }
                return ok(table(Collections.emptyList()));
            }
            case "CheckSSOCode": {
                List<JsonElement> rows = new ArrayList<>();
                for (JsonElement sso : data.getAsJsonArray("sso")) {
                    if (text(sso.getAsJsonObject(), "SSOCode").equals(p.get("param1"))) {
                        rows.add(sso);
                    }
                }
                return ok(table(rows));
            }
            case "GetLanguages": {
                JsonArray languages = data.getAsJsonObject("languages").getAsJsonArray(URLDecoder.decode(p.getOrDefault("location", ""), "UTF-8"));
                return ok(user == null || languages == null ? new JsonObject() : table(languages));
            }
            case "GetTranslations": {
                JsonObject answer = new JsonObject();
                answer.add("EN", texts("en"));
                answer.add("requestedLang", texts(p.getOrDefault("lang", "").toLowerCase()));
                return ok(answer);
            }
            case "GetServiceDefinitionFallback": {
                List<JsonElement> rows = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("services")) {
                    JsonObject service = element.getAsJsonObject().deepCopy();
                    if (user != null && text(service, "select_Company").equals(p.get("param1"))
                            && text(service, "select_Location").contains(p.getOrDefault("param2", ""))) {
                        service.addProperty("Port", String.valueOf(server.getAddress().getPort()));
                        rows.add(service);
                    }
                }
                return ok(table(rows));
            }
            case "GetServiceTimes":
                return ok(user == null ? new JsonObject() : table(data.getAsJsonArray("serviceTimes")));
            case "GetDynaMenuDefinition": {
                JsonArray menu = data.getAsJsonObject("menus").getAsJsonArray(p.getOrDefault("param1", ""));
                return ok(user == null || menu == null ? new JsonObject() : table(menu));
            }
            case "GetHistoryOneContact": {
                List<JsonElement> rows = new ArrayList<>();
                for (JsonObject entry : history) {
                    if (user != null && text(entry, "email").equalsIgnoreCase(text(user, "email"))) {
                        rows.add(0, entry);
                    }
                }
                return ok(user == null ? new JsonObject() : table(rows));
            }
            case "AddHistoryOneContact": {
                if (user == null) {
                    return ok("0");
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", String.valueOf(history.size() + 1));
                for (String field : new String[]{"genesysRequestID", "customer", "phone", "email", "actionType", "subject", "target", "msgContent", "location"}) {
                    entry.addProperty(field, p.getOrDefault(field, ""));
                }
                entry.addProperty("R_Language", p.getOrDefault("R_Language", ""));
                entry.addProperty("status", "1".equals(p.get("status")) ? "SUCCESS" : p.getOrDefault("status", ""));
                entry.addProperty("requestDateTime", stored(p.get("requestDateTime")));
                entry.addProperty("deviceDatetime", stored(p.get("deviceDatetime")));
                entry.addProperty("lastUpdate", STORED.format(Instant.now()));
                history.add(entry);
                return ok("1");
            }
            case "UpdateHistoryOneContact": {
                for (JsonObject entry : history) {
                    if (user != null && text(entry, "id").equals(p.get("historyID")) && text(entry, "email").equalsIgnoreCase(text(user, "email"))) {
                        entry.addProperty("status", p.getOrDefault("status", text(entry, "status")));
                        entry.addProperty("requestDateTime", stored(p.get("requestDateTime")));
                        entry.addProperty("deviceDatetime", stored(p.get("deviceDatetime")));
                        entry.addProperty("lastUpdate", STORED.format(Instant.now()));
                        return ok("1");
                    }
                }
                return ok("0");
            }
            case "UpdateUserPhone":
                if (user == null) {
                    return ok("0");
                }
                user.addProperty("phone", p.getOrDefault("phone", ""));
                return ok("1");
            case "UpdatePushToken":
                if (user == null) {
                    return ok("0");
                }
                user.addProperty("pushToken", p.getOrDefault("pushToken", ""));
                return ok("1");
            case "UpdateUserSettings":
                if (user == null) {
                    return ok("0");
                }
                user.addProperty("lang", p.getOrDefault("lang", ""));
                user.addProperty("Location", URLDecoder.decode(p.getOrDefault("location", ""), "UTF-8"));
                user.addProperty("subscribedToPushNotifications", p.getOrDefault("subscribedToPushNotifications", "1"));
                return ok("1");
            case "UpdateSubscribeNotifications":
                if (user == null) {
                    return ok("0");
                }
                user.addProperty("subscribedToPushNotifications", p.getOrDefault("subscribedToPushNotifications", "1"));
                return ok("1");
            case "AddLogActions":
                actions.add(p.getOrDefault("param7", ""));
                return ok("1");
            case "Logout":
                if (user == null) {
                    return ok("0");
                }
                user.remove("token");
                return ok("1");
            default:
                return error(400, "unknown command " + command);
        }
    }

    private JsonObject texts(String language) throws Exception {
        JsonObject texts = new JsonObject();
        JsonObject translations = data.getAsJsonObject("translations").getAsJsonObject(language);
        if (translations != null) {
            List<JsonElement> rows = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : translations.entrySet()) {
                JsonObject text = new JsonObject();
                text.addProperty("refName", entry.getKey());
                text.addProperty("refValue", URLEncoder.encode(entry.getValue().getAsString(), "UTF-8"));
                rows.add(text);
            }
            texts = table(rows);
        }
        return texts;
    }

    /** A time as the back end keeps it: UTC "yyyy-MM-dd HH:mm:ss" */
    private static String stored(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        return time.contains("T") ? STORED.format(SLOT.parse(time, Instant::from)) : time;
    }

    private JsonObject service(String path) {
        for (JsonElement service : data.getAsJsonArray("services")) {
            if (text(service.getAsJsonObject(), "path").equals(path)) {
                return service.getAsJsonObject();
            }
        }
        return null;
    }

    /** A free slot: on an opening day, within the opening hours (service-local time), in the future, not booked */
    private boolean isFree(JsonObject service, Instant slot) {
        LocalDateTime local = LocalDateTime.ofInstant(slot, ZoneOffset.ofHours(Integer.parseInt(text(service, "timezone_gmt"))));
        LocalTime time = local.toLocalTime();
        boolean open = text(service, "Opening_days").contains(String.valueOf(local.getDayOfWeek().getValue()))
                && !time.isBefore(LocalTime.parse(text(service, "Opening_time")))
                && time.isBefore(LocalTime.parse(text(service, "Closing_time")))
                && slot.isAfter(Instant.now());
        for (String[] booking : bookings.values()) {
            if (booking[0].equals(text(service, "path")) && booking[1].equals(SLOT.format(slot))) {
                return false;
            }
        }
        return open && slot.getEpochSecond() % 900 == 0;
    }

    private Answer callbackService(HttpExchange exchange, Map<String, String> p) {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        if (path.endsWith("/availability") && method.equals("GET")) {
            JsonObject service = service(path.substring(0, path.length() - "/availability".length()));
            if (service == null || !p.containsKey("start") || !p.containsKey("end")) {
                return error(400, "bad availability request");
            }
            Instant start = SLOT.parse(p.get("start"), Instant::from);
            Instant end = SLOT.parse(p.get("end"), Instant::from);
            Map<String, Integer> slots = new LinkedHashMap<>();
            Instant slot = start.truncatedTo(ChronoUnit.HOURS);
            while (slot.isBefore(start)) {
                slot = slot.plus(15, ChronoUnit.MINUTES);
            }
            for (; slot.isBefore(end); slot = slot.plus(15, ChronoUnit.MINUTES)) {
                if (isFree(service, slot)) {
                    slots.put(SLOT.format(slot), 1);
                }
            }
            return ok(slots);
        }
        JsonObject service = service(path);
        if (service != null && method.equals("POST")) {
            Map<String, String> answer = new HashMap<>();
            answer.put("_id", UUID.randomUUID().toString());
            if (p.containsKey("_desired_time")) {
                Instant desired = SLOT.parse(p.get("_desired_time"), Instant::from);
                if (!isFree(service, desired)) {
                    return error(409, "slot not available");
                }
                bookings.put(answer.get("_id"), new String[]{text(service, "path"), SLOT.format(desired)});
            } else {
                if (text(service, "accessNumber").isEmpty()) {
                    return error(400, "no immediate call on this service");
                }
                answer.put("_access_number", text(service, "accessNumber"));
            }
            return ok(answer);
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        service = service(path.substring(0, path.lastIndexOf('/')));
        String[] booking = bookings.get(id);
        if (service == null || booking == null || !booking[0].equals(text(service, "path"))) {
            return error(404, "no such request");
        }
        if (method.equals("DELETE")) {
            bookings.remove(id);
            return ok("{}");
        }
        if (method.equals("PUT") && p.containsKey("_new_desired_time")) {
            Instant desired = SLOT.parse(p.get("_new_desired_time"), Instant::from);
            if (!isFree(service, desired)) {
                return error(409, "slot not available");
            }
            booking[1] = SLOT.format(desired);
            return ok("{}");
        }
        return error(405, "method not allowed");
    }

    private Answer ssoStart(HttpExchange exchange, Map<String, String> p) throws Exception {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!text(user, "SSOCode").isEmpty() && text(user, "SSOCode").equals(p.get("ssoCode")) && p.containsKey("localCallBackUrl")) {
                user.addProperty("token", UUID.randomUUID().toString());
                String location = p.get("localCallBackUrl") + "?email=" + URLEncoder.encode(text(user, "email"), "UTF-8")
                        + "&token=" + URLEncoder.encode(text(user, "token"), "UTF-8");
                return new Answer(302, "", location);
            }
        }
        return error(404, "unknown single sign-on code");
    }

    private Answer file(HttpExchange exchange, Map<String, String> p) {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        JsonElement content = data.getAsJsonObject("files").get(name);
        return content == null ? error(404, "no such file") : ok(content.getAsString());
    }
}
