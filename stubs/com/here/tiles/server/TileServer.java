// Stand-in for the HERE map tile server (maptile 2.1 REST service): serves solid PNG tiles on a local port.
package com.here.tiles.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers GET .../maptile/2.1/maptile/{version}/{scheme}/{z}/{x}/{y}/{size}/{format} with a size x size PNG in one
 * colour made from x, y and z, and counts the requests per tile. Anything else gets 404. As HERE's service, it
 * refuses a request without app_id and app_code (401) or with a pair not registered through
 * {@link #registerCredentials} (403). Binds 127.0.0.1 on an ephemeral port; point Settings2's TILE-SERVER-URL at
 * {@link #getBaseUrl()}.
 */
public class TileServer {
    private static final Pattern TILE = Pattern.compile(
            "/maptile/2\\.1/maptile/[^/]+/([^/]+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)/[^/]+");
    private static final Pattern APP_ID = Pattern.compile("&app_id=([^&]+)");
    private static final Pattern APP_CODE = Pattern.compile("&app_code=([^&]+)");

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Set<String> credentials = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Lets requests carrying this app_id and app_code through.
     */
    public void registerCredentials(String appId, String appCode) {
        credentials.add(appId + "\n" + appCode);
    }

    /**
     * e.g. http://127.0.0.1:41234
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Requests served for tile x/y at zoom z in a map scheme.
     */
    public int requestCount(String scheme, int x, int y, int z) {
        AtomicInteger n = counts.get(scheme + "/" + z + "/" + x + "/" + y);
        return n == null ? 0 : n.get();
    }

    /**
     * Tiles requested at least once, as "scheme/z/x/y".
     */
    public java.util.Set<String> requestedTiles() {
        return new java.util.TreeSet<>(counts.keySet());
    }

    /**
     * The colour tile x/y/z is painted in (0xRRGGBB).
     */
    public static int colorOf(int x, int y, int z) {
        return ((x * 40 + 20) & 0xff) << 16 | ((y * 40 + 20) & 0xff) << 8 | ((z * 20 + 60) & 0xff);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getQuery() == null ? "" : "&" + exchange.getRequestURI().getQuery();
        Matcher id = APP_ID.matcher(query);
        Matcher code = APP_CODE.matcher(query);
        byte[] body;
        int status;
        if (!id.find() || !code.find()) {
            body = "app_id and app_code are required".getBytes("UTF-8");
            status = 401;
        } else if (!credentials.contains(id.group(1) + "\n" + code.group(1))) {
            body = "invalid credentials".getBytes("UTF-8");
            status = 403;
        } else if ("GET".equals(exchange.getRequestMethod()) && m.matches()) {
            int z = Integer.parseInt(m.group(2));
            int x = Integer.parseInt(m.group(3));
            int y = Integer.parseInt(m.group(4));
            int size = Math.min(Integer.parseInt(m.group(5)), 1024);
            counts.computeIfAbsent(m.group(1) + "/" + z + "/" + x + "/" + y, k -> new AtomicInteger()).incrementAndGet();
            body = solidPng(size, colorOf(x, y, z));
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            body = "no such tile".getBytes("UTF-8");
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * An 8-bit RGB PNG of one colour.
     */
    static byte[] solidPng(int size, int rgb) throws IOException {
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int row = 0, i = 0; row < size; row++) {
            raw[i++] = 0; // filter: none
            for (int col = 0; col < size; col++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0}); // depth 8, RGB, deflate, no filter set, no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
