/*
 * Stand-in for the election backend, which can't be had: a small HTTP server that follows
 * shared/BACKEND.md. It starts from a JSON data file (stubs/data.json is the sample), keeps what
 * the app sends in memory and prints one line per request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Backend {
    private final JsonObject data;
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;

    public Backend(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new Backend(JsonParser.parseString(json).getAsJsonObject()).start(port);
        System.out.println("backend listening on port " + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonElement body = method.equals("GET") ? null
                : JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        Reply reply;
        try {
            reply = answer(method, path, body, exchange.getRequestHeaders().getFirst("authenticationToken"));
        } catch (RuntimeException e) {
            reply = new Reply(400, new JsonObject(), e.toString());
        }
        System.out.println(method + " " + path + " " + reply.status + (reply.stored == null ? "" : " stored " + reply.stored));
        byte[] bytes = new Gson().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(String method, String path, JsonElement body, String token) {
        String[] parts = path.replaceAll("^/+", "").split("/");
        JsonObject area = data.has(parts[0]) ? data.getAsJsonObject(parts[0]) : null;
        if (area == null || parts.length < 2) {
            return new Reply(404, new JsonObject());
        }
        String id = parts.length > 2 ? parts[2] : "";
        if (parts[1].equals("login")) {
            if (withCredentials(area, body) == null) {
                return new Reply(401, new JsonObject());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("Token", UUID.randomUUID().toString());
            tokens.add(reply.get("Token").getAsString());
            return new Reply(200, reply);
        }
        if (token == null || !tokens.contains(token)) {
            return new Reply(401, new JsonObject());
        }
        switch (method + " " + parts[1]) {
            case "POST korsak": {
                JsonObject korsak = withCredentials(area, body);
                if (korsak == null || text(korsak, "ID_event").isEmpty()) {
                    return new Reply(404, new JsonObject());
                }
                return new Reply(200, withoutPassword(korsak));
            }
            case "GET korsak": {
                JsonObject korsak = find(area, "korsak", "ID_korsak", id);
                return korsak == null ? new Reply(404, new JsonObject()) : new Reply(200, withoutPassword(korsak));
            }
            case "GET tps":
                return found(find(area, "tps", "ID_tps", id));
            case "GET kehadiran":
                return found(find(area, "kehadiran", "ID_saksi", id));
            case "GET darurat":
                return new Reply(200, filter(area, "darurat", "ID_saksi", id));
            case "GET calon":
                return new Reply(200, filter(area, "calon", "ID_event", id));
            case "POST saksi": {
                JsonArray saksi = new JsonArray();
                Set<String> numbers = new HashSet<>();
                for (JsonElement number : body.getAsJsonObject().getAsJsonArray("List_No_Tps")) {
                    numbers.add(text(number, "No_Tps"));
                }
                for (JsonElement one : filter(area, "saksi", "ID_event", text(body, "ID_event"))) {
                    if (text(one, "ID_TPS").equals(text(body, "ID_TPS")) && numbers.contains(text(one, "No_TPS"))) {
                        saksi.add(one);
                    }
                }
                return new Reply(200, saksi);
            }
            case "PUT darurat":
                return replace(area, "darurat", "ID_darurat", body);
            case "PUT korsak":
                return replace(area, "korsak", "ID_korsak", body);
            case "POST device":
            case "POST suara":
            case "POST gambar":
                list(area, parts[1]).add(body);
                return new Reply(201, new JsonObject(), parts[1] + " " + body);
            default:
                return new Reply(404, new JsonObject());
        }
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray list(JsonObject area, String name) {
        if (!area.has(name)) {
            area.add(name, new JsonArray());
        }
        return area.getAsJsonArray(name);
    }

    private static JsonArray filter(JsonObject area, String name, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement one : list(area, name)) {
            if (text(one, key).equals(value)) {
                result.add(one);
            }
        }
        return result;
    }

    private static JsonObject find(JsonObject area, String name, String key, String value) {
        JsonArray all = filter(area, name, key, value);
        return all.size() == 0 ? null : all.get(0).getAsJsonObject();
    }

    /** The korsak whose phone and password hash the body gives, or null. */
    private static JsonObject withCredentials(JsonObject area, JsonElement body) {
        JsonObject korsak = find(area, "korsak", "Telepon", text(body, "Telepon"));
        return korsak != null && text(korsak, "Password").equals(text(body, "Password")) ? korsak : null;
    }

    private static Reply found(JsonObject record) {
        return record == null ? new Reply(404, new JsonObject()) : new Reply(200, record);
    }

    private static JsonObject withoutPassword(JsonObject korsak) {
        JsonObject copy = korsak.deepCopy();
        copy.remove("Password");
        return copy;
    }

    private static Reply replace(JsonObject area, String name, String key, JsonElement body) {
        JsonArray all = list(area, name);
        for (int i = 0; i < all.size(); i++) {
            if (text(all.get(i), key).equals(text(body, key))) {
                all.set(i, body);
                return new Reply(200, new JsonObject(), name + " " + body);
            }
        }
        return new Reply(404, new JsonObject());
    }

    private static class Reply {
        final int status;
        final JsonElement body;
        final String stored;

        Reply(int status, JsonElement body) {
            this(status, body, null);
        }

        Reply(int status, JsonElement body, String stored) {
            this.status = status;
            this.body = body;
            this.stored = stored;
        }
    }
}
