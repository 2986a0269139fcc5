// Replacement of the school platform server, which cannot be had here; the app's host names
// resolve to it through stubs/hosts.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small working server on 127.0.0.1:8093 that keeps its records in memory, loaded from
 * seed.json, and computes every answer from them and the request. JSON POSTs under /ws, pages
 * under /*.do.
 * The areas (LoginApi, ...) register their answers in {@link #apis} and {@link #pages}.
 */
public class SchoolServer {
    public static final int PORT = 8093;

    /** Answers a JSON POST under /ws. */
    public interface Api {
        JsonObject answer(JsonObject request);
    }

    /** Answers a page "name.do?method=..." with HTML; gets the query parameters. */
    public interface Page {
        String html(Map<String, String> query);
    }

    final Map<String, Api> apis = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    /** The records: one array per table, as seed.json holds them. */
    final JsonObject db;
    final HttpServer http;
    /** The Host header of the request being answered (pages build their links with it). */
    String host = "127.0.0.1:" + PORT;

    private SchoolServer() throws IOException {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
    }

    public static SchoolServer start() throws IOException {
        SchoolServer server = new SchoolServer();
        LoginApi.register(server);
        MyInfoApi.register(server);
        UploadApi.register(server);
        MemberApi.register(server);
        ContactsApi.register(server);
        HomePages.register(server);
        ClassWorkApi.register(server);
        AttendanceApi.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("school server replacement on 127.0.0.1:" + PORT);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json;charset=UTF-8";
        String body;
        try {
            synchronized (db) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h != null ? h : "127.0.0.1:" + PORT;
                if (path.startsWith("/ws/") && apis.containsKey(path.substring(3))) {
                    String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
                    JsonElement request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    body = apis.get(path.substring(3)).answer(request.getAsJsonObject()).toString();
                } else {
                    Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                    Page page = pages.get(path.substring(1) + "?method=" + query.get("method"));
                    if (page == null) {
                        send(ex, 404, "text/plain", "no such page: " + ex.getRequestURI());
                        return;
                    }
                    type = "text/html;charset=UTF-8";
                    body = page.html(query);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
            return;
        }
        send(ex, 200, type, body);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    // ---- records ----

    JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first row of the table whose field equals value, or null. */
    JsonObject find(String table, String field, String value) {
        JsonArray rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0).getAsJsonObject();
    }

    /** The rows of the table whose field equals value. */
    JsonArray where(String table, String field, String value) {
        return where(table(table), field, value);
    }

    /** The rows whose field equals value. */
    static JsonArray where(JsonArray rows, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            String v = str(row.getAsJsonObject(), field);
            if (v != null && v.equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The page of rows that curPage (from 1) and pageCountNum ask for. */
    static JsonArray page(JsonArray rows, JsonObject request) {
        int size = request.has("pageCountNum") ? request.get("pageCountNum").getAsInt() : rows.size();
        int from = ((request.has("curPage") ? request.get("curPage").getAsInt() : 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    static String str(JsonObject request, String field) {
        JsonElement v = request.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", 200);
        return answer;
    }

    static JsonObject error(int code, String info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("errorInfo", info);
        return answer;
    }

    /** A new id for the table: prefix and the first free number from the table's size + 1. */
    String newID(String table, String field, String prefix) {
        for (int n = table(table).size() + 1; ; n++) {
            if (find(table, field, prefix + n) == null) {
                return prefix + n;
            }
        }
    }

    /** "http://" and the host of the request being answered, e.g. http://manager.school.example:8093 */
    String base() {
        return "http://" + host;
    }

    /** The current time in the given pattern, e.g. "yyyy-MM-dd". */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The rows sorted by a String field, newest (greatest) first when desc. */
    static JsonArray sorted(JsonArray rows, final String field, final boolean desc) {
        List<JsonElement> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort((a, b) -> {
            int c = str(a.getAsJsonObject(), field).compareTo(str(b.getAsJsonObject(), field));
            return desc ? -c : c;
        });
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    static final Gson GSON = new Gson();
}
