// Stand-in for the delivery backend (the maker's server, not available here): a JDK HttpServer on
// this machine that answers the app's calls, {base_url}/index.php/{site|admin}/{Controller}/{action},
// with {"code":..,"msg":..,"data":..} over real in-memory state seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** The port the manifest's base_url points at. */
    public static final int DEFAULT_PORT = 18080;

    static final Gson GSON = new Gson();

    /** One call: its form fields, uploaded files and the rider its token belongs to (or null). */
    public static class Call {
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final Map<String, Object> rider;

        Call(Map<String, String> params, Map<String, byte[]> files, Map<String, Object> rider) {
            this.params = params;
            this.files = files;
            this.rider = rider;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    /** A rule the call broke: answered with its code and message. */
    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A page of a list: answered as data, with page_size beside it. */
    static class Page {
        final List<Map<String, Object>> items;
        final int pageSize;

        Page(List<Map<String, Object>> items, int pageSize) {
            this.items = items;
            this.pageSize = pageSize;
        }
    }

    interface Endpoint {
        Object handle(Call call);
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    final Map<String, Object> seed;
    final List<Map<String, Object>> riders;
    final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Accounts accounts;
    final Orders orders;
    final Regions regions;
    final Waybills waybills;
    final Profile profile;

    public BackendServer(int port) throws IOException {
        seed = loadSeed();
        riders = list(seed.get("riders"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        accounts = new Accounts(this);
        orders = new Orders(this);
        regions = new Regions(this);
        waybills = new Waybills(this);
        profile = new Profile(this);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object value) {
        return (List<Map<String, Object>>) value;
    }

    private static Map<String, Object> loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        }
    }

    /** Adds an endpoint; one that needs login answers 406 to a missing or unknown token. */
    void route(String path, boolean login, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        needsLogin.put(path, login);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    /** The riders' accounts. */
    public List<Map<String, Object>> riders() {
        return riders;
    }

    /** The orders in the hall and the riders' waybills. */
    public List<Map<String, Object>> orders() {
        return orders.orders;
    }

    /** The positions the riders' apps uploaded, oldest first. */
    public List<Map<String, Object>> tracks() {
        return profile.tracks;
    }

    /** The app version that the version check offers. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> version() {
        return (Map<String, Object>) seed.get("version");
    }

    /** The verification code last sent to a mobile number (there is no SMS gateway here). */
    public String lastCode(String mobile) {
        return accounts.lastCode(mobile);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/uploads/")) {
                byte[] file = uploads.get(path.substring("/uploads/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/jpeg");
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, params, files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String route = path.startsWith("/index.php/") ? path.substring("/index.php/".length()) : path;
            Endpoint endpoint = endpoints.get(route);
            Map<String, Object> answer;
            if (endpoint == null) {
                answer = answer(404, "没有这个接口: " + route, null);
            } else {
                Map<String, Object> rider = tokens.get(params.containsKey("access_token") ? params.get("access_token") : "");
                if (needsLogin.get(route) && rider == null) {
                    answer = answer(406, "登录已失效，请重新登录", null);
                } else {
                    try {
                        Object data = endpoint.handle(new Call(params, files, rider));
                        if (data instanceof Page) {
                            answer = answer(200, "成功", ((Page) data).items);
                            answer.put("page_size", ((Page) data).pageSize);
                        } else {
                            answer = answer(200, "成功", data);
                        }
                    } catch (Refusal refusal) {
                        answer = answer(refusal.code, refusal.getMessage(),
                                refusal instanceof Waybills.PaymentDue ? ((Waybills.PaymentDue) refusal).data : null);
                    }
                }
            }
            send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            send(exchange, 500, GSON.toJson(answer(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Stores an uploaded file and gives the path, relative to base_url, it is served back under. */
    String storeUpload(byte[] data) {
        String name = System.nanoTime() + ".jpg";
        uploads.put(name, data);
        return "uploads/" + name;
    }

    /** Starts the stand-in by itself: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(port).start();
        System.out.println("backend stand-in on http://localhost:" + port);
    }
}
