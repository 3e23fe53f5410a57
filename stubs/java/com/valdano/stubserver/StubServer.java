// A stand-in for the app's backend, for this machine only. It answers the actions the app sends to
// index.php?API_KEY=...&action=NAME from state it keeps in memory (users, groups, counts, contacts,
// feedback, web links, uploaded pictures), so every list and total comes from earlier requests.
// Run alone: java -cp target/classes com.valdano.stubserver.StubServer [port]   (prints the base URL)
// In tests:  StubServer s = StubServer.start(0); System.setProperty("valdano.base_url", s.baseUrl());
package com.valdano.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class StubServer {

    private static final String API_PATH = "/beta/api/index.php";
    private static final String IMAGE_PATH = "/images/";

    /** What get_version reports; the app offers an update when it is above its versionCode. */
    public volatile int version = 1;

    private volatile boolean offline;

    private final HttpServer server;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<String[]> webLinks = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, byte[][]> uploads = new HashMap<>();
    private int lastUserId;
    private int lastGroupId;

    private static final class Group {
        String id, creator, name, description, type, image = "", date;
        int total;
        final Map<String, Integer> members = new LinkedHashMap<>(); // user id -> counts in this group
        final Set<String> invited = new LinkedHashSet<>();
    }

    /** JSON text put into a reply as it is. */
    private static final class J {
        final String text;
        J(String text) { this.text = text; }
        @Override public String toString() { return text; }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(API_PATH, this::api);
        server.createContext(IMAGE_PATH, this::image);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    /** The URL the app appends "&action=NAME&..." to (system property valdano.base_url). */
    public String baseUrl() {
        return root() + API_PATH + "?API_KEY=YOUR_API_KEY";
    }

    public void stop() {
        server.stop(0);
    }

    /** While true, every API request gets 503 and no reply, as when the backend cannot be reached. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** Empties what get_web_link lists. */
    public synchronized void clearWebLinks() {
        webLinks.clear();
    }

    /** Adds an entry to what get_web_link lists. */
    public synchronized void addWebLink(String title, String link) {
        webLinks.add(new String[] {title, link});
    }

    /** A copy of everything stored for a user (settings, gcm_id, latitude, contactlist ...), or null. */
    public synchronized Map<String, String> user(String id) {
        Map<String, String> u = users.get(id);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** A copy of the feedback received, each with user_id and feedback. */
    public synchronized List<Map<String, String>> feedback() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> f : feedback) copy.add(new LinkedHashMap<>(f));
        return copy;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        if (offline) {
            send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        String reply;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            reply = handle(v(p, "action"), p);
        } catch (RuntimeException e) { // unknown user or group, a bad number: {"status":"error","message":...}
            reply = error(String.valueOf(e.getMessage()));
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(IMAGE_PATH.length());
        byte[] bytes;
        synchronized (this) {
            bytes = images.get(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds the pairs of a query or x-www-form-urlencoded body, URL-decoded as UTF-8. */
    private static void parse(String pairs, Map<String, String> p) {
        if (pairs == null || pairs.isEmpty()) return;
        try {
            for (String pair : pairs.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                p.put(URLDecoder.decode(key, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- actions ----

    private synchronized String handle(String action, Map<String, String> p) {
        String uid = v(p, "user_id");
        switch (action) {
            case "login": {
                for (Map<String, String> u : users.values()) {
                    if (u.get("email").equalsIgnoreCase(v(p, "email")) && u.get("password").equals(v(p, "password"))) return loggedIn(u, p);
                }
                return loggedIn(null, p);
            }
            case "accountkit_login": {
                String kit = v(p, "accountkit_id"), mobile = v(p, "mobile");
                for (Map<String, String> u : users.values()) {
                    if ((!kit.isEmpty() && kit.equals(u.get("accountkit_id"))) || (!mobile.isEmpty() && mobile.equals(u.get("mobile")))) return loggedIn(u, p);
                }
                return loggedIn(null, p);
            }
            case "user_registered": {
                String email = v(p, "email"), mobile = v(p, "mobile");
                for (Map<String, String> u : users.values()) {
                    if (!email.isEmpty() && email.equalsIgnoreCase(u.get("email"))) return obj("status", "error", "data", "This email is already registered.").text;
                    if (!mobile.isEmpty() && mobile.equals(u.get("mobile"))) return obj("status", "error", "data", "This mobile number is already registered.").text;
                }
                Map<String, String> u = new LinkedHashMap<>();
                u.put("user_id", String.valueOf(++lastUserId));
                for (String k : new String[] {"first_name", "last_name", "email", "password", "mobile", "accountkit_id"}) u.put(k, v(p, k));
                u.put("simran_count", "0");
                for (String k : new String[] {"enable_count", "enable_notification", "enable_count_notification", "show_profile_pic"}) u.put(k, "1");
                u.put("profile_pic", "");
                users.put(u.get("user_id"), u);
                return loggedIn(u, p);
            }
            case "view_profile": {
                String email = v(p, "email");
                for (Map<String, String> u : users.values()) {
                    if (!email.isEmpty() && email.equalsIgnoreCase(u.get("email"))) return obj("status", "success", "message", "Password reset instructions have been sent to " + email + ".").text;
                }
                return error("No account is registered with this email.");
            }
            case "user_detail": {
                Map<String, String> u = users.get(uid);
                if (u == null) return data(arr(new ArrayList<J>()));
                int created = 0;
                for (Group g : groups.values()) if (g.creator.equals(uid)) created++;
                return data(arr(one(obj("user_id", uid, "first_name", u.get("first_name"), "last_name", u.get("last_name"), "email", u.get("email"),
                        "mobile", u.get("mobile"), "simran_count", u.get("simran_count"), "enable_count", u.get("enable_count"),
                        "enable_notification", u.get("enable_notification"), "enable_count_notification", u.get("enable_count_notification"),
                        "show_profile_pic", u.get("show_profile_pic"), "profile_pic", u.get("profile_pic"), "group_count", String.valueOf(created)))));
            }
            case "user_update":
                return store(needUser(uid), p, "email", "first_name", "last_name");
            case "user_setting":
                return store(needUser(uid), p, "enable_count", "enable_notification", "enable_count_notification", "show_profile_pic");
            case "update_token":
                return store(needUser(uid), p, "gcm_id");
            case "update_location":
                return store(needUser(uid), p, "latitude", "longitude");
            case "get_version":
                return obj("version", String.valueOf(version)).text;
            case "get_web_link": {
                List<J> links = new ArrayList<>();
                for (String[] l : webLinks) links.add(obj("title", l[0], "link", l[1]));
                return arr(links).text;
            }
            case "feedback": {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("user_id", uid);
                f.put("feedback", v(p, "feedback"));
                feedback.add(f);
                return ok();
            }
            case "simran_counts":
                addCounts(needUser(uid), count(p));
                return ok();
            case "group_counts": {
                Map<String, String> u = needUser(uid);
                Group g = needGroup(p);
                int n = count(p);
                g.total += n;
                if (g.members.containsKey(uid)) g.members.put(uid, g.members.get(uid) + n);
                addCounts(u, n);
                return ok();
            }
            case "group_user_detail": {
                Group g = needGroup(p);
                Integer mine = g.members.get(uid);
                return data(obj("total_count", String.valueOf(g.total), "total_simran", String.valueOf(mine == null ? 0 : mine)));
            }
            case "user_create_group":
                return groupRows(g -> g.creator.equals(uid));
            case "joinopengroup":
                return groupRows(g -> "1".equals(g.type));
            case "user_join_group":
                return groupRows(g -> g.members.containsKey(uid));
            case "user_group_request":
                return groupRows(g -> g.invited.contains(uid));
            case "group_members": {
                Group g = needGroup(p);
                List<J> members = new ArrayList<>();
                for (Map.Entry<String, Integer> m : g.members.entrySet()) {
                    Map<String, String> u = users.get(m.getKey());
                    members.add(obj("user_id", m.getKey(), "user_name", name(u), "total_simran", String.valueOf(m.getValue()), "image", u.get("profile_pic")));
                }
                J detail = obj("group_name", g.name, "group_description", g.description, "total_count", String.valueOf(g.total),
                        "total_members", String.valueOf(g.members.size()), "image", g.image, "created_date", g.date,
                        "created_by", name(users.get(g.creator)), "group_type", g.type, "joined", g.members.containsKey(uid) ? 1 : 0, "user_id", g.creator);
                return data(obj("group_detail", detail, "members", arr(members)));
            }
            case "create_group": {
                needUser(uid);
                Group g = new Group();
                g.id = String.valueOf(++lastGroupId);
                g.creator = uid;
                g.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                g.members.put(uid, 0);
                groups.put(g.id, g);
                return updateGroup(g, p);
            }
            case "group_update":
                return updateGroup(needGroup(p), p);
            case "send_group_invitation": {
                Group g = needGroup(p);
                for (String to : v(p, "user_to_id").split(",")) {
                    to = to.trim();
                    if (users.containsKey(to) && !g.members.containsKey(to)) g.invited.add(to);
                }
                return ok();
            }
            case "accept_invitation": {
                Group g = needGroup(p);
                if (!g.invited.remove(uid)) return error("There is no invitation to this group.");
                g.members.put(uid, 0);
                return ok();
            }
            case "reject_invitation":
                if (!needGroup(p).invited.remove(uid)) return error("There is no invitation to this group.");
                return ok();
            case "join_group": {
                needUser(uid);
                Group g = needGroup(p);
                g.invited.remove(uid);
                if (!g.members.containsKey(uid)) g.members.put(uid, 0);
                return ok();
            }
            case "left_group":
                if (needGroup(p).members.remove(uid) == null) return error("You are not a member of this group.");
                return ok();
            case "delete_group":
                if (!needGroup(p).creator.equals(uid)) return error("Only the creator can delete this group.");
                groups.remove(v(p, "group_id"));
                return ok();
            case "get_users_contactlist": {
                List<J> rows = new ArrayList<>();
                for (Map<String, String> u : users.values()) {
                    if (u.get("user_id").equals(uid)) continue;
                    rows.add(obj("user_id", u.get("user_id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"), "email", u.get("email"),
                            "profile_pic", u.get("profile_pic"), "simran_count", u.get("simran_count"), "show_profile_pic", u.get("show_profile_pic")));
                }
                return data(arr(rows));
            }
            case "user_contactlist": {
                Set<String> numbers = new LinkedHashSet<>();
                for (String n : v(p, "contactlist").split(",")) if (!n.trim().isEmpty()) numbers.add(n.trim());
                needUser(uid).put("contactlist", String.join(",", numbers));
                return ok();
            }
            case "my_contactlist": {
                String list = needUser(uid).get("contactlist");
                List<J> rows = new ArrayList<>();
                for (String n : list == null || list.isEmpty() ? new String[0] : list.split(",")) rows.add(obj("value", isUserMobile(n) ? 1 : 0, "mobile_number", n));
                return data(arr(rows));
            }
            case "add_image":
                return addImage(p);
            default:
                return error("unknown action");
        }
    }

    /** One chunk of a picture: Base64 decoded alone, the picture assembled in current_chunk order (1-based). */
    private String addImage(Map<String, String> p) {
        String uid = v(p, "user_id"), gid = v(p, "group_id"), name = v(p, "image_name");
        boolean profile = "0".equals(gid);
        Map<String, String> u = profile ? needUser(uid) : null;
        Group g = profile ? null : needGroup(p);
        int total = Integer.parseInt(v(p, "total_chunk")), current = Integer.parseInt(v(p, "current_chunk"));
        if (name.isEmpty() || name.contains("/") || current < 1 || current > total) return error("bad image chunk");
        byte[][] parts = uploads.get(name);
        if (parts == null || parts.length != total) uploads.put(name, parts = new byte[total][]);
        parts[current - 1] = Base64.getMimeDecoder().decode(v(p, "chunk_data"));
        for (byte[] part : parts) if (part == null) return ok();
        uploads.remove(name);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        for (byte[] part : parts) picture.write(part, 0, part.length);
        images.put(name, picture.toByteArray());
        String url = root() + IMAGE_PATH + name;
        if (profile) u.put("profile_pic", url);
        else g.image = url;
        return obj("status", "success", "image", url).text;
    }

    private String loggedIn(Map<String, String> u, Map<String, String> p) {
        if (u == null) return data(arr(new ArrayList<J>()));
        for (String k : new String[] {"device_id", "gcm_id", "device_type", "latitude", "longitude"}) if (p.containsKey(k)) u.put(k, p.get(k));
        return data(arr(one(obj("user_id", u.get("user_id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"),
                "email", u.get("email"), "mobile", u.get("mobile"), "simran_count", u.get("simran_count")))));
    }

    private String updateGroup(Group g, Map<String, String> p) {
        g.name = v(p, "group_name");
        g.description = v(p, "group_description");
        g.type = "1".equals(v(p, "group_type")) ? "1" : "0";
        return data(arr(one(obj("group_id", g.id))));
    }

    private String groupRows(Predicate<Group> which) {
        List<J> rows = new ArrayList<>();
        for (Group g : groups.values()) {
            if (which.test(g)) rows.add(obj("group_id", g.id, "group_name", g.name, "total_count", String.valueOf(g.total),
                    "total_member", String.valueOf(g.members.size()), "created_date", g.date, "image", g.image));
        }
        return data(arr(rows));
    }

    private static String store(Map<String, String> u, Map<String, String> p, String... keys) {
        for (String k : keys) if (p.containsKey(k)) u.put(k, p.get(k));
        return ok();
    }

    private static void addCounts(Map<String, String> u, int n) {
        u.put("simran_count", String.valueOf(Integer.parseInt(u.get("simran_count")) + n));
    }

    private static int count(Map<String, String> p) {
        return Integer.parseInt(v(p, "counts").trim());
    }

    /** A contact is a user when its digits and a user's mobile digits end alike (with or without country code). */
    private boolean isUserMobile(String number) {
        String a = number.replaceAll("\\D", "");
        for (Map<String, String> u : users.values()) {
            String b = u.get("mobile").replaceAll("\\D", "");
            if (!a.isEmpty() && !b.isEmpty() && (a.endsWith(b) || b.endsWith(a))) return true;
        }
        return false;
    }

    private Map<String, String> needUser(String id) {
        Map<String, String> u = users.get(id);
        if (u == null) throw new IllegalArgumentException("unknown user");
        return u;
    }

    private Group needGroup(Map<String, String> p) {
        Group g = groups.get(v(p, "group_id"));
        if (g == null) throw new IllegalArgumentException("unknown group");
        return g;
    }

    private static String name(Map<String, String> u) {
        return (u.get("first_name") + " " + u.get("last_name")).trim();
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    // ---- JSON ----

    private static String ok() {
        return obj("status", "success").text;
    }

    private static String error(String message) {
        return obj("status", "error", "message", message).text;
    }

    private static String data(J value) {
        return obj("data", value).text;
    }

    private static List<J> one(J item) {
        List<J> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /** {"k":v,...}: a String value is quoted, a number or J goes in as it is. */
    private static J obj(Object... keyValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) b.append(',');
            Object value = keyValues[i + 1];
            b.append(quote(keyValues[i].toString())).append(':');
            b.append(value instanceof J || value instanceof Number ? value.toString() : quote(String.valueOf(value)));
        }
        return new J(b.append('}').toString());
    }

    private static J arr(List<J> items) {
        StringBuilder b = new StringBuilder("[");
        for (J item : items) b.append(b.length() > 1 ? "," : "").append(item);
        return new J(b.append(']').toString());
    }

    /** A JSON string; anything outside printable ASCII is written as \\uXXXX, so replies are plain ASCII. */
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
