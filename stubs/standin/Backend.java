// Stands in for the app's backend server (/td_muying/?m=appface&c=..&a=..), its uploaded files,
// its web pages and its images. State lives in memory; operator data comes from /standin/data.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();

    private Backend(int port) throws IOException {
        db = loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/td_muying/", this::api);
        server.createContext("/files/", this::file);
        server.createContext("/page/", this::page);
        server.createContext("/img/", this::img);
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            UserApi.register(b);
            ReportApi.register(b);
            AlbumApi.register(b);
            AlbumCommentApi.register(b);
            AdviceApi.register(b);
            BbsApi.register(b);
            ProductApi.register(b);
            BagApi.register(b);
            NameApi.register(b);
            FetalApi.register(b);
            ArticleApi.register(b);
            ActivityApi.register(b);
            PrenatalApi.register(b);
            DoctorApi.register(b);
            PraiseApi.register(b);
            QuanziApi.register(b);
            BbsReplayApi.register(b);
            CollectApi.register(b);
            FriendApi.register(b);
            SearchApi.register(b);
            MyinfoApi.register(b);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public void register(String c, String a, Handler h) {
        handlers.put(c + "/" + a, h);
    }

    /** The whole state: the data file's collections plus whatever the endpoints have added. */
    public JsonObject db() {
        return db;
    }

    /** The stored account with this uid, or null. */
    public JsonObject user(String uid) {
        JsonElement u = db.getAsJsonObject("users").get(uid);
        return u == null ? null : u.getAsJsonObject();
    }

    /** The next numeric id of a collection: an object keyed by id, or an array of records with an "id". */
    public static String nextId(JsonElement coll) {
        List<String> ids = new ArrayList<>();
        if (coll.isJsonObject()) ids.addAll(coll.getAsJsonObject().keySet());
        else for (JsonElement e : coll.getAsJsonArray()) ids.add(UserApi.str(e.getAsJsonObject(), "id"));
        int max = 0;
        for (String k : ids) {
            try {
                max = Math.max(max, Integer.parseInt(k));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** A path starting with "/" becomes an absolute URL on this server; anything else is kept. */
    public String abs(String s) {
        return s.startsWith("/") ? url() + s : s;
    }

    private static JsonObject loadData() {
        try (InputStream in = Backend.class.getResourceAsStream("/standin/data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- /td_muying/ ----

    private synchronized void api(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> fileUrls = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String c = params.getOrDefault("c", "");
        String a = params.getOrDefault("a", "");
        if (params.getOrDefault("m", "").equals("m")) {
            sendPage(ex, c);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, fileUrls);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        JsonObject reply = new JsonObject();
        Handler h = handlers.get(c + "/" + a);
        try {
            if (h == null) throw new Refusal("未知接口");
            Object data = h.handle(new Req(this, params, fileUrls));
            reply.addProperty("rcode", 0);
            reply.addProperty("msg", "操作成功");
            reply.add("data", absAll(data == null ? new JsonPrimitive("") : GSON.toJsonTree(data)));
        } catch (Refusal r) {
            reply.addProperty("rcode", 1);
            reply.addProperty("msg", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Turns every string naming one of this server's own paths into an absolute URL. */
    private JsonElement absAll(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absAll(x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) out.add(x.getKey(), absAll(x.getValue()));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/img/") || s.startsWith("/page/") || s.startsWith("/files/")) return new JsonPrimitive(abs(s));
        }
        return e;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    private void parseMultipart(byte[] raw, String type, Map<String, String> params, Map<String, String> fileUrls) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // with a CRLF in front, every boundary reads "\r\n--boundary"
        byte[] body = new byte[raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(raw, 0, body, 2, raw.length);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) return;
            int headEnd = indexOf(body, crlf2, pos);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, pos + 2, headEnd - pos - 2, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher n = NAME.matcher(head);
            Matcher f = FILENAME.matcher(head);
            if (n.find()) {
                if (!f.find()) {
                    params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                } else if (!f.group(1).isEmpty() || content.length > 0) {
                    Matcher t = PART_TYPE.matcher(head);
                    String url = keepFile(f.group(1), content, t.find() ? t.group(1).trim() : "application/octet-stream");
                    fileUrls.put(n.group(1), url);
                    params.put(n.group(1), url);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private String keepFile(String original, byte[] content, String type) {
        String clean = original.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (files.size() + 1) + "_" + (clean.isEmpty() ? "upload" : clean);
        files.put(name, content);
        fileTypes.put(name, type);
        return url() + "/files/" + name;
    }

    // ---- plain files, pages, images ----

    private synchronized void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] b = files.get(name);
        if (b == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, fileTypes.get(name), b);
    }

    private void page(HttpExchange ex) throws IOException {
        sendPage(ex, ex.getRequestURI().getPath().substring("/page/".length()));
    }

    /** The page of data.json's "pages" named name: /page/name, and the page module's /td_muying/?m=m&c=name. */
    private void sendPage(HttpExchange ex, String name) throws IOException {
        JsonElement html = db.getAsJsonObject("pages").get(name);
        if (html == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "text/html; charset=utf-8", html.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 64x64 square whose colour follows from the name. */
    private void img(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
