// Stand-in for the dealer's two back-office APIs (the token POST API and the GET API), on loopback.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves POST oauth/token/ and car/{wire}/ (the token API), GET get/?key=&m=&ar= (the GET API) and
 * GET images/*.png, answering from a data file (stubs/api/data.json). Every answer is one line, as
 * the client reads one line; "{base}" in the data is replaced by this server's address.
 */
public class ApiStandIn {

    private final JSONObject data;
    private final Path images;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private HttpServer server;

    /** A refused request: answered with this status and an error line. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public ApiStandIn(String dataFile) throws Exception {
        Path file = Paths.get(dataFile);
        data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        images = file.resolveSibling("images");
    }

    /** Starts on loopback with a fresh copy of the data and points the client library at it. */
    public static ApiStandIn startForTests() {
        try {
            ApiStandIn s = new ApiStandIn("stubs/api/data.json").start(0);
            System.setProperty("smartcar.api.url", s.baseUrl());
            System.setProperty("smartcar.get.url", s.baseUrl() + "get/");
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts alone: java stubs.api.ApiStandIn [port, default 8089] [data file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiStandIn s = new ApiStandIn(args.length > 1 ? args[1] : "stubs/api/data.json").start(port);
        System.out.println("API stand-in at " + s.baseUrl() + " : run the app with -Dsmartcar.api.url="
                + s.baseUrl() + " -Dsmartcar.get.url=" + s.baseUrl() + "get/");
    }

    public ApiStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject data() {
        return data;
    }

    /** Forms posted to car/{wire}/, without key and access_token, in the order received. */
    public List<Map<String, String>> received(String wire) {
        return received.getOrDefault(wire, new ArrayList<>());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            Path png = images.resolve(Paths.get(path.substring(8)).getFileName().toString());
            System.out.println("GET " + path);
            byte[] bytes = Files.isRegularFile(png) ? Files.readAllBytes(png) : new byte[0];
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            ex.getResponseBody().write(bytes);
            ex.close();
            return;
        }
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> form = parse(post ? new String(ex.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
        System.out.println(ex.getRequestMethod() + " " + path + " " + form);
        int status = 200;
        String line;
        try {
            JSONObject answer;
            if (post && path.equals("/oauth/token/")) {
                answer = token(form);
            } else if (post && path.startsWith("/car/")) {
                answer = car(path.substring(5).replaceAll("/$", ""), form);
            } else if (!post && path.equals("/get/")) {
                answer = get(form);
            } else {
                throw new Refused(404, "no such address");
            }
            line = answer.toString();
        } catch (Refused e) {
            status = e.status;
            line = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            line = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        StringBuilder out = new StringBuilder();
        for (char c : line.replace("{base}", baseUrl()).toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] bytes = out.append('\n').toString().getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JSONObject token(Map<String, String> form) throws Exception {
        if (!data.getString("api_key").equals(form.get("key"))
                || !"client_credentials".equals(form.get("grant_type"))) {
            throw new Refused(401, "invalid_client");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 3600);
    }

    private JSONObject car(String wire, Map<String, String> form) throws Exception {
        if (!data.getString("api_key").equals(form.remove("key")) || !tokens.contains(form.remove("access_token"))) {
            throw new Refused(401, "invalid_token");
        }
        switch (wire) {
            case "frontpage":
            case "copyright":
                return wrap(new JSONObject().put("body", new JSONObject().put("html", data.getString(wire))));
            case "sharedapplink":
                return wrap(new JSONObject().put("result", data.getString("applink")));
            case "notifications":
            case "services":
                return wrap(data.getJSONArray(wire));
            case "selectoptions":
                return wrap(new JSONObject().put("result", data.getJSONArray(wire)));
            case "informations":
                return wrap(data.getJSONObject("garage"));
            case "path":
                return wrap(new JSONObject().put("result", path(form.get("nid"))));
            case "booking":
            case "contact":
            case "notifications/token":
                List<Map<String, String>> forms = received.computeIfAbsent(wire, k -> new CopyOnWriteArrayList<>());
                forms.add(form);
                return wrap(new JSONObject().put("result", "received").put("id", forms.size()));
            default:
                throw new Refused(404, "unknown method " + wire);
        }
    }

    /** The car's page (its slugged title and nid) and the list page of its type; nid may be a type. */
    private JSONArray path(String nid) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray cars = data.getJSONArray("cars");
        String termid = nid;
        for (int i = 0; i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            if (car.getString("nid").equals(nid)) {
                String slug = Normalizer.normalize(car.getString("title"), Normalizer.Form.NFD)
                        .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
                result.put(new JSONObject().put("module", "garage.item").put("path", slug + "-" + nid + ".html"));
                termid = car.getString("termid");
            }
        }
        String list = data.getJSONObject("lists").optString(termid == null ? "" : termid, null);
        if (list != null) {
            result.put(new JSONObject().put("module", "garage.list").put("path", list));
        }
        return result;
    }

    private JSONObject get(Map<String, String> query) throws Exception {
        if (!data.getString("api_key").equals(query.get("key"))) {
            throw new Refused(401, "invalid key");
        }
        String m = String.valueOf(query.get("m"));
        Object response;
        if (m.equals("garage_list_mobile")) {
            response = data.getJSONArray("cars");
        } else if (m.equals("mobileapp_get_gallery")) {
            response = data.getJSONArray("gallery");
        } else if (m.equals("variable_get")) {
            String ar = String.valueOf(query.get("ar"));
            JSONObject variables = data.getJSONObject("variables");
            response = variables.has(ar) ? variables.get(ar) : data.getJSONObject("garage").opt(ar);
            if (response == null) {
                throw new Refused(404, "unknown variable " + ar);
            }
        } else {
            throw new Refused(404, "unknown method " + m);
        }
        return new JSONObject().put("error", false).put("hostname", server.getAddress().getHostString()).put("method", m).put("response", response);
    }

    private static JSONObject wrap(Object data) throws Exception {
        return new JSONObject().put("response", new JSONObject().put("data", data));
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
