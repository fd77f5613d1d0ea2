/*
 * Stand-in for the forum server, which can't be had: the app's forum protocol (GET config,
 * POST login, GET user) answered from a properties file of config.<key>=<value> and
 * user.<name>=<password>,<id>,<avatarUrl>. Passwords are checked and each login gets a random session.
 * Alone: java stubs/forum-server/forumserver/ForumServer.java PORT DATAFILE; tests start it on port 0.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    public final Properties data = new Properties();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(int port, String dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/config", exchange -> {
            Map<String, String> config = new LinkedHashMap<>();
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("config.")) {
                    config.put(key.substring("config.".length()), data.getProperty(key));
                }
            }
            respond(exchange, 200, config);
        });
        server.createContext("/login", exchange -> {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            String[] user = user(form.get("user"));
            if (user == null || !user[0].equals(form.get("password"))) {
                respond(exchange, 403, Map.of());
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, form.get("user"));
            respond(exchange, 200, Map.of("session", session));
        });
        server.createContext("/user", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String name = cookie == null ? null : sessions.get(cookie.replace("session=", ""));
            if (name == null) {
                respond(exchange, 401, Map.of());
                return;
            }
            String[] user = user(name);
            respond(exchange, 200, Map.of("userId", user[1], "userName", name, "avatarUrl", user[2]));
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** password, id and avatar URL of a user, or null. */
    private String[] user(String name) {
        String user = name == null ? null : data.getProperty("user." + name);
        return user == null ? null : user.split(",", 3);
    }

    private static void respond(HttpExchange exchange, int status, Map<String, String> fields) throws IOException {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Forum server stand-in on http://localhost:" + server.port() + "/");
    }
}
