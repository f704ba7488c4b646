package com.norvario.core.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's HTTPS back ends (the fixed https://*.example hosts of the code): serves
 * the file stubs/www/HOST/PATH (a PATH ending in "/" gets "index") on 127.0.0.1:443, whatever the
 * method, and does the little real work some endpoints need (see Endpoints). The JVM maps the host
 * names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts) and trusts the self-signed certificate
 * (-Djavax.net.ssl.trustStore=target/stub-tls/stub.p12, this server's own keystore).
 */
public final class StubServer {
    public static final Path KEYSTORE = Paths.get("target/stub-tls/stub.p12");
    public static final String PASSWORD = "changeit";
    static final String SAN = "dns:*.example,dns:*.appvendor.example,dns:*.vendor.example,dns:*.pinservice.example,"
            + "dns:*.northwind.example,dns:*.weather-host.example,dns:localhost,ip:127.0.0.1";
    static final Path ROOT = Paths.get("stubs/www").toAbsolutePath().normalize();
    static final int PORT = Integer.getInteger("stub.port", 443);

    private StubServer() {}

    /**
     * Starts the server once per JVM. The flag is a system property, not a static field: Robolectric
     * loads this class anew in each sandbox, each with its own statics.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.server.started") != null) return;
        if (!Files.exists(KEYSTORE)) makeKeystore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD.toCharArray());
        // SunJSSE by name: inside Robolectric, Conscrypt may be provider #1
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Let SunJSSE initialise its named groups without Conscrypt, which rejects some of them and
        // would break SunJSSE for the rest of the JVM.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub"); t.setDaemon(true); return t; }));
        server.start();
        startHttp();
        System.setProperty("stub.server.started", "127.0.0.1:" + PORT);
    }

    /**
     * Run by Maven before the tests (exec:java@stub-keystore): the trust store named in surefire's
     * argLine must exist before the test JVM's first HTTPS call.
     */
    public static void main(String[] args) throws Exception {
        if (!Files.exists(KEYSTORE)) makeKeystore();
    }

    static void makeKeystore() throws Exception {
        Files.createDirectories(KEYSTORE.getParent());
        Path tmp = KEYSTORE.resolveSibling(KEYSTORE.getFileName() + ".tmp");
        Files.deleteIfExists(tmp);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", tmp.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in.example", "-ext", "SAN=" + SAN).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        Files.move(tmp, KEYSTORE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * A request as the endpoints see it: host, path, query and form parameters.
     */
    static final class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        Request(HttpExchange ex, String body) {
            method = ex.getRequestMethod();
            host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            if (body != null && !body.isEmpty() && !body.trim().startsWith("{")) parse(body);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        }

        private void parse(String query) {
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String param(String key, String fallback) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }
    }

    /**
     * A response: status, content type and body.
     */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response text(int status, String text) {
            return new Response(status, text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain; charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Response file(String host, String path) throws IOException {
        // the setting "stub.manifest" names another sample manifest to serve at the manifest feed
        if (path.endsWith("/public/manifest.json") && System.getProperty("stub.manifest") != null) {
            path = path.replace("manifest.json", System.getProperty("stub.manifest"));
        }
        Path file = ROOT.resolve(host + path + (path.endsWith("/") ? "index" : "")).normalize();
        if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            return Response.text(404, "no stub " + ROOT.relativize(file) + "\n");
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : body.length > 0 && (body[0] == '{' || body[0] == '[') ? "application/json" : "text/plain; charset=utf-8";
        return new Response(200, type, body);
    }

    static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(ex, body);
        Response response;
        try {
            // the setting "stub.down" makes the back end unreachable (every request fails)
            if (System.getProperty("stub.down") != null) throw new IOException("the back end is down");
            response = Endpoints.answer(request, body);
            if (response == null) response = file(request.host, request.path);
        } catch (Exception e) {
            response = Response.text(500, "stand-in error: " + e + "\n");
        }
        ex.getResponseHeaders().set("Content-Type", response.type);
        ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(response.body); }
        System.err.println("stub: " + request.method + " https://" + request.host + ex.getRequestURI() + " -> " + response.status);
    }

    /**
     * The same stand-in over plain HTTP on 127.0.0.1:80, for the code's http:// URLs (the map's
     * weather radar image).
     */
    static void startHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.http.port", 80)), 50);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
        http.start();
    }
}
