// Stand-in for the app's servers on this machine: one HTTPS server on 127.0.0.1 with the Cloud Functions
// (startPhoneAuth, verifyPhoneAuth, getContacts), the Algolia search REST API (see Search), Branch's link service
// (see Links) and Storage downloads.
// Its self-signed certificate is made at start with the JDK's keytool and trusted by this process.
package com.aldenix.stubs.server;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.Repo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import io.branch.referral.Branch;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalServer {
    /** Set at start: base URL of the Cloud Functions, e.g. https://127.0.0.1:PORT/app */
    public static final String FUNCTIONS_URL_PROPERTY = "aldenix.functions.url";
    /** Set at start: host:port to give the Algolia client as its only host. */
    public static final String ALGOLIA_HOST_PROPERTY = "aldenix.algolia.host";
    /** Optional: port to listen on (default: any free port). */
    public static final String PORT_PROPERTY = "aldenix.server.port";
    /** Optional: database path of the users getContacts matches (default "user", as FireBaseManager). */
    public static final String USERS_PATH_PROPERTY = "aldenix.functions.users";
    private static final char[] PASS = "aldenix-local".toCharArray();
    private static LocalServer instance;
    private final HttpsServer server;
    private final File trust;
    private final KeyStore trusted;

    private LocalServer() throws Exception {
        File dir = Files.createTempDirectory("aldenix-tls").toFile();
        File keys = new File(dir, "server.p12");
        trust = new File(dir, "trust.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keys.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS);
        }
        trusted = KeyStore.getInstance("PKCS12", "SUN");
        trusted.load(null, null);
        trusted.setCertificateEntry("aldenix-local", ks.getCertificate("local"));
        try (OutputStream o = new FileOutputStream(trust)) {
            trusted.store(o, PASS);
        }
        dir.deleteOnExit();
        keys.deleteOnExit();
        trust.deleteOnExit();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROPERTY, 0)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "aldenix-local-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[aldenix-server] listening on " + url("/"));
    }

    /**
     * Points this process at this server: its trust and the settings the app reads. Done at each start, since every
     * Robolectric sandbox (a class loader of its own) runs its own server and app, and these settings are the JVM's.
     */
    private void install() throws Exception {
        // TLS from the first provider: under Robolectric that is Conscrypt, whose EC parameters break SunJSSE.
        // Trust: the default SSLContext and HttpsURLConnection (Algolia, Fresco, ExoPlayer), and the default trust
        // store that OkHttp reads when a client is built (on the JDK and on Conscrypt alike).
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        System.setProperty(FUNCTIONS_URL_PROPERTY, url("/app"));
        System.setProperty(ALGOLIA_HOST_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
        Branch.setAPIUrl(url("/branch/"));
        Branch.setCDNBaseUrl(url("/branch/"));
    }

    /** Starts the server once per class loader (later calls return it), and installs its trust and settings. */
    public static synchronized LocalServer start() {
        try {
            if (instance == null) instance = new LocalServer();
            instance.install();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the local server", e);
        }
        return instance;
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Where the Storage stand-in keeps its files. */
    public static File storageDir() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/storage/")) {
                file(ex, URLDecoder.decode(path.substring(9), "UTF-8"));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("POST") && path.startsWith("/1/indexes/") && path.endsWith("/query")) {
                String index = URLDecoder.decode(path.substring(11, path.length() - 6), "UTF-8");
                // Only the URL-encoded params string of the body is read here, but the Algolia API
                // also takes search parameters as top-level JSON fields. Such fields are ignored,
                // so that query runs with default parameters.
                JsonElement params = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject().get("params");
                send(ex, 200, Search.query(index, params == null ? "" : params.getAsString()));
            } else if (method.equals("POST") && path.startsWith("/branch/v1/")) {
                JsonObject in = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
                JsonObject res = !Links.keyed(in) ? null : path.equals("/branch/v1/url") ? Links.create(in) : Links.session(path.substring(11), in);
                if (!Links.keyed(in)) send(ex, 400, error("Invalid or missing app id, Branch key, or secret"));
                else send(ex, res == null ? 404 : 200, res == null ? error("not found") : res);
            } else if (method.equals("POST") && path.equals("/app/startPhoneAuth")) {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                String code = string(in, "country_code"), phone = string(in, "phone_number");
                JsonObject res = new JsonObject();
                res.addProperty("sid", Accounts.start((code == null ? "" : code) + (phone == null ? "" : phone),
                        string(in, "channel"), string(in, "app_hash")));
                send(ex, 200, res);
            } else if (method.equals("POST") && path.equals("/app/verifyPhoneAuth")) {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                String[] account = Accounts.check(string(in, "verification_sid"), string(in, "code"));
                JsonObject res = new JsonObject();
                res.addProperty("token", Accounts.issueCustomToken(account[0], account[1]));
                send(ex, 200, res);
            } else if (method.equals("POST") && path.equals("/app/getContacts")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || Accounts.uidForIdToken(auth.substring(7)) == null) {
                    send(ex, 401, error("unauthenticated"));
                } else {
                    send(ex, 200, contacts(JsonParser.parseString(body).getAsJsonArray()));
                }
            } else {
                send(ex, 404, error("not found"));
            }
        } catch (Accounts.Failure f) {
            JsonObject res = new JsonObject();
            res.addProperty("code", f.code);
            send(ex, f.status, res);
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    /** Users whose phone is one of the numbers, the same digits or one ending the other (a local form). */
    @SuppressWarnings("unchecked")
    private static JsonArray contacts(JsonArray numbers) {
        List<String> wanted = new ArrayList<>();
        for (JsonElement n : numbers) if (digits(n.getAsString()).length() >= 7) wanted.add(digits(n.getAsString()));
        JsonArray out = new JsonArray();
        Object users = Repo.read(System.getProperty(USERS_PATH_PROPERTY, "user"));
        if (!(users instanceof Map)) return out;
        Gson gson = new Gson();
        for (Object user : ((Map<String, Object>) users).values()) {
            if (!(user instanceof Map) || !(((Map<String, Object>) user).get("phone") instanceof String)) continue;
            String phone = digits((String) ((Map<String, Object>) user).get("phone"));
            for (String w : wanted) {
                if (phone.length() >= 7 && (phone.endsWith(w) || w.endsWith(phone))) {
                    out.add(gson.toJsonTree(user));
                    break;
                }
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    /** A stored file, whole or the byte range asked for. */
    private static void file(HttpExchange ex, String path) throws IOException {
        File root = storageDir(), f = new File(root, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, error("Object does not exist at location: " + path));
            return;
        }
        long length = f.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-");
        if (partial) {
            String[] r = range.substring(6).split("-", -1);
            if (!r[0].isEmpty()) from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = r[0].isEmpty() ? length - 1 : Math.min(Long.parseLong(r[1]), length - 1);
            if (r[0].isEmpty() && !r[1].isEmpty()) from = Math.max(0, length - Long.parseLong(r[1]));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, to >= from ? to - from + 1 : -1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[64 * 1024];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                o.write(buf, 0, n);
                left -= n;
            }
        }
    }
}
