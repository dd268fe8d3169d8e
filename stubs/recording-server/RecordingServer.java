package recordingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the recording server that the SDK talks to, which cannot be had here (stubs/, not
 * shipped). It serves the calls of RecorderApi (rec/check/mobile/, rec/init/mobile, rec/identify/,
 * rec/update/) over HTTP and HTTPS, and those of UploadApi (/write, /rec/events/android) on its
 * HTTPS port, which it names as the writer host. It makes the visitor, session and record ids it
 * hands out, stores every identify, update, record upload and event batch under its folder
 * (identify-N.json, update-N.json, events-N.json, record-N/), and logs one line for each. A
 * record upload for a record id it did not hand out is refused.
 * <p>
 * Run from the repository root:
 * {@code java stubs/recording-server/RecordingServer.java [--http PORT] [--https PORT] [--dir FOLDER]
 * [--key KEY]... [--wifi-only] [--max-record MS] [--no-consent]}; port 0 takes a free port. Clients
 * trust its certificate (localhost.p12 beside this file, password "recording") through
 * -Djavax.net.ssl.trustStore and -Djavax.net.ssl.trustStorePassword.
 */
public final class RecordingServer {
    public static final String KEYSTORE = "stubs/recording-server/localhost.p12";
    public static final String PASSWORD = "recording";

    private final File dir;
    /**
     * The project keys served; empty serves any key. A check or init for another key is refused.
     */
    private final Set<String> keys;
    private final boolean mobileData;
    private final long maxRecordDuration;
    private final boolean consent;
    private final HttpServer http;
    private final HttpsServer https;
    /**
     * The sessions made, sid to vid, so an init that names a known sid keeps it.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /**
     * The record ids handed out; a record upload for another id is refused.
     */
    private final Set<String> records = ConcurrentHashMap.newKeySet();
    private final AtomicInteger stored = new AtomicInteger();

    public RecordingServer(int httpPort, int httpsPort, File dir, Set<String> keys, boolean mobileData,
                           long maxRecordDuration, boolean consent) throws Exception {
        this.dir = dir;
        this.keys = keys;
        this.mobileData = mobileData;
        this.maxRecordDuration = maxRecordDuration;
        this.consent = consent;
        dir.mkdirs();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", exchange -> handle(exchange, false));
        https.createContext("/", exchange -> handle(exchange, true));
        http.start();
        https.start();
        log("listening on http://" + getHost() + " and https://" + getWriterHost() + ", storing under " + dir);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 8080;
        int httpsPort = 8443;
        File dir = new File("recordings");
        Set<String> keys = new HashSet<>();
        boolean mobileData = true;
        long maxRecordDuration = 30000;
        boolean consent = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http": httpPort = Integer.parseInt(args[++i]); break;
                case "--https": httpsPort = Integer.parseInt(args[++i]); break;
                case "--dir": dir = new File(args[++i]); break;
                case "--key": keys.add(args[++i]); break;
                case "--wifi-only": mobileData = false; break;
                case "--max-record": maxRecordDuration = Long.parseLong(args[++i]); break;
                case "--no-consent": consent = false; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        new RecordingServer(httpPort, httpsPort, dir, keys, mobileData, maxRecordDuration, consent);
    }

    /**
     * Host and port of the API (HTTP), the value of the SDK's "sdk.server.ID" property.
     */
    public String getHost() {
        return "localhost:" + http.getAddress().getPort();
    }

    /**
     * Host and port of the HTTPS side, where records and event batches are written.
     */
    public String getWriterHost() {
        return "localhost:" + https.getAddress().getPort();
    }

