package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat-support server that this library talks to, which can't be had here. It
 * takes the library's form posts on loopback and answers from its own state: a points balance,
 * four reward options, the statistics events it was sent and the chat messages it holds.
 *
 * Run: java -cp target/classes server.StandInServer PORT BALANCE OPTION,OPTION,OPTION,OPTION [MESSAGE ...]
 */
public class StandInServer {
    private final HttpServer http;
    private final String[] options;
    private final List<String> messages;
    private long balance;
    /** The statistics events received, each the form it came with. */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(int port, long balance, String[] options, List<String> messages) throws IOException {
        this.balance = balance;
        this.options = options;
        this.messages = messages;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Long.parseLong(args[1]),
                args[2].split(","), Arrays.asList(args).subList(3, args.length));
        System.out.println("stand-in server listening on port " + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized long balance() {
        return balance;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(Map<String, String> form) {
        switch (String.valueOf(form.get("action"))) {
            case "points.read.balance": {
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < options.length; i++)
                    list.append(i > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",\"option\":")
                            .append(quote(options[i])).append('}');
                return "{\"balance\":\"" + balance + "\",\"reward_options\":[" + list + "]}";
            }
            case "points.send.reward": {
                long points;
                try {
                    points = Long.parseLong(String.valueOf(form.get("reward_points")));
                } catch (NumberFormatException e) {
                    return status(422);
                }
                if (balance < points)
                    return status(400);
                balance -= points;
                return status(200);
            }
            case "stat.event":
                events.add(form);
                System.out.println("stat event: " + form);
                return status(200);
            case "chat.poll": {
                StringBuilder list = new StringBuilder();
                for (int i = Integer.parseInt(form.getOrDefault("index", "0")); i < messages.size(); i++)
                    list.append(list.length() > 0 ? "," : "").append("{\"msg\":").append(quote(messages.get(i))).append('}');
                return "{\"msgs\":[" + list + "]}";
            }
            default:
                return status(404);
        }
    }

    private static String status(int code) {
        return "{\"status_code\":" + code + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }
}
