// A stand-in for the forum server that the app talks to (no registry serves one).
// It computes every answer from its data file (see stubs/server/forum-data.txt) and the requests.
// Run: java stubs/server/forumserver/ForumServer.java <port> <data file>
package forumserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ForumServer {
    /**
     * Built from "user" lines; avatarUrl is null when the file leaves it empty, and customFields
     * holds label/value maps ready for JSON.
     */
    private record User(String id, String name, String password, LocalDate joined, String avatarUrl,
                        List<Map<String, Object>> customFields) {}
    private record Topic(String id, String title, String starter) {}
    private record Post(String topicId, String author, Instant time) {}

    /** An error answer: {"success":false,"message":...} with the given HTTP status. */
    private static final class Failure extends RuntimeException {
        /**
         * The HTTP status that handle() sends with the failure message.
         */
        final int status;
        Failure(int status, String message) { super(message); this.status = status; }
    }

    /**
     * 5 × 60 × 1000 = 300000 ms: an address counts as an online guest this long after its last
     * request without a session.
     */
    private static final long GUEST_WINDOW_MILLIS = 5 * 60 * 1000;

    /**
     * Public and synchronized so tests can change forum flags between requests; /forum-info copies
     * it under its lock.
     */
    public final Map<String, String> info = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<User> users = new ArrayList<>();
    private final List<String[]> follows = new ArrayList<>(); // {follower, followed}
    private final List<Topic> topics = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    /**
     * Concurrent maps because the cached thread pool may serve requests in parallel; users,
     * follows, topics and posts are only written by load().
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user name
    /**
     * Keyed by IP address, so all clients from one address are one guest; an address stays listed
     * after signing in until its window passes.
     */
    private final Map<String, Long> guests = new ConcurrentHashMap<>(); // remote address -> last seen millis
    private HttpServer http;

    /**
     * Loading comes first, so a bad data file throws before anything binds. Port 0 picks a free
     * loopback port, and the daemon threads let the JVM exit without stop().
     */
    public static ForumServer start(int port, Path dataFile) throws IOException {
        ForumServer server = new ForumServer();
        server.load(dataFile);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "forum-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // Delay 0 closes at once without waiting for exchanges still running.
        http.stop(0);
    }

    public int sessionCount() {
        // Counts session ids, so one user signed in twice counts twice; /statistics counts
        // distinct names instead.
        return sessions.size();
    }

    public static void main(String[] args) throws Exception {
        ForumServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Forum server on port " + server.port());
        // The HTTP threads are daemons, so joining the main thread keeps the process alive.
        Thread.currentThread().join(); // serve until killed
    }

    private void load(Path dataFile) throws IOException {
        int lineNumber = 0;
        for (String line : Files.readAllLines(dataFile, UTF_8)) {
            lineNumber++;
            if (line.isBlank() || line.startsWith("#")) continue;
            // Limit -1 keeps trailing empty fields, so a user line whose avatar and custom fields
            // are both empty still splits into 7 fields.
            String[] f = line.split("\\|", -1);
            // Kind plus field count picks the record, so a line with one '|' too many, e.g.
            // "topic/5", fails loading with its line number.
            switch (f[0] + "/" + f.length) {
                case "info/3" -> info.put(f[1], f[2]);
                case "user/7" -> {
                    List<Map<String, Object>> fields = new ArrayList<>();
                    // Custom fields are label=value pairs split by ';'; entries without '=' or
                    // starting with it are dropped, and only the first '=' splits, so values may
                    // contain more.
                    for (String field : f[6].split(";")) {
                        int eq = field.indexOf('=');
                        if (eq > 0) fields.add(object("label", field.substring(0, eq),
                                "value", field.substring(eq + 1)));
                    }
                    // LocalDate.parse needs ISO year-month-day and otherwise throws
                    // DateTimeParseException, not IOException.
                    users.add(new User(f[1], f[2], f[3], LocalDate.parse(f[4]), f[5].isEmpty() ? null : f[5], fields));
                }
                case "follow/3" -> follows.add(new String[] {f[1], f[2]});
                case "topic/4" -> topics.add(new Topic(f[1], f[2], f[3]));
                case "post/4" -> posts.add(new Post(f[1], f[2], Instant.parse(f[3])));
                default -> throw new IOException(dataFile + ":" + lineNumber + ": bad record: " + line);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> reply;
        try {
            // A request is signed in only if its cookie names a live session; an unknown or ended
            // session leaves user null.
            String session = sessionId(exchange);
            String user = session == null ? null : sessions.get(session);
            long now = System.currentTimeMillis();
            // Every request without a signed-in user, /sign-in and the app's own /statistics call
            // included, refreshes its address as a guest.
            if (user == null) guests.put(exchange.getRemoteAddress().getAddress().getHostAddress(), now);
            reply = object("success", true, "data", route(exchange, params(exchange), session, user, now));
        } catch (Failure failure) {
            status = failure.status;
            reply = object("success", false, "message", failure.getMessage());
        }
        StringBuilder body = new StringBuilder();
        writeJson(body, reply);
        byte[] bytes = body.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count, not the char count, so non-ASCII text is framed by
        // its true size.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, Map<String, String> params, String session, String user, long now) {
        // Method and path together form the key, so e.g. GET /sign-in gives 404 like any unknown
        // path; the query string is not part of it.
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "GET /forum-info": {
                synchronized (info) {
                    return new LinkedHashMap<String, Object>(info);
                }
            }
            case "POST /sign-in": {
                // Name and password must both match exactly; a missing parameter is null, matches
                // no one and gives 403.
                User u = users.stream()
                        .filter(x -> x.name.equals(params.get("name")) && x.password.equals(params.get("password")))
                        .findFirst().orElseThrow(() -> new Failure(403, "Wrong user name or password"));
                String id = UUID.randomUUID().toString();
                sessions.put(id, u.name);
                // The id is sent both as cookie and in the body, but later requests are recognised
                // only by the cookie.
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
                return object("session", id);
            }
            case "GET /me": {
                // Without a session, no user name matches null, so the answer is 401.
                User me = signedIn(user);
                return object("name", me.name, "userId", me.id, "avatarUrl", me.avatarUrl);
            }
            case "POST /sign-out": {
                signedIn(user);
                // Only the requesting session ends; other sessions of the same user stay.
                sessions.remove(session);
                return true;
            }
            case "GET /statistics": {
                // Guests not seen in the last 300000 ms are removed before counting; e.g. one seen
                // six minutes ago drops out.
                guests.values().removeIf(seen -> seen < now - GUEST_WINDOW_MILLIS);
                // Online members are distinct signed-in names; active members are distinct post
                // authors, listed in the users or not.
                long signedIn = sessions.values().stream().distinct().count();
                long active = posts.stream().map(Post::author).distinct().count();
                // A signed-in user whose address is still in the guest window counts both as
                // member and as guest in totalOnline.
                return object("totalThreads", topics.size(), "totalPosts", posts.size(), "totalMembers", users.size(),
                        "activeMembers", active, "totalOnline", signedIn + guests.size(), "guestOnline", guests.size());
            }
            case "GET /profile": {
                User u = findUser(params);
                // Post count and last activity come from posts under this user's name;
                // lastActivity is left out when there are none.
                List<Post> own = posts.stream().filter(p -> p.author.equals(u.name)).toList();
                Long last = own.stream().map(p -> p.time.toEpochMilli()).max(Long::compare).orElse(null);
                long following = follows.stream().filter(f -> f[0].equals(u.name)).count();
                long followers = follows.stream().filter(f -> f[1].equals(u.name)).count();
                // registeredOn is midnight UTC of the join date in epoch milliseconds; online is
                // true when any live session has this name.
                return object("displayName", u.name, "avatarUrl", u.avatarUrl,
                        "online", sessions.containsValue(u.name), "lastActivity", last,
                        "registeredOn", u.joined.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                        "postCount", own.size(), "followingCount", following, "followerCount", followers,
                        "customFields", u.customFields);
            }
            case "GET /topics": {
                User u = findUser(params);
                String mode = params.getOrDefault("mode", "");
                // The user is checked first, so an unknown user gives 404 before a missing or
                // unknown mode gives 400.
                if (!mode.equals("started") && !mode.equals("replied")) throw new Failure(400, "Unknown mode");
                List<String> titles = new ArrayList<>();
                for (Topic t : topics) {
                    boolean started = t.starter.equals(u.name);
                    boolean posted = posts.stream().anyMatch(p -> p.topicId.equals(t.id) && p.author.equals(u.name));
                    // Parsed as started-mode ? started : (posted && !started), so replied lists
                    // topics the user posted in but did not start, and no topic is in both lists.
                    if (mode.equals("started") ? started : posted && !started) titles.add(t.title);
                }
                return object("topics", titles);
            }
            default:
                throw new Failure(404, "Not found");
        }
    }

    /**
     * 401 when there is no session or the session's name is not among the loaded users.
     */
    private User signedIn(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst()
                .orElseThrow(() -> new Failure(401, "Not signed in"));
    }

    /** The user named by the "id" parameter, or by "name" when no id is given. */
    private User findUser(Map<String, String> params) {
        String id = params.getOrDefault("id", "");
        String name = params.getOrDefault("name", "");
        // A given id wins even when it matches no one; with neither id nor name given, every user
        // is rejected and the answer is 404.
        return users.stream().filter(u -> id.isEmpty() ? !name.isEmpty() && u.name.equals(name) : u.id.equals(id))
                .findFirst().orElseThrow(() -> new Failure(404, "Unknown user"));
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        // A POST body replaces the query string, so a POST's query parameters are ignored.
        String raw = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestMethod().equals("POST")) {
            raw = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value; a repeated key keeps its last
            // value.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Decoding comes after splitting, so an encoded '&' or '=' stays inside its key or
            // value; '+' decodes to a space.
            params.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return params;
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("session=")) return c.substring("session=".length());
            }
        }
        return null;
    }

    /** A JSON object from key/value pairs; pairs with a null value are left out. */
    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments come in key/value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException, and LinkedHashMap keeps the pair order in the JSON.
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void writeJson(StringBuilder out, Object value) {
        // Written with toString, so null stays null and numbers and booleans stay bare.
        if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map<?, ?> map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                writeJson(out.append(separator), String.valueOf(e.getKey()));
                writeJson(out.append(':'), e.getValue());
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List<?> list) {
            out.append('[');
            for (int i = 0; i < list.size(); i++) writeJson(out.append(i > 0 ? "," : ""), list.get(i));
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}