    public File getDir() {
        return dir;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange, boolean secure) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.equals("/rec/check/mobile/")) {
                check(exchange, (Map<?, ?>) new Json(text).value());
            } else if (path.equals("/rec/init/mobile")) {
                init(exchange, (Map<?, ?>) new Json(text).value(), query);
            } else if (path.equals("/rec/identify/") || path.equals("/rec/update/")) {
                String kind = path.substring(5, path.length() - 1);
                File file = store(kind, json(query, text));
                log(kind + " " + text + " -> " + file.getName());
                reply(exchange, 200, "{\"ok\":true}");
            } else if (secure && path.equals("/rec/events/android")) {
                int count = ((List<?>) new Json(text).value()).size();
                File file = store("events", json(query, text));
                log("events rid=" + query.get("rid") + " " + count + " events -> " + file.getName());
                reply(exchange, 200, "{\"ok\":true}");
            } else if (secure && path.equals("/write") && !records.contains(query.get("rid"))) {
                log("record refused: unknown rid " + query.get("rid"));
                reply(exchange, 404, "{\"ok\":false}");
            } else if (secure && path.equals("/write")) {
                File record = newFile("record", "");
                File partial = new File(dir, "." + record.getName());
                partial.mkdirs();
                Files.write(new File(partial, "request.json").toPath(), json(query, "null").getBytes(StandardCharsets.UTF_8));
                List<String> parts = writeParts(exchange.getRequestHeaders().getFirst("Content-Type"), body, partial);
                Files.move(partial.toPath(), record.toPath(), StandardCopyOption.ATOMIC_MOVE);
                log("record rid=" + query.get("rid") + " duration=" + query.get("duration") + " parts=" + parts + " -> " + record.getName());
                reply(exchange, 200, "{\"ok\":true}");
            } else {
                log("unknown " + exchange.getRequestMethod() + " " + path);
                reply(exchange, 404, "{\"ok\":false}");
            }
        } catch (RuntimeException e) {
            log("bad request " + exchange.getRequestURI() + ": " + e);
            reply(exchange, 400, "{\"ok\":false}");
        }
    }

    /**
     * The visitor keeps the vid it sends; a new visitor gets a new one. Records and batches are
     * written to this server's HTTPS side, in the group named for the project key.
     */
    private void check(HttpExchange exchange, Map<?, ?> request) throws IOException {
        String key = String.valueOf(request.get("key"));
        if (!keys.isEmpty() && !keys.contains(key)) {
            log("check refused: unknown key " + key);
            reply(exchange, 403, "{\"ok\":false}");
            return;
        }
        String vid = request.get("vid") != null ? (String) request.get("vid") : newId("v");
        String writer = "{\"writerHost\":" + quote(getWriterHost()) + "}";
        log("check key=" + key + " vid=" + vid + " uid=" + request.get("uid"));
        reply(exchange, 200, "{\"ok\":true,\"vid\":" + quote(vid) + ",\"recording\":" + writer + ",\"analytics\":" + writer
                + ",\"options\":{\"storeGroup\":" + quote(key) + ",\"mobileData\":" + mobileData
                + ",\"maxRecordDuration\":" + maxRecordDuration + "},\"consent\":{\"api\":" + consent + "}}");
    }

    /**
     * Each init makes a record; with lookup "find" a known sid of the same visitor is kept, else a
     * session is made.
     */
    private void init(HttpExchange exchange, Map<?, ?> request, Map<String, String> query) throws IOException {
        String key = String.valueOf(request.get("key"));
        Object vid = request.get("vid");
        if (vid == null || (!keys.isEmpty() && !keys.contains(key))) {
            log("init refused: key " + key + " vid " + vid);
            reply(exchange, 403, "{\"ok\":false}");
            return;
        }
        String sid = query.get("sid");
        if (!"find".equals(query.get("lookup")) || sid == null || !vid.equals(sessions.get(sid))) {
            sid = newId("s");
            sessions.put(sid, (String) vid);
        }
        String rid = newId("r");
        records.add(rid);
        log("init vid=" + vid + " sid=" + sid + " rid=" + rid);
        reply(exchange, 200, "{\"ok\":true,\"sid\":" + quote(sid) + ",\"rid\":" + quote(rid)
                + ",\"playUrl\":" + quote("http://" + getHost() + "/play/" + sid) + "}");
    }

    /**
     * Writes each part of a multipart body into the record's folder: a file part under its file
     * name, another part as NAME.json.
     */
    private List<String> writeParts(String contentType, byte[] body, File record) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        List<String> names = new ArrayList<>();
        for (int start = all.indexOf(boundary); ; ) {
            int headersEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return names;
            }
            String headers = all.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            String target = fileName != null ? new File(fileName).getName() : name + ".json";
            Files.write(new File(record, target).toPath(), all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            names.add(target);
            start = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        return at < 0 ? null : headers.substring(at + name.length() + 4, headers.indexOf('"', at + name.length() + 4));
    }

    /**
     * Stores a request as KIND-N.json, written whole before it shows under its name.
     */
    private File store(String kind, String content) throws IOException {
        File file = newFile(kind, ".json");
        File partial = new File(dir, "." + file.getName());
        Files.write(partial.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Files.move(partial.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /**
     * KIND-N under the folder, N counting every stored request.
     */
    private File newFile(String kind, String suffix) {
        return new File(dir, String.format("%s-%04d%s", kind, stored.incrementAndGet(), suffix));
    }

    private static String json(Map<String, String> query, String body) {
        StringBuilder out = new StringBuilder("{\"query\":{");
        for (Map.Entry<String, String> entry : query.entrySet()) {
            out.append(out.length() > 10 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return out.append("},\"body\":").append(body.isEmpty() ? "null" : body).append('}').toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[recording-server] " + line);
    }

    /**
     * A small JSON reader: objects become maps, arrays lists, numbers doubles.
     */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                for (at++, skip(); text.charAt(at) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    at++;
                    map.put(key, value());
                    skip();
                    if (text.charAt(at) == ',') at++;
                    skip();
                }
                at++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                for (at++, skip(); text.charAt(at) != ']'; skip()) {
                    list.add(value());
                    skip();
                    if (text.charAt(at) == ',') at++;
                }
                at++;
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char d = text.charAt(at);
                    if (d == '\\') {
                        d = text.charAt(++at);
                        int i = "bfnrt".indexOf(d);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (i >= 0) {
                            d = "\b\f\n\r\t".charAt(i);
                        }
                    }
                    out.append(d);
                }
                at++;
                return out.toString();
            }
            for (String word : Arrays.asList("true", "false", "null")) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-.eE0123456789".indexOf(text.charAt(at)) >= 0) at++;
            return Double.valueOf(text.substring(start, at));
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }
    }
}
