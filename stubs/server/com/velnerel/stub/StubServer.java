/*
 * A small working replacement of the app's backend server, which cannot be had, for local runs
 * and tests: the REST API that VelneRelService calls, over plain HTTP on the loopback interface,
 * kept in memory (Store) and forgotten when it stops. This file holds the server, the routing and
 * the HTTP plumbing; Routes* hold the endpoints, Views the JSON, Seed the demo data.
 *
 *     StubServer server = StubServer.start(0);   // any free port on 127.0.0.1
 *     server.url();                              // http://127.0.0.1:<port>
 *     server.store();                            // arrange data from Java
 *     server.stop();
 */
package com.velnerel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        RoutesAccount.register(this);
        RoutesHubs.register(this);
        RoutesPosts.register(this);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port) */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Starts the server on the port given (default 8080) with the demo data */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Seed.demo(server.store);
        System.out.println("Backend replacement running at " + server.url());
    }

    /* Routing */

    interface Handler {
        Object handle(Call call) throws IOException;
    }

    private record Route(String method, Pattern path, boolean anonymous, Handler handler) {
    }

    /** Registers a route; "{id}" in the path is a number that Call.id(n) returns */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, compile(path), false, handler));
    }

    void anonymous(String method, String path, Handler handler) {
        routes.add(new Route(method, compile(path), true, handler));
    }

    private static Pattern compile(String path) {
        String regex = path.replace("{id}", "(\\d+)");
        return Pattern.compile(regex.endsWith("/") ? regex + "?" : regex);
    }

    /** A reply with a status other than 200 or 204 */
    record Reply(int status, JsonElement body) {
        static Reply created(JsonElement body) {
            return new Reply(201, body);
        }
    }

    /** Bytes served as they are (media) */
    record Bytes(byte[] bytes) {
    }

    /** An error reply; its body maps each field to a list of messages (GeneralError) */
    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }

        static Fail of(int status, String field, String message) {
            JsonObject body = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(message);
            body.add(field, messages);
            return new Fail(status, body);
        }

        static Fail invalid(String field, String message) {
            return of(400, field, message);
        }

        static Fail forbidden() {
            return of(403, "detail", "You do not have permission to perform this action.");
        }

        static Fail notFound() {
            return of(404, "detail", "Not found.");
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Object result;
            int status = 200;
            try {
                result = dispatch(exchange);
            } catch (Fail fail) {
                status = fail.status;
                result = fail.body;
                if (status == 401) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"api\"");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                result = Fail.of(500, "detail", String.valueOf(e)).body;
            }
            if (result instanceof Reply reply) {
                status = reply.status();
                result = reply.body();
            }
            byte[] bytes;
            if (result instanceof Bytes media) {
                bytes = media.bytes();
                exchange.getResponseHeaders().add("Content-Type", Images.mimeType(bytes));
            } else if (result == null) {
                bytes = new byte[0];
                status = status == 200 ? 204 : status;
            } else {
                bytes = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher matcher = route.path().matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathFound = true;
            if (route.method().equals(exchange.getRequestMethod())) {
                Call call = new Call(exchange, matcher, store);
                synchronized (store) {
                    store.publishDuePosts();
                    if (!route.anonymous()) {
                        call.me = store.userForToken(call.bearer());
                        if (call.me == null) {
                            throw Fail.of(401, "detail", "Authentication credentials were not provided.");
                        }
                    }
                    call.views = new Views(store, call.me, call.base);
                    return route.handler().handle(call);
                }
            }
        }
        throw pathFound ? Fail.of(405, "detail", "Method not allowed.") : Fail.notFound();
    }

    /** One request: its path numbers, query, form or multipart fields, and the signed-in user */
    static class Call {
        final Store store;
        final String base;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();
        private final Matcher matcher;
        private final HttpExchange exchange;
        Store.User me;
        Views views;

        Call(HttpExchange exchange, Matcher matcher, Store store) throws IOException {
            this.exchange = exchange;
            this.matcher = matcher;
            this.store = store;
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            path = exchange.getRequestURI().getPath();
            query = decode(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) {
                multipart(body, boundary.group(1));
            } else {
                form.putAll(decode(new String(body, StandardCharsets.UTF_8)));
            }
        }

        String bearer() {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        }

        long id(int group) {
            return Long.parseLong(matcher.group(group));
        }

        /** A form field, or null when it was not sent */
        String field(String name) {
            return form.get(name);
        }

        /** A form field that must be sent */
        String required(String name) {
            String value = form.get(name);
            if (value == null || value.isBlank()) {
                throw Fail.invalid(name, "This field is required.");
            }
            return value;
        }

        /** A field, else the same name in the query */
        String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        boolean flag(String name) {
            return Boolean.parseBoolean(field(name));
        }

        private static Map<String, String> decode(String text) {
            Map<String, String> values = new LinkedHashMap<>();
            if (text != null && !text.isEmpty()) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            return values;
        }

        /** Splits multipart/form-data on its boundary; the part headers other than the name are ignored */
        private void multipart(byte[] body, String boundary) {
            byte[] separator = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, separator, 0);
            while (at >= 0 && at + separator.length + 1 < body.length && body[at + separator.length] != '-') {
                int headersEnd = indexOf(body, blank, at);
                int next = headersEnd < 0 ? -1 : indexOf(body, separator, headersEnd);
                if (next < 0) {
                    return;
                }
                String headers = new String(body, at, headersEnd - at, StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A page of a list: RestList's count, next, previous and results; page is 1-based */
        <T> JsonObject page(List<T> items, java.util.function.Function<T, JsonElement> view) {
            int page = Math.max(1, parseInt(query.get("page"), 1));
            int size = Math.min(100, Math.max(1, parseInt(query.get("page_size"), 20)));
            JsonArray results = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
                results.add(view.apply(items.get(i)));
            }
            JsonObject list = new JsonObject();
            list.addProperty("count", items.size());
            list.addProperty("next", (long) page * size < items.size() ? pageUrl(page + 1) : null);
            list.addProperty("previous", page > 1 ? pageUrl(page - 1) : null);
            list.add("results", results);
            return list;
        }

        private String pageUrl(int page) {
            StringBuilder url = new StringBuilder(base).append(path).append("?page=").append(page);
            query.forEach((key, value) -> {
                if (!key.equals("page")) {
                    url.append('&').append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                            .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
                }
            });
            return url.toString();
        }

        /** The number, or -1 when the text is none */
        static long parseLong(String text) {
            try {
                return text == null ? -1 : Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        static int parseInt(String text, int fallback) {
            try {
                return text == null ? fallback : Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
