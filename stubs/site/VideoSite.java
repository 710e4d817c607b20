// Stand-in for the video site, its suggestion service and its converter, which can't be had here.
// It works from catalog.tsv beside it (one video a row) and a media folder of files named
// <id>.mp3, <id>.mp4 and <id>.jpg; it converts nothing.
//   java stubs/site/VideoSite.java <port> stubs/site/catalog.tsv <media folder>
// GET /suggest?q=Q          titles holding Q, ignoring case, wrapped as the suggestion service
//                           wraps them: a 19-character prefix, [Q, [[title, 0], ...]], then ")"
// GET /search?q=Q           the rows whose titles hold every word of Q, ignoring case, as JSON
// GET /convert/<id>.mp3|mp4, /thumb/<id>.jpg
//                           that file's bytes from the media folder, 404 when it is absent
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class VideoSite {
    // Catalog columns; titles are kept as the site writes them, JSON escapes and all.
    static final String[] FIELDS = {"id", "title", "line2", "duration", "size", "format", "extension", "stream"};

    public static void main(String[] args) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        Path media = Paths.get(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/suggest", exchange -> {
            String query = query(exchange);
            StringJoiner titles = new StringJoiner(",");
            for (String[] row : rows) {
                if (row[1].toLowerCase().contains(query.toLowerCase())) {
                    titles.add("[\"" + row[1].toLowerCase() + "\",0]");
                }
            }
            String quoted = "\"" + query.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            reply(exchange, 200, ("window.google.ac.h([" + quoted + ",[" + titles + "]])").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/search", exchange -> {
            String[] words = query(exchange).toLowerCase().split("\\s+");
            StringJoiner found = new StringJoiner(",", "[", "]");
            for (String[] row : rows) {
                boolean all = true;
                for (String word : words) {
                    all &= row[1].toLowerCase().contains(word);
                }
                if (all) {
                    StringJoiner fields = new StringJoiner(",", "{", "}");
                    for (int i = 0; i < FIELDS.length; i++) {
                        fields.add("\"" + FIELDS[i] + "\":\"" + row[i] + "\"");
                    }
                    found.add(fields.toString());
                }
            }
            reply(exchange, 200, found.toString().getBytes(StandardCharsets.UTF_8));
        });
        HttpHandler file = exchange -> {
            Path path = media.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(path)) {
                reply(exchange, 200, Files.readAllBytes(path));
            } else {
                reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        };
        server.createContext("/convert/", file);
        server.createContext("/thumb/", file);
        server.start();
        System.out.println("Video site stand-in on http://localhost:" + args[0] + "/");
    }

    static String query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return raw == null ? "" : URLDecoder.decode(raw.replaceFirst("^q=", ""), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
