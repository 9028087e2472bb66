// Stand-in for the host serving images and avatars to the SDK (a content server beside the API server).
package com.briroto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the bytes put under a path on 127.0.0.1 (ephemeral port) with their content type;
 * other paths answer 404. Counts the requests of each path.
 */
public class MediaHost
{
    private final Map<String, Object[]> _files = new HashMap<String, Object[]>();
    private final Map<String, AtomicInteger> _hits = new HashMap<String, AtomicInteger>();
    private HttpServer _server;

    public synchronized void start() throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public synchronized void stop()
    {
        if (null != _server)
        {
            _server.stop(0);
            _server = null;
        }
    }

    /** Serves the data under the path ("/a.png"); returns its URL. */
    public synchronized String put(String path, String contentType, byte[] data)
    {
        _files.put(path, new Object[] { contentType, data });
        return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
    }

    public synchronized int hits(String path)
    {
        AtomicInteger count = _hits.get(path);
        return (null == count) ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Object[] file;
        synchronized (this)
        {
            _hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            file = _files.get(path);
        }
        byte[] data = (null == file) ? "not found".getBytes() : (byte[])file[1];
        exchange.getResponseHeaders().set("Content-Type", (null == file) ? "text/plain" : (String)file[0]);
        exchange.sendResponseHeaders((null == file) ? 404 : 200, data.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(data);
        }
    }
}
