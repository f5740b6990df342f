/*
 * Stand-in for the app's backend, which can't be had: one small working replacement that answers
 * every host name in stubs/hosts. HTTP on 127.0.0.1:80 and :8090, HTTPS on :443 (keystore.p12 lists
 * every https host name). It routes on the path, whatever the host: each *.php endpoint dispatches on
 * the form field "func" to the method of that name in its endpoint class; a few paths of the
 * vocabulary and payment services have their own handlers; every other GET is a media file
 * (Media). Seed content comes from seed/*.json (Seed); all the rest is kept in memory (Store).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    static final File DIR = new File("stubs/server");
    static final Map<String, Object> ENDPOINTS = new HashMap<>();
    /** Services routed on their first path segment; the last segment names the method. */
    static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        ENDPOINTS.put("userinfo.php", new Userinfo());
        ENDPOINTS.put("baseData.php", new BaseData());
        ENDPOINTS.put("item.php", new Item());
        ENDPOINTS.put("voc.php", new Voc());
        ENDPOINTS.put("guess.php", new Guess());
        ENDPOINTS.put("listening.php", new Listening());
        ENDPOINTS.put("read.php", new Read());
        ENDPOINTS.put("translation.php", new Translation());
        ENDPOINTS.put("write.php", new Write());
        ENDPOINTS.put("examination.php", new Examination());
        ENDPOINTS.put("itemErrHistoryFavorite.php", new ItemErrHistoryFavorite());
        ENDPOINTS.put("bizProd.php", new BizProd());
        ENDPOINTS.put("appShare.php", new AppShare());
        SERVICES.put("vocbook", new Vocbook());
        SERVICES.put("Login", new TyLogin());
        SERVICES.put("pay", new Pay());
    }

    public static void main(String[] args) throws Exception {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        };
        for (int port : new int[]{80, 8090}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.createContext("/", handler);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        System.out.println("stand-in server listening on 127.0.0.1:80, :443 and :8090");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void serve(HttpExchange exchange) {
        try {
            Req req = new Req(exchange);
            String path = req.path;
            Object answer;
            String[] segments = path.replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
            String name = segments[segments.length - 1];
            if (name.endsWith(".php")) {
                answer = dispatch(ENDPOINTS.containsKey(name) ? ENDPOINTS.get(name) : new Object(), req.get("func"), req);
            } else if (SERVICES.containsKey(segments[0])) {
                answer = dispatch(SERVICES.get(segments[0]), name, req);
            } else {
                Media.serve(exchange, path);
                return;
            }
            String body = answer instanceof String ? (String) answer
                    : JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
            System.out.println(exchange.getRequestMethod() + " " + req.host + path + " " + req.fields + " -> "
                    + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
            send(exchange, 200, answer instanceof String && body.startsWith("<") ? "text/xml" : "application/json",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    /** Calls the endpoint's method named func; an unknown func answers the error shape the callers handle. */
    static synchronized Object dispatch(Object endpoint, String func, Req req) throws Throwable {
        Method method;
        try {
            method = endpoint.getClass().getMethod(func == null ? "" : func, Req.class);
        } catch (NoSuchMethodException e) {
            return Json.err("unknown func " + func);
        }
        try {
            return method.invoke(endpoint, req);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
