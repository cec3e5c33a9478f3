/*
 * dispatch reads the path and merges the URL query with a form-encoded body into one map, joining
 * repeated keys with commas; any other body is parsed as JSON. Routes are tried in registration
 * order. The first whose method matches and whose pattern covers the whole path answers, with its
 * handler run under the stub's lock, so handlers change shared state one call at a time. No match
 * gives 404, and a RuntimeException, including unparsable JSON, gives 500 with its message. String
 * bodies go out as they are and anything else through Gson with nulls kept; start and stop,
 * synchronised on the class, keep at most one server running.
 */
package com.cytevik.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had here: one JDK HttpServer answering the calls of
 * FitnessApiService, CenterService and FormResponseService with JSON (Gson), its state loaded from the seed
 * files in stubs/resources/seed and changed by the calls. Each area of the API registers its routes here.
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=com.cytevik.stub.BackendStub [-Dexec.args=PORT]
 */
public final class BackendStub {

    public static final int DEFAULT_PORT = 8089;

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static BackendStub running;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    /** One call: the path's groups, the query parameters and the JSON body (JsonNull when none). */
    public static final class Request {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final JsonElement body;

        Request(String method, Matcher path, Map<String, String> query, JsonElement body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String param(String name) {
            return query.get(name);
        }

        public int intParam(String name, int fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    /** What a route answers: a status, a body (serialised with Gson unless a String) and its content type. */
    public static final class Response {
        final int status;
        final Object body;
        final String contentType;

        public Response(int status, Object body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(Object body) {
            return new Response(200, body, "application/json");
        }

        public static Response status(int status, Object body) {
            return new Response(status, body, "application/json");
        }

        public static Response html(String page) {
            return new Response(200, page, "text/html; charset=utf-8");
        }
    }

    public interface Handler {
        Response handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::dispatch);
        // each area of the API registers its routes here, one line an area
        FormsApi.register(this);
        FitnessApi.register(this);
        CenterApi.register(this);
    }

    /** Registers a handler for a method and a path pattern (a regular expression over the whole path). */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    /** A seed file of stubs/resources/seed, parsed anew for each server so every start has fresh state. */
    public static JsonObject seed(String name) {
        try (InputStream in = BackendStub.class.getResourceAsStream("/seed/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops any running server and starts a fresh one on the port, with the seed state. */
    public static synchronized BackendStub start(int port) {
        stop();
        try {
            BackendStub stub = new BackendStub(port);
            stub.server.start();
            running = stub;
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response = Response.status(404, error("not found"));
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            if (exchange.getRequestHeaders().getFirst("Content-Type") != null
                    && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parseQuery(text));
                text = "";
            }
            JsonElement body = text.isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(text);
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    synchronized (this) {
                        response = route.handler.handle(new Request(exchange.getRequestMethod(), matcher, query, body));
                    }
                    break;
                }
            }
        } catch (RuntimeException e) {
            response = Response.status(500, error(String.valueOf(e.getMessage())));
        }
        byte[] out = (response.body instanceof String ? (String) response.body : GSON.toJson(response.body))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.merge(key, value, (a, b) -> a + "," + b);
        }
        return query;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stub listening on http://localhost:" + port + "/");
    }
}
