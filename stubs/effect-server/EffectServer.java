// Stand-in for the app's remote effect server: computes a cartoon-like picture from the uploaded photo.
// Serves HTTPS with a self-signed certificate for 127.0.0.1, made by keytool on the first start.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EffectServer {
    // Clients trust the certificate by loading this key store
    static final File KEYSTORE = new File("target/effect-server.p12");
    static final String PASSWORD = "effect-server";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        System.setProperty("java.awt.headless", "true");
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEYSTORE.getPath(),
                    "-storepass", PASSWORD, "-alias", "effect-server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-validity", "365").start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(KEYSTORE, PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/upload", EffectServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("effect server on https://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, "text/plain", "POST only".getBytes()); return; }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            Map<String, byte[]> parts = b < 0 ? Map.of()
                    : parse(ex.getRequestBody().readAllBytes(), type.substring(b + 9).replace("\"", "").split(";")[0].trim());
            BufferedImage img = parts.containsKey("filename") ? ImageIO.read(new ByteArrayInputStream(parts.get("filename"))) : null;
            if (img == null) { reply(ex, 400, "text/plain", "no readable picture in part 'filename'".getBytes()); return; }
            String style = text(parts, "styleId"), sharpen = text(parts, "sharpenId");
            String digits = style.replaceAll("\\D", "");
            long seed = digits.isEmpty() ? style.hashCode() : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
            BufferedImage out = cartoon(img, 2 + (int) Math.floorMod(seed, 5L), !sharpen.isEmpty() && !"0".equals(sharpen));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(out, "png", png);
            reply(ex, 200, "image/png", png.toByteArray());
        } catch (RuntimeException e) {
            reply(ex, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes());
        }
    }

    // Posterise each channel to `levels` steps; optionally darken strong luminance edges.
    static BufferedImage cartoon(BufferedImage src, int levels, boolean edges) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float step = 255f / (levels - 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = src.getRGB(x, y), c = 0;
                for (int s = 16; s >= 0; s -= 8) c = (c << 8) | Math.round(Math.round(((rgb >> s) & 255) / step) * step);
                if (edges) {
                    int gx = lum(src, Math.min(x + 1, w - 1), y) - lum(src, Math.max(x - 1, 0), y);
                    int gy = lum(src, x, Math.min(y + 1, h - 1)) - lum(src, x, Math.max(y - 1, 0));
                    if (Math.abs(gx) + Math.abs(gy) > 60) c = (c >> 2) & 0x3f3f3f;
                }
                out.setRGB(x, y, c);
            }
        }
        return out;
    }

    static int lum(BufferedImage img, int x, int y) {
        int p = img.getRGB(x, y);
        return (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
    }

    static String text(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8).trim();
    }

    // Splits a multipart body into name -> content, keyed by the Content-Disposition name.
    static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
                int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // drop CRLF before the delimiter
                if (m.find()) parts.put(m.group(1), java.util.Arrays.copyOfRange(body, headEnd + 4, end));
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
