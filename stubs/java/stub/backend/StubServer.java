package stub.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: a small HTTPS server on 127.0.0.1:443 (or -Dstub.ip) in place of the app's backend, which
 * cannot be had here. The app's host names reach it through -Djdk.net.hosts.file (target/hosts),
 * and its self-signed certificate (target/stub.jks, made by build/resources.sh) is trusted through
 * -Djavax.net.ssl.trustStore=target/trust.jks. It answers POST /api.php/Module/action with one
 * handler a module, keeping its state in memory ({@link Store}, seeded from stubs/data/seed.json),
 * and serves its placeholder images from stubs/data/img under /img/.
 * Run alone: java -cp target/classes:(the build's class path) stub.backend.StubServer
 */
public class StubServer {

    /** The state the running stand-in keeps; tests read what a person would see on a device from it. */
    public static Store store;
    private static HttpsServer server;
    private static final Map<String, Module> modules = new HashMap<>();

    /** One module of the backend's path /api.php/Module/action. */
    public interface Module {
        JsonObject handle(Store store, String action, Map<String, String> params);
    }

    static {
        modules.put("Logreg", new Logreg());
        modules.put("Public", new PublicModule());
        modules.put("User", new User());
        modules.put("Goods", new Goods());
        modules.put("Order", new Order());
        modules.put("Pay", new Pay());
        modules.put("Index", new Index());
        modules.put("UserCustomer", new UserCustomer());
        modules.put("Game", new Game());
    }

    /** Starts the stand-in, or, when it runs already, sets its state back to the seed data. */
    public static synchronized void start() throws Exception {
        store = new Store(new String(Files.readAllBytes(dataDir().resolve("seed.json")), StandardCharsets.UTF_8));
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stub.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric the Conscrypt provider comes first, and the JDK's TLS cannot set up its
        // named groups through it: let them be set up once without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        ssl.createSSLEngine();
        if (conscrypt != null) {
            Security.insertProviderAt(conscrypt, at);
        }
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::serve);
        server.start();
    }

    static Path dataDir() {
        return Paths.get("stubs", "data");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/img/")) {
            Path file = store.imageFile(path.substring(5));
            byte[] upload = store.uploads.get(path.substring(5));
            if (upload != null) {
                body = upload;
            } else if (file == null) {
                status = 404;
                body = new byte[0];
            } else {
                body = Files.readAllBytes(file);
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png";
            }
        } else {
            String[] parts = path.split("/");
            JsonObject reply = parts.length == 4 && parts[1].equals("api.php")
                    ? handle(parts[2], parts[3], form(exchange))
                    : path.equals("/index/Pro/is_game") ? handle("Game", "is_game", form(exchange)) : null;
            if (reply == null) {
                status = 404;
                body = new byte[0];
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer of Module/action to these params, or null when the stand-in has no such call. */
    public static synchronized JsonObject handle(String module, String action, Map<String, String> params) {
        Module handler = modules.get(module);
        return handler == null ? null : handler.handle(store, action, params);
    }

    /** The request's form fields, url-encoded as the app's OkHttpUtils sends them. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        Map<String, String> params = new HashMap<>();
        String text = bytes.toString(StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(text, type.substring(type.indexOf("boundary=") + 9), params);
            text = "";
        }
        if (exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery() + "&" + text;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The text fields of a multipart/form-data body, as the app's direct OkHttp calls send them. */
    private static void multipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int name = part.indexOf("name=\"");
            int head = part.indexOf("\r\n\r\n");
            if (name >= 0 && head > name && part.endsWith("\r\n")) {
                params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(head + 4, part.length() - 2));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on https://127.0.0.1:443");
    }
}
