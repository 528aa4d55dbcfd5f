// Replacement for the ArtBot filter server and its filters feed (hosts that cannot be reached), on this machine:
// a plain JDK HTTP server on 127.0.0.1. GET /cdn2/selfix_filters_with_without_cartoons.json answers the groups feed
// from stubs/artbot/server/filters.json, its relative thumbnail paths ("thumbs/...") made full URLs on the address the
// feed was asked at; GET /thumbs/<name> answers that file of stubs/artbot/server/thumbs (plain placeholder images);
// POST /upload (multipart, part "file") keeps the posted image and answers {"id": ...}; POST /transform
// ({"id", "filter"}) answers that image as PNG with the named filter applied (gray, sepia, invert, posterize), or a
// JSON error for an unknown id or filter.
// Start: the tests call ArtBotServer.start(port); by hand: java -cp <classes> artbot.server.ArtBotServer [port]
// (port 8089 by default, the app's "artbot.server" setting).
package artbot.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ArtBotServer {
    private static final List<String> FILTERS = Arrays.asList("gray", "sepia", "invert", "posterize");
    private final HttpServer server;
    private final Map<String, BufferedImage> images = new ConcurrentHashMap<>();

    private ArtBotServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cdn2/selfix_filters_with_without_cartoons.json", exchange ->
                answer(exchange, 200, "application/json", new String(Files.readAllBytes(Paths.get("stubs/artbot/server/filters.json")),
                        StandardCharsets.UTF_8).replace("\"thumbs/", "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbs/")
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/thumbs/", this::thumb);
        server.createContext("/upload", this::upload);
        server.createContext("/transform", this::transform);
        server.start();
    }

    public static ArtBotServer start(int port) throws IOException {
        return new ArtBotServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    private void thumb(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs/artbot/server/thumbs").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, "text/plain", "no such thumbnail".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Arrays.copyOfRange(body, start, end)));
        if (image == null) {
            answer(exchange, 400, "application/json", "{\"error\":\"not an image\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = String.valueOf(images.size() + 1);
        images.put(id, image);
        answer(exchange, 200, "application/json", ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private void transform(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        BufferedImage image = images.get(request.get("id").getAsString());
        String filter = request.get("filter").getAsString();
        if (image == null || !FILTERS.contains(filter)) {
            answer(exchange, 200, "application/json", ("{\"error\":\"unknown image or filter " + filter + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                result.setRGB(x, y, apply(filter, image.getRGB(x, y)));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(result, "png", png);
        answer(exchange, 200, "image/png", png.toByteArray());
    }

    private static int apply(String filter, int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        switch (filter) {
            case "gray":
                r = g = b = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                break;
            case "sepia":
                int sr = (int) (0.393 * r + 0.769 * g + 0.189 * b), sg = (int) (0.349 * r + 0.686 * g + 0.168 * b);
                b = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
                r = Math.min(255, sr);
                g = Math.min(255, sg);
                break;
            case "invert":
                r = 255 - r;
                g = 255 - g;
                b = 255 - b;
                break;
            default: // posterize: four levels per channel
                r = r / 64 * 85;
                g = g / 64 * 85;
                b = b / 64 * 85;
        }
        return r << 16 | g << 8 | b;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) return i;
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
