package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's own servers, which cannot be reached here: the device API (registration,
 * update, location, alert setting), the my-page API (the two login calls, server date, claim push
 * info, app setting) and the accident screens' location-register action. It runs in-process on a
 * free port of 127.0.0.1 (JDK HTTP server) and keeps real state: the devices it issued ids to, their
 * push tokens, alert settings and last locations, and the accounts and versions a test or the start
 * sets. {@link HostsRouting} sends the app's http and https URLs here, path and query kept.
 */
public final class AppServer {

    /** An account of the my-page service. */
    public static final class Account {
        public final String password;
        /** "0" full member; anything else is a temporary account. */
        public String status = "0";
        public boolean passwordChanged;
        public boolean locked;
        public boolean permanentlyLocked;
        public final String userId;

        public Account(String password, String userId) {
            this.password = password;
            this.userId = userId;
        }
    }

    /** What the server knows of one registered device. */
    public static final class Device {
        public volatile String token;
        public volatile Boolean alertEnabled;
        public volatile String sendInfo;
        public volatile String latitude;
        public volatile String longitude;
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Versions that must update, each with the message the update dialog shows ("" for its default text). */
    public final Map<String, String> versionsToUpdate = new LinkedHashMap<>();
    /** The location-register reports received (one JSON body each). */
    public final List<JSONObject> locationReports = new CopyOnWriteArrayList<>();
    /** Every path requested, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private int nextDevice = 1;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JSONObject answer;
        try {
            if (path.endsWith("/api/devices/registration/")) {
                answer = register(form(body));
            } else if (path.endsWith("/api/devices/update/")) {
                answer = update(form(body));
            } else if (path.endsWith("/api/devices/location/")) {
                answer = location(form(body));
            } else if (path.endsWith("/api/alert/setting/")) {
                answer = "GET".equals(exchange.getRequestMethod()) ? alertSetting(query) : setAlert(form(body));
            } else if (path.endsWith("/getmaloginurl")) {
                answer = login(new JSONObject(body), true);
            } else if (path.endsWith("/getauthinfo")) {
                answer = login(new JSONObject(body), false);
            } else if (path.endsWith("/datetime")) {
                answer = new JSONObject().put("datetime", now());
            } else if (path.endsWith("/get-claim-push-info")) {
                answer = claimPushInfo(new JSONObject(body));
            } else if (path.endsWith("/appsetting")) {
                answer = appSetting();
            } else if (path.endsWith("/LocationRegisterAction")) {
                locationReports.add(new JSONObject(body));
                answer = new JSONObject().put("result", "0");
            } else if (path.endsWith("/device_token.php")) {
                answer = new JSONObject();
            } else {
                status = 404;
                answer = new JSONObject();
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private synchronized JSONObject register(Map<String, String> form) throws JSONException {
        String id = String.format(Locale.US, "D%08d", nextDevice++);
        Device device = new Device();
        device.token = form.get("TOKEN");
        devices.put(id, device);
        return new JSONObject().put("RESULT", 200).put("DEVICE_ID", id);
    }

    private JSONObject update(Map<String, String> form) throws JSONException {
        Device device = device(form);
        if (device == null) return result(401);
        if (form.containsKey("TOKEN")) device.token = form.get("TOKEN");
        return result(200);
    }

    private JSONObject location(Map<String, String> form) throws JSONException {
        Device device = device(form);
        if (device == null) return result(401);
        device.sendInfo = form.get("SEND_INFO");
        device.latitude = form.get("LATITUDE");
        device.longitude = form.get("LONGITUDE");
        return result(200);
    }

    private JSONObject setAlert(Map<String, String> form) throws JSONException {
        Device device = device(form);
        if (device == null) return result(401);
        device.alertEnabled = "1".equals(form.get("ENABLE"));
        return result(200);
    }

    private JSONObject alertSetting(Map<String, String> query) throws JSONException {
        Device device = device(query);
        if (device == null) return result(401);
        return result(200).put("ENABLE", Boolean.TRUE.equals(device.alertEnabled));
    }

    /** Result codes: 0 ok, 1 ID or password mismatch, 2 password changed, 3 locked, 4 locked for good. */
    private JSONObject login(JSONObject request, boolean withUrl) throws JSONException {
        Account account = accounts.get(request.optString("login_id"));
        String result;
        if (account == null || !account.password.equals(request.optString("password"))) {
            result = "1";
        } else if (account.permanentlyLocked) {
            result = "4";
        } else if (account.locked) {
            result = "3";
        } else if (account.passwordChanged) {
            result = "2";
        } else {
            result = "0";
        }
        // Every answer carries a status: LoginController reads it (temporary account) before the result.
        JSONObject answer = new JSONObject().put("result", result).put("status", "1".equals(result) ? "0" : account.status);
        if (!"0".equals(result)) return answer;
        answer.put("user_id", account.userId).put("iwm_info", UUID.randomUUID().toString());
        if (withUrl) {
            String screen = request.optString("init_screen", "");
            answer.put("url", "https://portal.insurer.example/mypage/dfw/customer_rp/MY/LOGIN" + (screen.isEmpty() ? "" : "?init_screen=" + screen));
        }
        return answer;
    }

    /** The claim page that a push of this type opens. */
    private JSONObject claimPushInfo(JSONObject request) throws JSONException {
        String pushType = request.optString("pushType");
        return new JSONObject().put("initScreen", pushType)
                .put("url", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/accidents-claims?push=" + pushType);
    }

    private JSONObject appSetting() throws JSONException {
        JSONObject versions = new JSONObject();
        synchronized (versionsToUpdate) {
            for (Map.Entry<String, String> entry : versionsToUpdate.entrySet()) {
                versions.put(entry.getKey(), entry.getValue());
            }
        }
        return new JSONObject().put("app_versions", versions);
    }

    private Device device(Map<String, String> form) {
        String id = form.get("DEVICE_ID");
        return id == null ? null : devices.get(id);
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("RESULT", code);
    }

    /** The current date as the app parses it (yyyyMMddHHmmss, Japan time). */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date());
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
