package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backend replacement for this build: a small working in-memory stand-in of the app's HTTP server
 * (not the real server), on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. It answers the
 * paths the app calls under "/dalrito" ("/dalrito/l/...", "/dalrito/pub/...", "/dalrito/c/...")
 * with {"err":{"code":0,"msg":"..."}} plus the data the callers read, computed from the state in
 * {@link Store}, and serves uploads, the seed's pictures and image codes back as files.
 */
public class BackendServer {
    /** One path's handler: returns the reply's data (the "err" part is added here). */
    public interface Route {
        JsonObject handle(Store s, Req r);
    }

    static final String PREFIX = "/dalrito";
    private static BackendServer forApp;

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Store store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, String[]> answers = new HashMap<String, String[]>();
    private final Map<String, String> queries = new HashMap<String, String>();

    private BackendServer(int port) throws IOException {
        store = new Store();
        LoginRoutes.register(routes);
        HomeRoutes.register(routes);
        ProfileRoutes.register(routes);
        ServiceRoutes.register(routes);
        OrderRoutes.register(routes);
        ChatRoutes.register(routes);
        MeRoutes.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        store.base = "http://127.0.0.1:" + getPort() + PREFIX + "/";
    }

    /** Starts a server on the port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend replacement could not start", e);
        }
    }

    /**
     * Starts one server on a free port for the app and points the app at it (System property
     * "dalrito.host", read once by com.dalrito.lawyerframe.Protocol). Later calls in the same
     * class loader get the same running server.
     */
    public static synchronized BackendServer startForApp() {
        if (forApp == null) {
            forApp = start(0);
            System.setProperty("dalrito.host", "http://127.0.0.1:" + forApp.getPort() + PREFIX);
        }
        return forApp;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The state, for test set-up and checks. Lock it (synchronized) while changing it. */
    public Store store() {
        return store;
    }

    /** Back to the seed's state, as at start (tests call it before each test). */
    public synchronized void reset() {
        Store fresh = new Store();
        fresh.base = store.base;
        store = fresh;
        synchronized (answers) {
            answers.clear();
            queries.clear();
        }
    }

    /**
     * For tests: the next request to the path (as "/l/homepage") gets this HTTP status and body
     * instead of the route's reply, as a refusal, a broken reply or a failed network would give.
     */
    public void answerOnce(String path, int status, String body) {
        synchronized (answers) {
            answers.put(path, new String[]{String.valueOf(status), body});
        }
    }

    /** For tests: the query string of the last request to the path, or null. */
    public String lastQuery(String path) {
        synchronized (answers) {
            return queries.get(path);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs on the port given (default 8080) until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("Backend replacement at http://127.0.0.1:" + s.getPort() + PREFIX);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(PREFIX + "/")) {
                path = path.substring(PREFIX.length());
            }
            String[] once;
            synchronized (answers) {
                once = answers.remove(path);
                queries.put(path, ex.getRequestURI().getRawQuery());
            }
            if (once != null) {
                System.out.println("[backend] " + path + " -> answered by the test: " + once[0] + " " + once[1]);
                send(ex, Integer.parseInt(once[0]), "application/json;charset=utf-8", once[1].getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                byte[] file;
                synchronized (store) {
                    file = store.fileBytes(path.substring(1));
                }
                if (file != null) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                } else {
                    System.out.println("[backend] no such path: " + ex.getRequestURI());
                    reply(ex, 404, 404, "接口不存在", null);
                }
                return;
            }
            Req req = new Req(ex, path);
            JsonObject data;
            try {
                synchronized (store) {
                    data = route.handle(store, req);
                }
            } catch (Refused no) {
                System.out.println("[backend] " + req + " -> refused " + no.code + " " + no.getMessage());
                reply(ex, 200, no.code, no.getMessage(), null);
                return;
            }
            System.out.println("[backend] " + req + " -> ok");
            reply(ex, 200, 0, "正常", data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, 500, "服务器错误", null);
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, int code, String msg, JsonObject data) throws IOException {
        JsonObject out = new JsonObject();
        out.add("err", Json.obj("code", code, "msg", msg));
        if (data != null) {
            for (Entry<String, com.google.gson.JsonElement> e : data.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        send(ex, status, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
