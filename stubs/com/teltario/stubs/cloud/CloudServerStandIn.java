// Stand-in for the outside servers (cloud health data, sign-in, downloads) on loopback; see the class comment.
package com.teltario.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the outside servers: the account sign-in service (REST login, open-id login,
 * registration, ticket refresh, Strava link), Strava's code exchange, the cloud health-data API
 * (raw data upload and download, profile, privacy agreement, device list, family share, women's health) and the
 * download servers (firmware and watch-face files, served from a folder). One HTTP server on the
 * loopback address, keeping in memory what it is sent and answering from it. start() points the
 * app at it through the "cloud.server" setting.
 */
public class CloudServerStandIn {
    private final HttpServer server;
    private final File filesDir;
    private final Map<String, JSONObject> accounts = new HashMap<>();      // login -> account
    private final Map<String, String[]> tickets = new HashMap<>();         // ticket -> {cusid, expiry}
    private final Map<String, List<JSONObject>> records = new HashMap<>(); // cusid/kind -> records
    private final Map<String, JSONObject> strava = new HashMap<>();
    private static final String PROFILE = "com.teltario.user.profile";
    /** Requests still to be answered with 500, for retry paths. */
    public int failNext = 0;
    public long ticketLifetimeMillis = 24L * 3600 * 1000;

    public CloudServerStandIn(File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public String start() {
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("cloud.server", url);
        System.setProperty("fw.server.url", url + "/");
        return url;
    }

    public void stop() {
        System.clearProperty("cloud.server");
        System.clearProperty("fw.server.url");
        server.stop(0);
    }

    /** Registers an account as the registration call does; returns its cus_id. */
    public synchronized String addAccount(String login, String password) throws Exception {
        JSONObject account = new JSONObject().put("login", login).put("password", password)
                .put("cus_id", "C" + (accounts.size() + 1000));
        accounts.put(login, account);
        // Each account has its profile record from the start, with no picture yet.
        stored(account.getString("cus_id"), PROFILE).add(new JSONObject().put("CusID", account.getString("cus_id"))
                .put("datasource", PROFILE).put("Pic", ""));
        return account.getString("cus_id");
    }

    /** Links an open-id (Facebook, Google) to an account, as a sign-in service's account page does. */
    public synchronized void linkOpenId(String login, String openIdUid, String openIdType) throws Exception {
        accounts.get(login).put("openid_uid", openIdUid).put("openid_type", openIdType);
    }

    public synchronized String issueTicket(String cusId) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, new String[]{cusId, String.valueOf(System.currentTimeMillis() + ticketLifetimeMillis)});
        return ticket;
    }

    public synchronized List<JSONObject> stored(String cusId, String kind) {
        return records.computeIfAbsent(cusId + "/" + kind, k -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        try {
            if (failNext > 0) {
                failNext--;
                reply(ex, 500, "{}");
                return;
            }
            if (path.startsWith("/api/aisp/")) {
                reply(ex, 200, account(path.substring(10), json(body), ex).toString());
            } else if (path.startsWith("/api/rawdata/")) {
                rawData(ex, path.substring(13), body);
            } else if (path.startsWith("/api/healthcare/")) {
                healthcare(ex, path.substring(16), body);
            } else if (path.equals("/api/iot")) {
                iot(ex, body);
            } else if (path.equals("/oauth/token")) {
                reply(ex, 200, stravaToken(query(new String(body, StandardCharsets.UTF_8))).toString());
            } else if (path.startsWith("/bpapi/hc")) {
                reply(ex, 200, bpapi(path.substring(9), json(body), ex).toString());
            } else {
                File file = new File(filesDir, path);
                if (filesDir != null && file.isFile() && file.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
                    ex.sendResponseHeaders(200, file.length());
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(Files.readAllBytes(file.toPath()));
                    }
                } else {
                    reply(ex, 404, "not found");
                }
            }
        } catch (Exception e) {
            reply(ex, 400, "{\"status\":\"FAILED\",\"reason\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private JSONObject account(String call, JSONObject in, HttpExchange ex) throws Exception {
        switch (call) {
            case "login": {
                JSONObject account = accounts.get(in.optString("Email"));
                if (account == null || !account.getString("password").equals(in.optString("Password"))) {
                    return status("LOGIN_FAILED");
                }
                return signedIn(account);
            }
            case "openidlogin": {
                for (JSONObject account : accounts.values()) {
                    if (in.optString("openid_uid").equals(account.optString("openid_uid"))
                            && in.optString("openid_type").equals(account.optString("openid_type"))) {
                        return signedIn(account);
                    }
                }
                return status("GET_OPENID_EMAIL_FAILED");
            }
            case "createasusaccount": {
                String birth = in.optString("birthdate");
                if (birth.length() >= 4 && Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4)) < 16) {
                    return status("REGISTER_ASUSID_FAILED").put("exception", "EU GDPR user under 16");
                }
                if (accounts.containsKey(in.optString("login"))) {
                    return status("REGISTER_ASUSID_FAILED").put("exception", "ACCOUNT_EXISTS");
                }
                addAccount(in.optString("login"), in.optString("password"));
                accounts.get(in.optString("login")).put("openid_uid", in.optString("openid_uid"))
                        .put("openid_type", in.optString("openid_type"));
                return status("OK");
            }
            case "refreshticket": {
                String[] known = tickets.get(in.optString("ticket"));
                if (known == null || !known[0].equals(in.optString("cus_id"))) {
                    return status("TICKET_DATA_NOT_FOUND");
                }
                if (Long.parseLong(known[1]) < System.currentTimeMillis()) {
                    return status("TICKET_EXPIRED");
                }
                tickets.remove(in.optString("ticket"));
                return status("OK").put("ticket", issueTicket(known[0]));
            }
            default: { // strava/oauth, strava/status, strava/deoauth
                String cusId = bearer(ex);
                if (cusId == null) {
                    return status("TICKET_EXPIRED");
                }
                if (call.equals("strava/oauth")) {
                    strava.put(cusId, new JSONObject(in.getString("data")));
                } else if (call.equals("strava/deoauth")) {
                    strava.remove(cusId);
                    return new JSONObject().put("status_code", "OK");
                }
                JSONObject link = strava.get(cusId);
                return link == null ? new JSONObject().put("status_code", "FAILED").put("reason", "NOT_CONNECTED")
                        : new JSONObject(link.toString()).put("status_code", "OK");
            }
        }
    }

    /** Strava's code exchange (form fields client_id, client_secret, code, grant_type): a token for the code. */
    private JSONObject stravaToken(Map<String, String> form) throws Exception {
        String code = form.getOrDefault("code", "");
        if (code.isEmpty() || !"authorization_code".equals(form.get("grant_type"))) {
            throw new IllegalArgumentException("code");
        }
        long now = System.currentTimeMillis() / 1000;
        // The athlete id is the code's hash with its sign bit cleared, so one code always gives
        // the same athlete, while Strava returns the id of the athlete who signed in.
        return new JSONObject().put("token_type", "Bearer").put("expires_at", now + 21600).put("expires_in", 21600)
                .put("refresh_token", UUID.randomUUID().toString()).put("access_token", UUID.randomUUID().toString())
                .put("athlete", new JSONObject().put("id", code.hashCode() & 0x7fffffff));
    }

    private JSONObject signedIn(JSONObject account) throws Exception {
        return status("OK").put("cus_id", account.getString("cus_id"))
                .put("ticket", issueTicket(account.getString("cus_id"))).put("email", account.getString("login"));
    }

    /** Upload (POST) stores records by their cusid; download (GET) answers those in the range. */
    private void rawData(HttpExchange ex, String type, byte[] body) throws Exception {
        String cusId = bearer(ex);
        if (cusId == null) {
            reply(ex, 401, "{\"status_code\":\"TICKET_EXPIRED\"}");
            return;
        }
        if (ex.getRequestMethod().equals("POST")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JSONArray items = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < items.length(); i++) {
                stored(cusId, type).add(items.getJSONObject(i));
            }
            reply(ex, 200, new JSONObject().put("status_code", "OK").toString());
            return;
        }
        Map<String, String> q = query(ex);
        String start = q.getOrDefault("start_time", ""), end = q.getOrDefault("end_time", "");
        JSONArray data = new JSONArray();
        for (JSONObject r : stored(q.getOrDefault("cusid", cusId), type)) {
            String time = r.optString("start_time", r.optString("Time"));
            boolean inRange = (start.isEmpty() || time.compareTo(start) >= 0) && (end.isEmpty() || time.compareTo(end) <= 0);
            String device = q.getOrDefault("device_id", "");
            if (inRange && (device.isEmpty() || device.equals(r.optString("device_id")))) {
                data.put("true".equals(q.get("date_only")) ? new JSONObject().put("date", time.substring(0, Math.min(10, time.length()))) : r);
            }
        }
        reply(ex, 200, new JSONObject().put("status_code", "OK").put("data", data).toString());
    }

    /** The older data API: commands USER_AGREE, DEVICE_ADMIN, USER_PROFILE. */
    private void healthcare(HttpExchange ex, String cmd, byte[] body) throws Exception {
        String cusId = bearer(ex);
        if (cusId == null) {
            reply(ex, 200, "{\"status\":\"FAILED\",\"reason\":\"TOKEN_EXPIRED\"}");
            return;
        }
        if (ex.getRequestMethod().equals("POST")) {
            String text = new String(body, StandardCharsets.UTF_8);
            JSONObject record = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject().put("data", text);
            List<JSONObject> list = stored(cusId, cmd);
            list.clear();
            list.add(record);
            reply(ex, 200, "{\"status\":\"OK\"}");
            return;
        }
        List<JSONObject> list = stored(cusId, cmd);
        reply(ex, 200, list.isEmpty() ? "{\"status\":\"NO_DATA\",\"records\":[]}"
                : new JSONObject().put("status", "OK").put("records", new JSONArray(list)).toString());
    }

    /** The IoT API: profile and privacy agreement, by datasource. */
    private void iot(HttpExchange ex, byte[] body) throws Exception {
        if (ex.getRequestHeaders().getFirst("DEV_ASUS_AUTH") == null) {
            reply(ex, 403, "{\"status\":\"FAILED\"}");
            return;
        }
        Map<String, String> q = query(ex);
        if (ex.getRequestMethod().equals("GET")) {
            JSONObject param = new JSONObject(q.get("param"));
            List<JSONObject> list = stored(param.getString("CusID"), param.getString("datasource"));
            reply(ex, 200, new JSONObject().put("status", "OK").put("records", new JSONArray(list)).toString());
            return;
        }
        JSONObject record;
        if (ex.getRequestMethod().equals("PUT")) {
            record = new JSONObject(q.get("param")).put("datasource", q.get("datasource"))
                    .put("Pic", "/files/profile/" + UUID.randomUUID() + ".jpg");
            byte[] picture = multipartFile(body);
            File file = new File(filesDir, record.getString("Pic"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
        } else {
            record = json(body);
        }
        List<JSONObject> list = stored(record.getString("CusID"), record.getString("datasource"));
        if (!list.isEmpty() && !record.has("Pic")) {
            record.put("Pic", list.get(0).optString("Pic"));
        }
        list.clear();
        list.add(record);
        reply(ex, 200, "{\"status\":\"OK\"}");
    }

    /** Family share and women's health. */
    private JSONObject bpapi(String call, JSONObject in, HttpExchange ex) throws Exception {
        String cusId = bearer(ex);
        if (cusId == null) {
            return new JSONObject().put("status_code", "TICKET_EXPIRED");
        }
        JSONObject ok = new JSONObject().put("status_code", "OK");
        switch (call) {
            case "UploadWomanHealth":
                stored(cusId, "woman").clear();
                stored(cusId, "woman").add(in);
                return ok;
            case "DownloadWomanHealth": {
                List<JSONObject> list = stored(cusId, "woman");
                if (list.isEmpty()) {
                    return new JSONObject().put("status_code", "NO_DATA");
                }
                JSONObject w = list.get(0);
                for (String key : new String[]{"menstrual_period", "menstrual_cycle", "last_menstrual_period", "menstrual_date_list"}) {
                    ok.put(key, w.get(key));
                }
                return ok;
            }
            case "GetSphereContacts":
                return ok.put("sphere_contacts", new JSONArray(stored(cusId, "contacts")));
            case "GetAuthorizationList":
                return ok.put("authorization_list", new JSONArray(stored(cusId, "authorized")));
            case "GetInvitationContacts": {
                JSONArray invitations = new JSONArray();
                for (JSONObject inv : stored(cusId, "invitations")) {
                    invitations.put(inv.getString("user_account"));
                }
                return ok.put("invitation_contacts", invitations);
            }
            case "AddSphereContacts": {
                JSONObject target = accounts.get(in.optString("account"));
                if (target == null) {
                    return new JSONObject().put("status_code", "ACCOUNT_NOT_FOUND");
                }
                String me = accountOf(cusId);
                stored(target.getString("cus_id"), "invitations").add(contact(cusId, me, ""));
                stored(cusId, "contacts").add(contact(target.getString("cus_id"), in.optString("account"), in.optString("nickname")));
                return ok;
            }
            case "AcceptInvitation": {
                List<JSONObject> invitations = stored(cusId, "invitations");
                for (JSONObject inv : new ArrayList<>(invitations)) {
                    if (inv.getString("user_account").equals(in.optString("user_account"))) {
                        invitations.remove(inv);
                        stored(cusId, "authorized").add(inv);
                        return ok;
                    }
                }
                return new JSONObject().put("status_code", "INVITATION_NOT_FOUND");
            }
            case "DeleteSphereContact":
                stored(cusId, "contacts").removeIf(c -> c.optString("user_cusid").equals(in.optString("user_cusid")));
                return ok;
            case "DeleteAuthorizationContact":
                stored(cusId, "authorized").removeIf(c -> c.optString("user_cusid").equals(in.optString("user_cusid")));
                return ok;
            case "GetHealthData": {
                String other = in.optString("user_cusid");
                boolean allowed = false;
                for (JSONObject c : stored(other, "authorized")) {
                    allowed |= c.optString("user_cusid").equals(cusId);
                }
                if (!allowed) {
                    return new JSONObject().put("status_code", "NOT_AUTHORIZED");
                }
                JSONArray list = new JSONArray();
                for (JSONObject r : stored(other, "HISTORIC")) {
                    list.put(new JSONObject().put("start_time", r.optString("start_time")).put("model_id", r.optString("model_id"))
                            .put("device_id", r.optString("device_id")).put("historic", r.optString("note").isEmpty() ? JSONObject.NULL : r.optString("note"))
                            .put("sleep_data", new JSONArray()));
                }
                return ok.put("health_data_list", list);
            }
            default:
                return new JSONObject().put("status_code", "FAILED");
        }
    }

    private JSONObject contact(String cusId, String account, String nickname) throws Exception {
        return new JSONObject().put("user_cusid", cusId).put("user_account", account).put("user_image", "")
                .put("user_nickname", nickname).put("user_updatetime", "");
    }

    private String accountOf(String cusId) {
        for (JSONObject a : accounts.values()) {
            if (a.optString("cus_id").equals(cusId)) {
                return a.optString("login");
            }
        }
        return "";
    }

    /** The cus_id of a valid "Bearer <ticket>", or null. */
    private String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] known = auth == null ? null : tickets.get(auth.replace("Bearer ", "").trim());
        return known == null || Long.parseLong(known[1]) < System.currentTimeMillis() ? null : known[0];
    }

    private static JSONObject status(String status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static JSONObject json(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** The bytes of the first file part of a multipart body. */
    private static byte[] multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> query(HttpExchange ex) throws Exception {
        return query(ex.getRequestURI().getRawQuery());
    }

    /** The fields of a query string or form body. */
    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
