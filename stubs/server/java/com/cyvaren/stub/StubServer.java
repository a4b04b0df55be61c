package com.cyvaren.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the school's back-end (the server behind the app's ApiInterface and ServerApi
 * calls, and the realtime database tree its chat reads). A plain Java program on the JDK's HTTP
 * server and Gson, listening on 127.0.0.1 only. Its state starts from stubs/server/data.json
 * (a fresh copy per instance) and every write changes it, so the next read shows it; nothing is
 * a canned reply.
 *
 * <p>Run from the project root: {@code java -cp <these classes>:<gson 2.8.9 jar>
 * com.cyvaren.stub.StubServer 8080} prints the base URL http://127.0.0.1:8080/api/, which the app
 * takes from the system property {@code cyvaren.server}; requests are logged to stderr.
 * Tests: {@code StubServer s = StubServer.start(0); System.setProperty("cyvaren.server",
 * s.baseUrl()); ... s.stop();}. The app's fixed hosts (portal.example, school-api.example,
 * school-app.example) reach the server as /api/{path}. Seeded logins (user name / password /
 * user_type sent by the login screen's side): student / Student@123 / student, tunde / Student@456
 * / student, ifeoma / Student@789 / student; teacher / Teacher@123 / teacher (class teacher of
 * JSS 1 A), teacher2 / Teacher@456 / teacher, principal / Principal@123 / teacher, bursar /
 * Bursar@123 / teacher.
 *
 * <p>Adding an app area: write a class implementing {@link Area} in this package (e.g.
 * FeeRoutes), register its routes in {@code register(Router r)} with
 * {@code r.add("GET /api/fee/{id}", this::fee)} (needs the bearer token; 401 otherwise) or
 * {@code r.open(...)} (calls the app makes before login), and add it to {@link #areas()}. A handler
 * takes a {@link Req} and returns a {@link Reply}:
 * <ul>
 * <li>input: {@code q.param("name")} (path {param}, query, form, multipart field or JSON field),
 * {@code q.pathParam}, {@code q.query}, {@code q.jsonObject()}, {@code q.file("file")} (multipart
 * upload), {@code q.header};</li>
 * <li>who: {@code q.account()} (the "students" or "staff" record of the token),
 * {@code q.isStudent()}, {@code q.isStaff()};</li>
 * <li>state: {@code q.state()}: {@code records/filter/find/findById/add/nextId/remove} on a
 * top-level list, {@code obj(key)}, {@code currentSession()/currentTerm()}, {@code now()},
 * {@code nameOf(list, id)}, {@code ago(time)}, {@code saveUpload(...)} (returns
 * "/files/uploads/..."), {@code pushRealtime(path, value)}. Requests are answered one at a time,
 * so handlers change the tree freely;</li>
 * <li>output: {@code Reply.ok(message, data)} (envelope status_code 200), {@code
 * Reply.error(http, message)} (HTTP 4xx with the envelope), {@code Reply.refuse(code, message)}
 * (HTTP 200, status_code code), {@code Reply.json(body)} for replies that are not the envelope,
 * {@code .with("next", ...)} for extra envelope fields.</li>
 * </ul>
 * Keep file paths in data and state relative ("/files/name"): replies turn every string starting
 * with "/files/" into http://127.0.0.1:{port}/files/name, served from stubs/server/files/ and from
 * uploads. Put an area's seed records under their own top-level key of data.json, with the field
 * names of the app's response classes.
 *
 * <p>State keys that several areas share (read and write these, don't make twins): "students",
 * "staff", "parents", "classes", "sections", "departments", "subjects", "sessions", "terms";
 * "attendance_history" (students' class and gate attendance: type "class"|"gate", student_id,
 * session_id, date, time, status, attendance_type AM|PM|clock_in|clock_out, taken_by);
 * "staff_attendance"; "absent_notes" (student and staff absence notes); "assignments";
 * "report_scores" (CA and exam scores: student_id, session_id, term_id, subject_id, ca_id (null
 * for the exam), score); "report_ratings"; "chat_messages", "chat_groups"; "student_fees",
 * "fee_payments", "subscription_payments".
 *
 * <p>World time: every reply's HTTP Date header is the server's clock; {@link #setClockOffset}
 * shifts it (and {@code State.now()}) for tests of the app's clock check. The JDK's HTTP server
 * always writes the real time in Date, so the public port is a small loopback relay in front of
 * it that writes the shifted Date line; replies are sent with "Connection: close".
 */
public final class StubServer {
    /**
     * System property naming the folder that holds data.json and files/ (default: stubs/server
     * found from the working directory or from this class's location).
     */
    public static final String DIR_PROPERTY = "cyvaren.stub.dir";
    /**
     * System property that, set to true, logs each request to stderr.
     */
    public static final String LOG_PROPERTY = "cyvaren.stub.log";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Path dir;
    private final State state;
    private final Router router = new Router();
    private final Object lock = new Object();
    private volatile long clockOffset;
    private boolean log = Boolean.getBoolean(LOG_PROPERTY);

    private HttpServer http;
    private ServerSocket front;
    private ExecutorService workers;
    private int port;

    /**
     * The areas whose routes the server answers. Add new areas here.
     */
    static List<Area> areas() {
        return Arrays.asList(
                new FileRoutes(),
                new RealtimeRoutes(),
                new AuthRoutes(),
                new HomeRoutes(),
                new StudentHomeRoutes(),
                new StaffHomeRoutes(),
                new RegistrationRoutes(),
                new ChatRoutes(),
                new SchoolRoutes(),
                new StaffProfileRoutes(),
                new TimetableRoutes(),
                new FeeRoutes(),
                new ReportRoutes(),
                new ProfileRoutes(),
                new StaffMenuRoutes(),
                new AttendanceRoutes(),
                new StaffReportRoutes()
        );
    }

    private StubServer(Path dir) throws IOException {
        this.dir = dir;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        this.state = new State(data, this::nowMillis);
        for (Area area : areas()) area.register(router);
    }

    /**
     * Starts a server with fresh state on 127.0.0.1:port (0 picks a free port).
     */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(findDir());
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        s.log = true;
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    /**
     * "http://127.0.0.1:{port}/api/": the value of the app's cyvaren.server setting.
     */
    public String baseUrl() {
        return origin() + "/api/";
    }

    /**
     * "http://127.0.0.1:{port}".
     */
    public String origin() {
        return "http://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    /**
     * The state (for tests that check what a screen stored, or prepare a case).
     */
    public State state() {
        return state;
    }

    /**
     * Runs code on the state while no request is being answered.
     */
    public <T> T withState(java.util.function.Function<State, T> action) {
        synchronized (lock) {
            return action.apply(state);
        }
    }

    /**
     * Adds value under a generated key below the realtime node at path (the realtime database's
     * push), e.g. pushRealtime("messages", message) when a chat message is sent; returns the key.
     */
    public String pushRealtime(String path, JsonObject value) {
        synchronized (lock) {
            return state.pushRealtime(path, value);
        }
    }

    /**
     * Test hook: shifts the server's clock (the Date header of every reply, and State.now()) by
     * millis; 0 is the real clock.
     */
    public void setClockOffset(long millis) {
        this.clockOffset = millis;
    }

    public long nowMillis() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * The absolute URL of a relative "/files/..." path; other values are returned unchanged.
     */
    public String fileUrl(String path) {
        return path != null && path.startsWith("/files/") ? origin() + path : path;
    }

    /**
     * The relative "/files/..." path of one of this server's absolute file URLs (as the app may
     * post back a URL it was given); other values are returned unchanged.
     */
    public String relativize(String url) {
        return url != null && url.startsWith(origin() + "/files/") ? url.substring(origin().length()) : url;
    }

    /**
     * A copy of the JSON with every string that starts with "/files/" made absolute.
     */
    public JsonElement absolutize(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isString() && p.getAsString().startsWith("/files/") ? new JsonPrimitive(fileUrl(p.getAsString())) : p;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absolutize(x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) out.add(m.getKey(), absolutize(m.getValue()));
            return out;
        }
        return e;
    }

    /**
     * The folder of data.json and files/.
     */
    public Path dir() {
        return dir;
    }

    public void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
            // already closed
        }
        if (http != null) http.stop(0);
        if (workers != null) workers.shutdownNow();
    }

    // ---------------------------------------------------------------- serving

    private void listen(int wantedPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket();
        front.bind(new InetSocketAddress(loopback, wantedPort));
        port = front.getLocalPort();

        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(workers);
        http.start();

        Thread acceptor = new Thread(this::acceptLoop, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        Req q = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            q = new Req(this, ex, body);
            reply = answer(q);
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.error(500, "Server error: " + t);
        }
        send(ex, reply);
        if (log && q != null) System.err.println("[stub] " + q.method() + " " + q.path() + " -> " + reply.http);
    }

    private Reply answer(Req q) throws Exception {
        Router.Match match = router.match(q.method(), q.path());
        if (match == null && q.method().equals("HEAD")) match = router.match("GET", q.path());
        if (match == null) {
            if (router.pathKnown(q.path())) return Reply.error(405, "Method not allowed: " + q.method() + " " + q.path());
            return Reply.error(404, "Not found: " + q.method() + " " + q.path());
        }
        q.setPathParams(match.params);
        synchronized (lock) {
            if (!match.route.open && q.account() == null) {
                return Reply.error(401, "Unauthenticated.");
            }
            return match.route.handler.handle(q);
        }
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] out;
        if (reply.bytes != null) {
            out = reply.bytes;
        } else {
            JsonElement body;
            synchronized (lock) {
                body = absolutize(reply.body);
            }
            out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Connection", "close");
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || out.length == 0;
        ex.sendResponseHeaders(reply.http, noBody ? -1 : out.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    // ---------------------------------------------------------------- relay (Date header)

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                workers.execute(() -> relay(client));
            } catch (IOException e) {
                if (!front.isClosed()) e.printStackTrace();
            } catch (RuntimeException e) {
                // the pool was shut down
                return;
            }
        }
    }

    /**
     * Passes one connection to the JDK server and its reply back, with the Date line set to the
     * server's (shifted) clock. Each reply closes its connection.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            Thread up = new Thread(() -> {
                try {
                    c.getInputStream().transferTo(inner.getOutputStream());
                } catch (IOException ignored) {
                    // either side closed
                } finally {
                    try {
                        inner.shutdownOutput();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }, "stub-server-up");
            up.setDaemon(true);
            up.start();

            InputStream in = inner.getInputStream();
            OutputStream out = c.getOutputStream();
            String head;
            do {
                // an interim "100 Continue" goes through as it is; the final reply gets the Date
                head = readHead(in);
                boolean interim = head.startsWith("HTTP/1.1 1");
                out.write((interim ? head : withDate(head)).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                if (!interim) break;
            } while (!head.isEmpty());
            in.transferTo(out);
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /**
     * The status line and headers of one reply, up to and with the blank line ("" at the end of
     * the stream).
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int matched = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) break;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private String withDate(String head) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = "Date: " + f.format(new Date(nowMillis()));
        StringBuilder sb = new StringBuilder();
        boolean done = false;
        String[] lines = head.split("\r\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.regionMatches(true, 0, "Date:", 0, 5)) {
                line = date;
                done = true;
            } else if (!done && i > 0 && line.isEmpty()) {
                sb.append(date).append("\r\n");
                done = true;
            }
            sb.append(line);
            if (i < lines.length - 1) sb.append("\r\n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- data folder

    private static Path findDir() throws IOException {
        String prop = System.getProperty(DIR_PROPERTY);
        if (prop != null && !prop.isEmpty()) return Paths.get(prop).toAbsolutePath();
        Path found = searchUp(Paths.get("").toAbsolutePath());
        if (found == null) {
            try {
                found = searchUp(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (URISyntaxException | RuntimeException ignored) {
                // no code location
            }
        }
        if (found == null) throw new IOException("stubs/server/data.json not found; set -D" + DIR_PROPERTY);
        return found;
    }

    private static Path searchUp(Path from) {
        for (Path p = from; p != null; p = p.getParent()) {
            if (Files.isRegularFile(p.resolve("stubs/server/data.json"))) return p.resolve("stubs/server");
            if (Files.isRegularFile(p.resolve("data.json")) && Files.isDirectory(p.resolve("java/com/cyvaren/stub"))) return p;
        }
        return null;
    }
}
