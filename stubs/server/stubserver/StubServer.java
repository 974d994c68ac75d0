// Stands in for the app's backend (stubs/server): a plain JDK HTTP server on 127.0.0.1 (port chosen at start)
// speaking the app's protocol: registration (app/APIV2/FirstCall.php), the effect list
// (videoapp/APIV2/MainList.php), actions (videoapp/APIV2/Action.php) and GET files/... made at start.
// Form fields and answers are hex(AES) with the keys of NATIVE_LIB_SECRETS (see Secrets).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    private static final int PAGE_SIZE = 10;

    private final Catalogue catalogue;
    private final File root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private volatile boolean closed;
    private volatile Map<String, String> lastRegistration = new HashMap<>();

    private StubServer(Catalogue catalogue, File root) throws IOException {
        this.catalogue = catalogue;
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Loads the catalogue, makes the media into a temp dir and starts serving. */
    public static StubServer start() throws Exception {
        for (int i = 1; i <= 4; i++) {
            Secrets.field(i); // fails early when the setting is missing
        }
        Catalogue catalogue = Catalogue.load();
        File root = Files.createTempDirectory("stubserver").toFile();
        try {
            Media.make(catalogue, root);
            return new StubServer(catalogue, root);
        } catch (Exception e) {
            delete(root);
            throw e;
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** While closed, registration answers 103 (the close-app panel). */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /** How many times Action.php counted this action ("view", "used", "share") for this effect. */
    public int actionCount(String effectId, String action) {
        AtomicInteger n = counts.get(effectId + ":" + action);
        return n == null ? 0 : n.get();
    }

    /** The decrypted fields of the last device registered (Unique_ID, FCM, ModelName, BrandName, referral). */
    public Map<String, String> lastRegistration() {
        return lastRegistration;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        delete(root);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/") && "GET".equals(method)) {
                serveFile(ex, path.substring(1));
                return;
            }
            JSONObject answer;
            if (!"POST".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.equals("/app/APIV2/FirstCall.php")) {
                answer = register(form(ex));
            } else if (path.equals("/videoapp/APIV2/MainList.php")) {
                answer = list(form(ex));
            } else if (path.equals("/videoapp/APIV2/Action.php")) {
                answer = action(form(ex));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "text/plain; charset=utf-8", Secrets.encrypt(answer.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject register(Map<String, String> f) throws Exception {
        if (closed) {
            return new JSONObject().put("Success", 103).put("Title", "This app has moved")
                    .put("Description", "Please install the new version to keep making videos.")
                    .put("MainTitle", "Photo Video Maker").put("Btn", "Get the new app")
                    .put("App", "market://details?id=com.magicvideomaker.photovideoeditor");
        }
        if (f.get("Unique_ID") == null || f.get("Unique_ID").isEmpty()) {
            return new JSONObject().put("Success", 102).put("Msg", "Unique_ID is missing or unreadable");
        }
        lastRegistration = f;
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b));
        }
        tokens.add(token.toString());
        JSONArray cats = new JSONArray();
        for (Catalogue.Category c : catalogue.categories) {
            cats.put(new JSONObject().put("catid", c.id).put("catname", c.name)
                    .put("catimg", baseUrl() + "files/cat/" + c.id + ".png"));
        }
        return new JSONObject().put("Success", 101)
                .put("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("Tkn", token.toString()).put("VCode", "8").put("VTitle", "Update available")
                .put("VDesc", "A new version of Photo Video Maker is ready.")
                .put("Logo", baseUrl() + "files/logo.png").put("Category", cats);
    }

    private JSONObject list(Map<String, String> f) throws Exception {
        String token = f.get("Tkn");
        if (token == null || !tokens.contains(token)) {
            return new JSONObject().put("Success", false).put("Msg", "Invalid token");
        }
        String cat = f.get("Cat");
        List<Catalogue.Effect> rows = new ArrayList<>();
        for (Catalogue.Effect e : catalogue.effects) {
            if ("1".equals(e.active) && (cat == null || cat.isEmpty() || cat.equals(e.cat))) {
                rows.add(e);
            }
        }
        String sort = f.get("Srt") == null ? "newest" : f.get("Srt");
        switch (sort) {
            case "popular":
                rows.sort(Comparator.comparingInt((Catalogue.Effect e) -> -used(e)).thenComparingInt(e -> -view(e)));
                break;
            case "oldest":
                rows.sort(Comparator.comparing(e -> e.date));
                break;
            case "random":
                Collections.shuffle(rows, new Random(token.hashCode())); // same order for every page of a session
                break;
            default:
                rows.sort(Comparator.comparing((Catalogue.Effect e) -> e.date).reversed());
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(f.get("Pge")));
        } catch (Exception ignored) {
            // page 1
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            Catalogue.Effect e = rows.get(i);
            out.put(new JSONObject().put("ID", e.id).put("EffectName", e.name)
                    .put("EffectSample", baseUrl() + "files/samples/" + e.id + ".mp4")
                    .put("EffectThumb", baseUrl() + "files/thumbs/" + e.id + ".png")
                    .put("EffectView", String.valueOf(view(e))).put("EffectUsed", String.valueOf(used(e)))
                    .put("EffectZip", baseUrl() + "files/zips/" + e.zip + ".zip").put("Date", e.date)
                    .put("VideoW", e.w).put("VideoH", e.h).put("VideoD", e.d).put("isActive", e.active));
        }
        return new JSONObject().put("Success", true).put("Rows", out);
    }

    private JSONObject action(Map<String, String> f) throws Exception {
        String act = f.get("Act");
        Catalogue.Effect e = catalogue.effect(f.get("ID"));
        if (e == null || !("view".equals(act) || "used".equals(act) || "share".equals(act))) {
            return new JSONObject().put("Success", false).put("Msg", "Unknown effect or action");
        }
        counts.computeIfAbsent(e.id + ":" + act, k -> new AtomicInteger()).incrementAndGet();
        return new JSONObject().put("Success", true);
    }

    private int view(Catalogue.Effect e) {
        return e.baseView + actionCount(e.id, "view");
    }

    private int used(Catalogue.Effect e) {
        return e.baseUsed + actionCount(e.id, "used");
    }

    /** The form fields, each decrypted; a field that does not decrypt to readable text is left out. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String plain = Secrets.decrypt(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                if (plain != null) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), plain);
                }
            }
        }
        return fields;
    }

    /** GET files/...: the media made at start. */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        File f = new File(root, rel);
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".mp4") ? "video/mp4" : "application/zip";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
