// Stand-in for the kiosk server: serves the sample kiosks in stubs/kiosk/data/kiosk at every URL App_Url builds.
// State is kept in system properties: all Robolectric sandbox class loaders share one server per JVM.
package com.calrolia.android.stubs.kiosk;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.Matcher;

import javax.net.ssl.*;

import org.json.*;

public final class KioskServer implements HttpHandler {

    private static final String P = "kiosk.stub.", FILE = "[\\w-]+\\.p(df|ng)";

    public static void startDefault() {
        start(443);
    }

    public static int startHttp() {
        return start(0);
    }

    public static int httpPort() {
        return start(0);
    }

    public static String httpBase() {
        return "http://127.0.0.1:" + httpPort() + "/kiosk/";
    }

    public static List<String> purchases() {
        List<String> l = new ArrayList<>(Arrays.asList(System.getProperty(P + "purchases", "").split("\n", -1)));
        l.remove(0);
        return l;
    }

    /** While down, every request is answered 503 (a server out of service). */
    public static void setDown(boolean down) {
        System.setProperty(P + "down", "" + down);
    }

    public static void bumpCollection(String id) {
        add("bump." + id, "+");
    }

    private static void add(String key, String value) {
        synchronized (System.getProperties()) {
            System.setProperty(P + key, System.getProperty(P + key, "") + value);
        }
    }

    /** 443: HTTPS (key from kiosk.keystore); 0: HTTP on a free port. Once per JVM. */
    private static int start(int port) {
        synchronized (System.getProperties()) {
            try {
                if (System.getProperty(P + port) == null) {
                    InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
                    HttpServer s;
                    if (port == 443) {
                        char[] pw = "changeit".toCharArray();
                        KeyStore ks = KeyStore.getInstance(new File(System.getProperty("kiosk.keystore")), pw);
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                        kmf.init(ks, pw);
                        // Conscrypt's TLS: the JDK's fails once Robolectric makes Conscrypt the first provider
                        SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
                        ctx.init(kmf.getKeyManagers(), null, null);
                        HttpsServer h = HttpsServer.create(at, 0);
                        h.setHttpsConfigurator(new HttpsConfigurator(ctx));
                        s = h;
                    } else {
                        s = HttpServer.create(at, 0);
                    }
                    s.createContext("/", new KioskServer());
                    // the dispatcher thread (it runs the handlers) inherits the daemon flag
                    Thread t = new Thread(s::start);
                    t.setDaemon(true);
                    t.start();
                    t.join();
                    add("" + port, "" + s.getAddress().getPort());
                }
                return Integer.getInteger(P + port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = Boolean.getBoolean(P + "down") ? 503 : 200;
        String q = ex.getRequestURI().getQuery();
        ex.getResponseHeaders().set("Content-Type", "application/json");
        byte[] body = null;
        try {
            String[] p = ex.getRequestURI().getPath().split("/");
            int n = p.length;
            JSONObject k = n > 3 && p[1].equals("kiosk") && p[2].matches("[\\w-]+") ? load(p[2]) : null;
            Object out = null;
            if (k == null) {
            } else if (n == 5 && p[3].equals("files") && p[4].matches(FILE)) {
                body = read("/kiosk/files/" + p[4]);
                ex.getResponseHeaders().set("Content-Type", p[4].endsWith(".pdf") ? "application/pdf" : "image/png");
            } else if (n == 4 && p[3].equals("documents")) {
                out = new JSONObject().put("kiosk", k.get("kiosk")).put("collections", k.get("collections"));
            } else if (n == 4 && p[3].equals("subscriptions")) {
                out = k.get("subscriptions");
            } else if (n == 4 && p[3].equals("accesstags")) {
                out = new JSONObject().put("access_tags", k.get("access_tags"));
            } else if (n == 4 && p[3].equals("purchases")) {
                if (q != null) add("purchases", "\n" + q);
                out = q != null ? new JSONObject().put("success", true) : new JSONObject().put("purchases", new JSONArray(purchases()));
            } else if (n > 4 && p[3].equals("collections")) {
                JSONArray cs = k.getJSONArray("collections");
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject c = cs.getJSONObject(i);
                    if (!c.getString("id").equals(p[4])) continue;
                    if (n == 5) out = new JSONObject().put("collection", c);
                    for (JSONObject d : docs(c)) {
                        if (n == 9 && p[5].equals("sections") && p[7].equals("documents") && d.getString("id").equals(p[8])) out = new JSONObject().put("document", d);
                    }
                }
            }
            if (out != null) {
                // file names in the data become <scheme>://<Host>/kiosk/<kiosk>/files/<name>
                String files = (ex instanceof HttpsExchange ? "https" : "http") + "://" + ex.getRequestHeaders().getFirst("Host") + "/kiosk/" + p[2] + "/files/";
                body = out.toString().replaceAll("\"(" + FILE + ")\"", Matcher.quoteReplacement("\"" + files) + "$1\"").getBytes("UTF-8");
            }
        } catch (Exception e) {
            code = 500;
        }
        if (body == null) {
            body = (code == 200 ? "{\"error\":\"not found\"}" : "{\"error\":\"server error\"}").getBytes("UTF-8");
            code = code == 200 ? 404 : code;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JSONObject load(String id) throws Exception {
        byte[] b = read("/kiosk/" + id + ".json");
        if (b == null) return null;
        JSONObject k = new JSONObject(new String(b, "UTF-8")), defaults = k.getJSONObject("document_defaults");
        JSONArray cs = k.getJSONArray("collections");
        for (int i = 0; i < cs.length(); i++) {
            List<JSONObject> docs = docs(cs.getJSONObject(i));
            for (JSONObject d : docs) {
                for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!d.has(key)) d.put(key, defaults.get(key));
                }
            }
            int bumps = System.getProperty(P + "bump." + cs.getJSONObject(i).getString("id"), "").length();
            if (bumps > 0 && !docs.isEmpty()) {
                JSONObject d = docs.get(0);
                d.put("title", d.getString("title") + " (updated)").put("sha_checksum", d.getString("sha_checksum") + "-u" + bumps);
            }
        }
        return k;
    }

    private static List<JSONObject> docs(JSONObject c) {
        List<JSONObject> list = new ArrayList<>();
        if (c.has("document")) list.add(c.optJSONObject("document"));
        JSONArray ss = c.optJSONArray("sections");
        for (int i = 0; ss != null && i < ss.length(); i++) {
            JSONArray ds = ss.optJSONObject(i).optJSONArray("documents");
            for (int j = 0; ds != null && j < ds.length(); j++) list.add(ds.optJSONObject(j));
        }
        return list;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = KioskServer.class.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
