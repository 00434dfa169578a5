/*
 * Stand-in for the app's backend (http://203.0.113.10/wxadmin/lwApp/), which can't be had: a small HTTP server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1, data in memory (Store), one class per area registering its paths.
 * No SMS gateway: a verification code is printed in the log and kept for lastCode(phone).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class Backend {
    public interface Handler { Object handle(Req r); }

    /** Thrown by a handler to answer {"success":false,"msg":...}. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) { super(msg); }
    }

    static final String PATH = "/wxadmin/lwApp/";
    private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static Store store;
    private static String base;
    private static final AtomicInteger inFlight = new AtomicInteger();

    public static synchronized String start() {
        if (base != null) return base;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
            store = new Store(base);
            AccountApi.register();
            WeightApi.register();
            GroupApi.register();
            EnjoyApi.register();
            ProfileApi.register();
            server.createContext(PATH, new com.sun.net.httpserver.HttpHandler() {
                public void handle(HttpExchange ex) throws IOException { serve(ex); }
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return base;
    }

    public static Store store() { start(); return store; }

    public static String lastCode(String phone) {
        synchronized (store()) { String[] c = store.codes.get(phone); return c == null ? null : c[0]; }
    }

    /** Offers a newer version to the app's update check. */
    public static void setVersion(String versionCode, String content) {
        synchronized (store()) {
            store.versions.add(obj("versionCode", versionCode, "content", content, "url", base + "app.apk"));
        }
    }

    static void on(String path, Handler h) { ROUTES.put(path, h); }

    /** A handler that adds a row of the request's user_id and this parameter, which must not be empty. */
    static Handler addRow(final Store.Table table, final String key, final String empty) {
        return new Handler() {
            public Object handle(Req r) {
                table.add(obj("userId", r.user("user_id").s("id"), key, r.need(key, empty)));
                return ok();
            }
        };
    }

    /** Whether a request is being answered (the tests wait for the app's calls). */
    public static boolean busy() { return inFlight.get() > 0; }

    private static void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        byte[] out;
        String type = "application/json;charset=UTF-8";
        if (path.startsWith("img/")) {
            out = png(path);
            type = "image/png";
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path);
        } else {
            Map<String, String> p = new LinkedHashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(read(ex.getRequestBody()), StandardCharsets.ISO_8859_1), p);
            Handler h = ROUTES.get(path);
            Object answer;
            if (h == null) answer = fail("no such path: " + path);
            else try {
                synchronized (store) { answer = h.handle(new Req(p)); }
            } catch (Fail f) {
                answer = fail(f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = fail("参数错误");
            }
            String json = GSON.toJson(answer);
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " " + p + " -> "
                    + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
            out = json.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** A small solid square whose colour follows the path, so different pictures look different. */
    private static byte[] png(String key) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x303030 | (key.hashCode() & 0xC0C0C0);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** The parameters of one request, with lookups that answer a failure when something is missing. */
    public static class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) { this.p = p; }

        public String p(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        public String need(String k, String msg) {
            String v = p(k);
            if (v == null) throw new Fail(msg);
            return v;
        }

        public Store.Row user(String k) {
            Store.Row u = store.users.get(p(k));
            if (u == null) throw new Fail("用户不存在");
            return u;
        }

        /** The 10 rows of the requested page (1-based) with the total count. */
        public Store.Row page(List<?> rows) {
            int page = p("page") == null ? 1 : Integer.parseInt(p("page"));
            int from = Math.min(rows.size(), Math.max(0, (page - 1) * 10));
            return ok("count", rows.size(), "data", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + 10))));
        }
    }

    public static Store.Row obj(Object... kv) {
        Store.Row r = new Store.Row();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    public static Store.Row ok(Object... kv) {
        Store.Row r = obj("success", true);
        r.putAll(obj(kv));
        return r;
    }

    public static Store.Row fail(String msg) { return obj("success", false, "msg", msg); }
}
