/*
 * Stand-in for the game's servers at http://games.example, for this machine only (the game reaches it
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT):
 * - the high score server: /highscores/submitScore.php keeps each submitted name and score for its
 *   game, in memory, and answers that game's top five, as /highscores/top10.php does;
 * - the licence server: every request under /activation/ is refused.
 * Run: java stubs/StandInServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** Submitted entries of each game, as name and score. */
    private final Map<String, List<Object[]>> scores = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        StandInServer stand = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/highscores/submitScore.php", exchange -> {
            Map<String, String> query = query(exchange);
            int score;
            try {
                score = Integer.parseInt(query.get("score"));
            } catch (NumberFormatException e) {
                answer(exchange, 400, "bad score");
                return;
            }
            answer(exchange, 200, stand.submit(query.get("game"), query.get("name"), score));
        });
        server.createContext("/highscores/top10.php",
                exchange -> answer(exchange, 200, stand.topFive(query(exchange).get("game"))));
        server.createContext("/activation/", exchange -> answer(exchange, 403, "refused"));
        server.start();
        return server;
    }

    private synchronized String submit(String game, String name, int score) {
        scores.computeIfAbsent(game, g -> new ArrayList<>()).add(new Object[] {name, score});
        return topFive(game);
    }

    /** The game's five best entries, best first, one "name score" a line. */
    private synchronized String topFive(String game) {
        List<Object[]> entries = new ArrayList<>(scores.getOrDefault(game, new ArrayList<>()));
        entries.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        StringBuilder out = new StringBuilder();
        for (Object[] entry : entries.subList(0, Math.min(5, entries.size()))) {
            out.append(out.length() > 0 ? "\n" : "").append(entry[0]).append(' ').append(entry[1]);
        }
        return out.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on 127.0.0.1:" + args[0]);
    }
}
