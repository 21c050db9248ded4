/*
 * A stand-in server of the app's own protocol (sync and update endpoints under /android/api/v1/),
 * used by the tests and by the start command. Accounts live in memory only; stories, tags and
 * releases come from catalogue.json on the class path. The sync endpoints, which carry the
 * credentials, are served over TLS only, with the key pair that the build makes.
 */
package stubs.server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final JsonFactory JSON = new JsonFactory();

    record Story(int id, String title, String text, List<Integer> tags, int length, int rating) { }
    record Tag(int id, String name) { }
    record Release(int id, int number, String version) { }

    /** Flags of one story in an account: favorite, read, voted. */
    static class Marks {
        boolean favorite;
        boolean read;
        boolean voted;
    }

    static class Account {
        final String passwordHash;
        final TreeMap<Integer, Marks> marks = new TreeMap<>();
        long changed;

        Account(String passwordHash) {
            this.passwordHash = passwordHash;
        }
    }

    final HttpServer mServer;
    final HttpsServer mSecureServer;
    final List<Story> mStories = new ArrayList<>();
    final List<Tag> mTags = new ArrayList<>();
    final List<Release> mReleases = new ArrayList<>();
    final Map<String, Account> mAccounts = new HashMap<>();
    long mLastTime;

    StubServer(HttpServer server, HttpsServer secureServer) throws IOException {
        mServer = server;
        mSecureServer = secureServer;
        loadCatalogue();
        server.createContext("/android/api/v1/updates/", this::handle);
        secureServer.createContext("/android/api/v1/sync/", this::handle);
    }

    /**
     * Binds the loopback address that the hosts file names (stub.server.address, 127.0.0.1 by
     * default): plain HTTP on port, TLS on securePort.
     */
    public static StubServer start(int port, int securePort) throws IOException {
        String address = System.getProperty("stub.server.address", "127.0.0.1");
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        HttpsServer secureServer = HttpsServer.create(new InetSocketAddress(address, securePort), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        StubServer stub = new StubServer(server, secureServer);
        server.start();
        secureServer.start();
        return stub;
    }

    /**
     * TLS with the key pair in stub.server.keystore (PKCS12, password stub.server.keystore.password),
     * from the first provider that offers it: Conscrypt under Robolectric, the JDK's elsewhere.
     */
    static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
            char[] password = System.getProperty("stub.server.keystore.password").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mSecureServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(80, 443);
    }

    void loadCatalogue() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("catalogue.json");
        if (in == null)
            throw new IOException("catalogue.json is not on the class path");
        try (JsonParser p = JSON.createParser(in)) {
            p.nextToken();
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String list = p.getCurrentName();
                p.nextToken();
                while (p.nextToken() == JsonToken.START_OBJECT) {
                    Map<String, Object> fields = readObject(p);
                    if (list.equals("stories")) {
                        mStories.add(new Story(num(fields, "id"), (String) fields.get("title"), (String) fields.get("text"),
                                intList(fields.get("tags")), num(fields, "length"), num(fields, "rating")));
                    } else if (list.equals("tags")) {
                        mTags.add(new Tag(num(fields, "id"), (String) fields.get("name")));
                    } else if (list.equals("releases")) {
                        mReleases.add(new Release(num(fields, "id"), num(fields, "number"), (String) fields.get("version")));
                    }
                }
            }
        }
    }

    /** Reads one flat object (values: strings, numbers, booleans, arrays of numbers) into a map. */
    static Map<String, Object> readObject(JsonParser p) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String name = p.getCurrentName();
            JsonToken token = p.nextToken();
            if (token == JsonToken.START_ARRAY) {
                List<Integer> values = new ArrayList<>();
                while (p.nextToken() != JsonToken.END_ARRAY)
                    values.add(p.getValueAsInt());
                fields.put(name, values);
            } else if (token == JsonToken.START_OBJECT) {
                p.skipChildren();
            } else if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
                fields.put(name, p.getValueAsBoolean());
            } else if (token == JsonToken.VALUE_NUMBER_INT) {
                fields.put(name, p.getValueAsLong());
            } else {
                fields.put(name, p.getValueAsString());
            }
        }
        return fields;
    }

    static int num(Map<String, Object> fields, String name) {
        Object value = fields.get(name);
        return value instanceof Long ? ((Long) value).intValue() : 0;
    }

    static boolean flag(Map<String, Object> fields, String name) {
        return Boolean.TRUE.equals(fields.get(name));
    }

    @SuppressWarnings("unchecked")
    static List<Integer> intList(Object value) {
        return value instanceof List ? (List<Integer>) value : new ArrayList<>();
    }

    /** Server time in ms; strictly increasing, so a change is always later than an earlier reply. */
    long tick() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean known;
            try (JsonGenerator g = JSON.createGenerator(out)) {
                synchronized (this) {
                    known = answer(path, query, exchange, body, g);
                }
            }
            byte[] reply = out.toByteArray();
            if (!known) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    boolean answer(String path, Map<String, String> query, HttpExchange exchange, byte[] body, JsonGenerator g) throws IOException {
        String login = query.getOrDefault("login", "");
        String password = query.getOrDefault("password", "");
        g.writeStartObject();
        switch (path) {
            case "/android/api/v1/sync/register.php":
                if (mAccounts.containsKey(login)) {
                    g.writeStringField("response", "ALREADY_EXISTS");
                } else {
                    // the app already sends the SHA-1 of the password; that hash is what is kept
                    Account account = new Account(password);
                    account.changed = tick();
                    mAccounts.put(login, account);
                    g.writeStringField("response", "OK");
                }
                break;
            case "/android/api/v1/sync/login.php":
                g.writeStringField("response", checkCredentials(login, password));
                break;
            case "/android/api/v1/sync/setFullExportData.php": {
                Account account = signedIn(login, password, g);
                if (account == null)
                    break;
                boolean changed = false;
                for (Map<String, Object> story : readList(syncData(exchange, body), "stories")) {
                    Marks marks = account.marks.computeIfAbsent(num(story, "Id"), id -> new Marks());
                    boolean favorite = marks.favorite || flag(story, "IsFavorite");
                    boolean read = marks.read || flag(story, "IsRead");
                    boolean voted = marks.voted || flag(story, "IsVoted");
                    changed |= favorite != marks.favorite || read != marks.read || voted != marks.voted;
                    marks.favorite = favorite;
                    marks.read = read;
                    marks.voted = voted;
                }
                if (changed)
                    account.changed = tick();
                writeSyncReply(g, "OK", account, true);
                break;
            }
            case "/android/api/v1/sync/sync.php": {
                Account account = signedIn(login, password, g);
                if (account == null)
                    break;
                boolean changed = false;
                for (Map<String, Object> action : readList(syncData(exchange, body), "actions")) {
                    Marks marks = account.marks.computeIfAbsent(num(action, "Id"), id -> new Marks());
                    boolean value = "add".equalsIgnoreCase((String) action.get("Action"));
                    String target = String.valueOf(action.get("Target")).toLowerCase();
                    if (target.equals("favorite") && marks.favorite != value) {
                        marks.favorite = value;
                        changed = true;
                    } else if (target.equals("read") && marks.read != value) {
                        marks.read = value;
                        changed = true;
                    } else if (target.equals("voted") && marks.voted != value) {
                        marks.voted = value;
                        changed = true;
                    }
                }
                if (changed)
                    account.changed = tick();
                long lastSyncTime = parseLong(query.get("lastSyncTime"), 0);
                boolean newer = account.changed > lastSyncTime;
                writeSyncReply(g, newer ? "OK" : "NOTHING_CHANGED", account, newer);
                break;
            }
            case "/android/api/v1/updates/getStoriesUpdateBulk.php": {
                long storyId = parseLong(query.get("storyId"), -1);
                long tagId = parseLong(query.get("tagId"), -1);
                g.writeArrayFieldStart("stories");
                for (Story story : mStories) {
                    if (story.id() <= storyId)
                        continue;
                    g.writeStartObject();
                    g.writeNumberField("id", story.id());
                    g.writeStringField("title", story.title());
                    g.writeStringField("text", story.text());
                    g.writeArrayFieldStart("tags");
                    for (int tag : story.tags())
                        g.writeNumber(tag);
                    g.writeEndArray();
                    g.writeNumberField("length", story.length());
                    g.writeNumberField("rating", story.rating());
                    g.writeEndObject();
                }
                g.writeEndArray();
                g.writeArrayFieldStart("tags");
                for (Tag tag : mTags) {
                    if (tag.id() <= tagId)
                        continue;
                    g.writeStartObject();
                    g.writeNumberField("id", tag.id());
                    g.writeStringField("name", tag.name());
                    g.writeEndObject();
                }
                g.writeEndArray();
                break;
            }
            case "/android/api/v1/updates/checkversion.php": {
                long version = parseLong(query.get("version"), 0);
                Release newest = null;
                for (Release release : mReleases) {
                    if (newest == null || release.number() > newest.number())
                        newest = release;
                }
                if (newest != null && newest.number() > version) {
                    g.writeStringField("response", "OK");
                    g.writeNumberField("id", newest.id());
                    g.writeStringField("version", newest.version());
                } else {
                    g.writeStringField("response", "NOTHING_CHANGED");
                }
                break;
            }
            default:
                return false;
        }
        g.writeEndObject();
        return true;
    }

    String checkCredentials(String login, String password) {
        Account account = mAccounts.get(login);
        if (account == null)
            return "WRONG_USER";
        return account.passwordHash.equals(password) ? "OK" : "WRONG_PASSWORD";
    }

    /** The account of these credentials, or null once the reply says why they are refused. */
    Account signedIn(String login, String password, JsonGenerator g) throws IOException {
        String result = checkCredentials(login, password);
        if (result.equals("OK"))
            return mAccounts.get(login);
        g.writeStringField("response", result);
        return null;
    }

    /** Reply of both sync endpoints: response, server time, counts and (if asked) the account's stories. */
    void writeSyncReply(JsonGenerator g, String response, Account account, boolean withStories) throws IOException {
        int read = 0;
        int favorited = 0;
        for (Marks marks : account.marks.values()) {
            read += marks.read ? 1 : 0;
            favorited += marks.favorite ? 1 : 0;
        }
        g.writeStringField("response", response);
        g.writeNumberField("time", tick());
        g.writeObjectFieldStart("state");
        g.writeNumberField("read", read);
        g.writeNumberField("favorited", favorited);
        g.writeEndObject();
        if (!withStories)
            return;
        g.writeArrayFieldStart("stories");
        for (Map.Entry<Integer, Marks> entry : account.marks.entrySet()) {
            g.writeStartObject();
            g.writeNumberField("Id", entry.getKey());
            g.writeBooleanField("IsFavorite", entry.getValue().favorite);
            g.writeBooleanField("IsRead", entry.getValue().read);
            g.writeBooleanField("IsVoted", entry.getValue().voted);
            g.writeEndObject();
        }
        g.writeEndArray();
    }

    /** Objects of the array under the given key of a JSON document; empty when absent. */
    static List<Map<String, Object>> readList(String json, String key) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        if (json == null || json.isEmpty())
            return items;
        try (JsonParser p = JSON.createParser(json)) {
            if (p.nextToken() != JsonToken.START_OBJECT)
                return items;
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String name = p.getCurrentName();
                JsonToken token = p.nextToken();
                if (name.equals(key) && token == JsonToken.START_ARRAY) {
                    while (p.nextToken() == JsonToken.START_OBJECT)
                        items.add(readObject(p));
                } else {
                    p.skipChildren();
                }
            }
        }
        return items;
    }

    /** The "syncData" part of a multipart/form-data body, else the "syncData" request header. */
    static String syncData(HttpExchange exchange, byte[] body) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            int at = contentType.toLowerCase().indexOf("boundary=");
            if (at >= 0) {
                String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
                // ISO-8859-1 maps bytes to chars one to one, so the part is cut out byte-exact
                String text = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                    int headersEnd = part.indexOf("\r\n\r\n");
                    if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"syncData\""))
                        continue;
                    String value = part.substring(headersEnd + 4);
                    if (value.endsWith("\r\n"))
                        value = value.substring(0, value.length() - 2);
                    return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
        }
        return exchange.getRequestHeaders().getFirst("syncData");
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
