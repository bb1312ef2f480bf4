package stub;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the report server that HttpPostTask posts to: an HTTP server on 127.0.0.1 that keeps
 * every body it is sent and answers {"code":200} to a POST of a JSON object, {"code":400} to
 * anything else.
 */
public final class ReportServer {
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts on the given port, or on any free one for 0. */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        bodies.add(body);
        boolean accepted = exchange.getRequestMethod().equals("POST") && isJsonObject(body);
        byte[] answer = (accepted ? "{\"code\":200}" : "{\"code\":400}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static boolean isJsonObject(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException notJson) {
            return false;
        }
    }
}
