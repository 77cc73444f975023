/*
 * Stand-in for the app's backend (test code, not shipped): one in-process HTTP server on
 * 127.0.0.1 with a free port. It serves every path the app calls, keeps per-user state in memory
 * (keyed by the bearer token) and computes each answer from the request. Areas add their paths in
 * their own *Routes class, registered in registerAll().
 */
package com.prilara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static StubServer instance;

    private final HttpServer http;
    private final List<Object[]> routes = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<JSONObject>> events = new ConcurrentHashMap<>();
    /** Signed-in users by access token. */
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** Every account by uid. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        registerAll();
        http.start();
    }

    /** Starts the server once per class loader and returns it. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private void registerAll() {
        InstallRoutes.register(this);
        AuthRoutes.register(this);
        WalletRoutes.register(this);
        RemotePlayRoutes.register(this);
        PcLinkRoutes.register(this);
        MallRoutes.register(this);
        LibraryRoutes.register(this);
        CompanionRoutes.register(this);
        TaskRoutes.register(this);
        ToolsRoutes.register(this);
    }

    /** {@code http://127.0.0.1:<port>}, without a trailing slash. */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pathRegex), handler});
    }

    /** Records what the server saw, for tests and the log. */
    public void record(String name, JSONObject event) {
        events.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(event);
        System.out.println("[stub] " + name + " " + event);
    }

    public List<JSONObject> events(String name) {
        List<JSONObject> list = events.get(name);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The signed-in account of a request, or null. */
    public Account user(Req req) {
        String token = req.token();
        return token == null ? null : sessions.get(token);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req(ex);
        Reply reply = null;
        try {
            Object[] found = null;
            Matcher m = null;
            synchronized (routes) {
                for (Object[] r : routes) {
                    if (!r[0].equals(req.method) && !"*".equals(r[0])) continue;
                    Matcher mm = ((Pattern) r[1]).matcher(req.path);
                    if (mm.matches()) {
                        found = r;
                        m = mm;
                        break;
                    }
                }
            }
            if (found == null) {
                reply = Reply.json(404, "{\"error\":\"not found\",\"path\":" + JSONObject.quote(req.path) + "}");
            } else {
                req.match = m;
                reply = ((Handler) found[2]).handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        byte[] body = reply.body;
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** One request. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;
        private final HttpExchange ex;
        Matcher match;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q, query);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
                body = bos.toByteArray();
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The bearer token, or null. */
        public String token() {
            String auth = header("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) return null;
            String t = auth.substring(7).trim();
            return t.isEmpty() ? null : t;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (or a form body as fields); empty when there is none. */
        public JSONObject json() throws org.json.JSONException {
            String t = text().trim();
            if (t.startsWith("{")) return new JSONObject(t);
            JSONObject o = new JSONObject();
            if (!t.isEmpty() && !t.startsWith("[")) {
                Map<String, String> form = new HashMap<>();
                parseForm(t, form);
                for (Map.Entry<String, String> e : form.entrySet()) o.put(e.getKey(), e.getValue());
            }
            return o;
        }

        /** A regex group of the route's path pattern. */
        public String group(int i) {
            return match.group(i);
        }

        private static void parseForm(String s, Map<String, String> into) {
            for (String part : s.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** One answer. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8",
                    String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object json) {
            return json(200, json);
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
