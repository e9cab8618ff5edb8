/*
 * Keeps a map from each issued token to whether it was completed; handle dispatches on path
 * segments, so preflight is true while ticketsLeft exceeds 0, a token check is valid only while
 * incomplete, and completing succeeds once per token, decrementing ticketsLeft.
 */
package sponsorapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sponsor-ticket web API, an ad service that can't be had here: a plain HTTP
 * server on this machine's loopback for runs and tests. Its checkout page issues a token and
 * redirects back with it; the three calls of SponsorTicketService are answered from its state.
 */
public class SponsorTicketApi {

    private final HttpServer server;
    private final Map<String, Boolean> completedByToken = new HashMap<>();
    private int ticketsLeft;

    public SponsorTicketApi(int ticketsLeft) throws IOException {
        this.ticketsLeft = ticketsLeft;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // /checkout/start/{productId}, /api/v1/preflight/{productId}, /api/v1/trackings/{token}[/complete]
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body;
        if (path[1].equals("checkout")) {
            String token = UUID.randomUUID().toString();
            completedByToken.put(token, false);
            String query = exchange.getRequestURI().getQuery();
            String back = query.substring(query.indexOf("redirect_back_url=") + "redirect_back_url=".length());
            exchange.getResponseHeaders().add("Location", back + "/?token=" + token);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        } else if (path[3].equals("preflight")) {
            body = "{\"available\":" + (ticketsLeft > 0) + "}";
        } else if (path.length == 5) {
            body = "{\"valid\":" + Boolean.FALSE.equals(completedByToken.get(path[4])) + "}";
        } else {
            boolean completed = Boolean.FALSE.equals(completedByToken.get(path[4]));
            if (completed) {
                completedByToken.put(path[4], true);
                ticketsLeft--;
            }
            body = "{\"completed\":" + completed + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
