// Stand-in for the background-mask server the editor's "blur background" button calls (the real one
// is not this app's and can't be had). Loopback only. POST /blur-background with {"image": "<Base64 PNG>"}
// answers the mask as hex of a PNG of the same size: pixels that differ from the border colour (the top
// left pixel) are the foreground and stay clear; the rest, the background to blur, is opaque black.
// Start: java stubs/host/server/BackgroundMaskServer.java [port]   (default 8750, the app's api_base_url)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class BackgroundMaskServer {
    public static final int DEFAULT_PORT = 8750;
    private static final int FOREGROUND_DISTANCE = 48;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Background mask server on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/blur-background", BackgroundMaskServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(jsonString(body, "image"))));
            if (photo == null) {
                throw new IllegalArgumentException("not an image");
            }
            respond(exchange, 200, toHex(png(mask(photo))));
        } catch (RuntimeException e) {
            respond(exchange, 400, "bad request: " + e.getMessage());
        }
    }

    /** Opaque black where the photo looks like its border colour, clear elsewhere. */
    static BufferedImage mask(BufferedImage photo) {
        int border = photo.getRGB(0, 0);
        BufferedImage mask = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                mask.setRGB(x, y, distance(photo.getRGB(x, y), border) > FOREGROUND_DISTANCE ? 0 : 0xFF000000);
            }
        }
        return mask;
    }

    private static int distance(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return (int) Math.sqrt(dr * dr + dg * dg + db * db);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** The string value of a top-level field of a JSON object, with its escapes undone. */
    private static String jsonString(String json, String field) {
        int key = json.indexOf("\"" + field + "\"");
        int start = json.indexOf('"', json.indexOf(':', key) + 1);
        if (key < 0 || start < 0) {
            throw new IllegalArgumentException("no " + field);
        }
        StringBuilder value = new StringBuilder();
        for (int i = start + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return value.toString();
            }
            if (c == '\\') {
                char escaped = json.charAt(++i);
                switch (escaped) {
                    case 'n': value.append('\n'); break;
                    case 'r': value.append('\r'); break;
                    case 't': value.append('\t'); break;
                    case 'u': value.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: value.append(escaped);
                }
            } else {
                value.append(c);
            }
        }
        throw new IllegalArgumentException("unterminated " + field);
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
