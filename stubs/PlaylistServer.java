/*
 * Stand-in for the app's server (its sign-in and playlist service), which can't be had here.
 * Run with no build: java stubs/PlaylistServer.java [port] (default 8765, as apps.Constants).
 * POST /create_playlist takes {"data": Base64 of the playlist entry's JSON}; the user name and
 * password come from the query of the entry's url and are checked against stubs/accounts.txt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistServer {
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, List<String>> playlists = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, Path.of("stubs/accounts.txt"));
        System.out.println("server stand-in on http://localhost:" + port + "/create_playlist");
    }

    /** Serves on loopback at the port (0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port, Path accountsFile) throws IOException {
        PlaylistServer s = new PlaylistServer();
        for (String line : Files.readAllLines(accountsFile)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3 && !f[0].startsWith("#")) s.accounts.put(f[0], f);
        }
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/create_playlist", s::handle);
        http.start();
        return http;
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] out = (answer == null ? "bad request" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        ex.sendResponseHeaders(answer == null ? 400 : 200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The JSON answer to a posted body, or null when the body can't be read. */
    synchronized String answer(String body) {
        String data = field(body, "data");
        if (data == null) return null;
        String entry = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        String mac = field(entry, "mac"), url = field(entry, "url");
        if (mac == null || url == null) return null;
        Map<String, String> query = new HashMap<>();
        String q = URI.create(url).getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String[] account = accounts.get(query.get("username"));
        if (account == null || !account[1].equals(query.get("password"))) {
            return "{\"success\":0,\"reason\":\"wrong\"}";
        }
        if (!"active".equals(account[2])) return "{\"success\":0,\"reason\":\"expired\"}";
        List<String> list = playlists.computeIfAbsent(mac, k -> new ArrayList<>());
        if (!list.contains(url)) list.add(url);
        return "{\"success\":1,\"position\":" + list.indexOf(url) + "}";
    }

    /** The string value of a top-level key of a flat JSON object, unescaped; null if absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        if (!m.find()) return null;
        // The entry's values hold no control characters: an escape stands for the character after
        // the backslash, or a u with four hex digits.
        Matcher esc = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))").matcher(m.group(1));
        return esc.replaceAll(e -> Matcher.quoteReplacement(e.group(1) == null ? e.group(2)
                : String.valueOf((char) Integer.parseInt(e.group(1), 16))));
    }
}
