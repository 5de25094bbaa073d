/*
 * Stand-in for the report server that receives the SDK's uploads, which can't be had here: a
 * small working server on the JDK's com.sun.net.httpserver. It takes the POSTs on the "tk" and
 * "da" paths, keeps each body it received, and answers 200 for a well-formed JSON object and 400
 * otherwise. It also serves byte arrays on GET paths (the videos the pre-cache fetches). The
 * example host and the tests use it.
 */
package com.anythink.reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {
    private final HttpServer server;
    private final Map<String, List<JSONObject>> bodies = new ConcurrentHashMap<>();

    /**
     * Starts listening on 127.0.0.1 at the port; 0 takes a free one.
     */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String channel : new String[]{"tk", "da"}) {
            bodies.put(channel, new ArrayList<>());
            server.createContext("/" + channel, exchange -> receive(channel, exchange));
        }
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The bodies received on a channel so far, each with its mode and records.
     */
    public List<JSONObject> bodies(String channel) {
        List<JSONObject> list = bodies.get(channel);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /**
     * Serves the bytes to GETs on the path, the part a "Range: bytes=N-" or "bytes=N-M" header asks
     * for with 206. Returns the Range headers of the requests as they come ("" for none).
     */
    public List<String> serve(String path, byte[] data) {
        List<String> ranges = new CopyOnWriteArrayList<>();
        server.createContext(path, exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
            long from = 0;
            long to = data.length - 1;
            if (m.matches()) {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
            } else {
                if (m.matches()) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                }
                exchange.sendResponseHeaders(m.matches() ? 206 : 200, to - from + 1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data, (int) from, (int) (to - from + 1));
                } catch (IOException e) {
                    // The client stopped reading, as a cancelled download does.
                }
            }
            exchange.close();
        });
        return ranges;
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(String channel, HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                List<JSONObject> list = bodies.get(channel);
                synchronized (list) {
                    list.add(body);
                }
                status = 200;
            } catch (Exception e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
