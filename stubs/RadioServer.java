// Stand-in for the stations' servers, which can't be reached here. On localhost it streams each path
// it is given with ICY metadata carrying that path's text, and answers the EHR now-playing address
// (also as an HTTP proxy) with the text for that stream id as JSON.
// Usage: java stubs/RadioServer.java PORT KEY=TEXT ... (KEY: a path or a stream id; TEXT:
// "Artist - Title"). The first line printed names the port.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class RadioServer {
    private static final int META_INT = 8192;

    public static void main(String[] args) throws IOException {
        Map<String, String> texts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            texts.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try (exchange) {
                URI uri = exchange.getRequestURI();
                boolean nowPlaying = uri.getPath().equals("/api/channel/now_playing");
                String text = texts.get(nowPlaying ? String.valueOf(uri.getQuery()).replaceAll("(^|.*&)stream_id=([^&]*).*", "$2")
                        : uri.getPath());
                if (text == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (nowPlaying) {
                    String[] names = text.contains(" - ") ? text.split(" - ", 2) : new String[]{"", text};
                    byte[] body = ("{\"song_artist\": " + quote(names[0]) + ", \"song_name\": " + quote(names[1]) + "}")
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    stream(exchange, ("StreamTitle='" + text + "';").getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException | InterruptedException e) {
                // the listener went away
            }
        });
        server.start();
        System.out.println("RadioServer on port " + server.getAddress().getPort());
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void stream(HttpExchange exchange, byte[] title) throws IOException, InterruptedException {
        int blocks = Math.min(255, (title.length + 15) / 16);
        byte[] metadata = new byte[1 + blocks * 16];
        metadata[0] = (byte) blocks;
        System.arraycopy(title, 0, metadata, 1, Math.min(title.length, blocks * 16));
        // Sent whether or not the request asks for metadata, whereas ICY servers interleave
        // metadata only for clients that send Icy-MetaData: 1.
        exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        exchange.sendResponseHeaders(200, 0);
        OutputStream body = exchange.getResponseBody();
        // Ends after 600 one-second writes of zero bytes with no Content-Type set, unlike a live
        // station stream, which carries audio and runs until the listener leaves.
        for (int second = 0; second < 600; second++) {
            body.write(new byte[META_INT]);
            body.write(metadata);
            body.flush();
            Thread.sleep(1000);
        }
    }
}
