package com.mibedex.pento.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the app's backend server, which cannot be had: the JSON API, the pin page CSS and the
 * apps list at http://api.corkboard.example, and the images on the app's hosts. It binds a free
 * loopback port; the app reaches it unchanged through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests arrive with absolute urls and are
 * routed by path. The endpoints are in {@link Api}, the data in {@link Store}.
 * <p>
 * It also stands in for Weibo's friendship API at https://api.weibo.com: a second loopback port
 * (httpsPort(), for https.proxyHost/https.proxyPort) answers CONNECT, ends TLS with a certificate
 * for api.weibo.com and hands the plain requests to the same server. The certificate is made once
 * per JVM with the JDK's keytool, and installed as the JVM's default SSL context, which trusts it.
 *
 * <pre>
 * PentoServer server = PentoServer.start();
 * System.setProperty("http.proxyHost", "127.0.0.1");
 * System.setProperty("http.proxyPort", String.valueOf(server.port()));
 * System.setProperty("https.proxyHost", "127.0.0.1");
 * System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
 * ... server.store().pins.get(301).likers ...
 * server.stop();
 * </pre>
 */
public class PentoServer {
    private final HttpServer http;
    private final Store store;
    private final Api api;
    private final ServerSocket connect;
    private static SSLContext tls;

    private PentoServer(Store store) throws IOException {
        this.store = store;
        this.api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        tls();
        connect = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!connect.isClosed()) {
                try {
                    Socket client = connect.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Starts a server on a free loopback port with a store fresh from the seed. */
    public static PentoServer start() throws IOException {
        return new PentoServer(Store.load());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The CONNECT endpoint, for https.proxyPort. */
    public int httpsPort() {
        return connect.getLocalPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        try {
            connect.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "pento-https");
        t.setDaemon(true);
        t.start();
    }

    /** One CONNECT: answered, TLS ended as api.weibo.com, the plain bytes piped to and from the http server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n"); head.append((char) b)) {
                if ((b = in.read()) < 0) return;
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(c, null, c.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), port());
            daemon(() -> pipe(plain, secure));
            pipe(secure, plain);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Copies from one socket to the other until either closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; out.flush()) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
            // closed from the other side
        }
    }

    /** The TLS context for api.weibo.com, made on first use and installed as the JVM's default. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        Path dir = Files.createTempDirectory("pento-tls");
        Path file = dir.resolve("api.weibo.com.p12");
        char[] pass = "pento-tls".toCharArray();
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "api.weibo.com", "-dname", "CN=api.weibo.com", "-ext", "SAN=dns:api.weibo.com",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(pass)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, pass);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("api.weibo.com", keys.getCertificate("api.weibo.com"));
            KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            km.init(keys, pass);
            TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tm.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            tls = context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
            Files.delete(dir);
        }
        return tls;
    }

    private void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            URI uri = ex.getRequestURI();
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = api.serve(ex.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Api.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    /** A small PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int size) {
        return png(size, size, (x, y) -> rgb);
    }

    /** The 3x5 cells of each digit, row by row ('1' inked): how a captcha's code is drawn. */
    public static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A 100x40 captcha picture: the code's digits dark on light, each cell 5px, digits 23px apart from x 8, y 7. */
    static byte[] captcha(String code) {
        return png(100, 40, (x, y) -> {
            int digit = (x - 8) / 23, col = (x - 8) % 23 / 5, row = (y - 7) / 5;
            boolean ink = x >= 8 && y >= 7 && digit < code.length() && col < 3 && row < 5
                    && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + col) == '1';
            return ink ? 0x333333 : 0xEEEEEE;
        });
    }

    /** An RGB PNG, each pixel's colour (0xRRGGBB) given by its x and y. */
    private static byte[] png(int width, int height, IntBinaryOperator rgbAt) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        int rgb = rgbAt.applyAsInt(x, y);
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            header.write(int4(width));
            header.write(int4(height));
            header.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(int4(data.length));
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** Runs the server on its own and prints its port. */
    public static void main(String[] args) throws IOException {
        PentoServer server = start();
        System.out.println("PentoServer listening on 127.0.0.1:" + server.port()
                + " (use it as the http proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + "; https CONNECT on port " + server.httpsPort() + ", trusted in this JVM only)");
    }
}
