/*
 * Stand-in for the ad server, for tests and the example only: it is not part of the SDK.
 * A small HTTP server on a free port of 127.0.0.1 that answers the SDK's handshake, get-ad,
 * video-report, impression, click and VAST tracking (/track) requests, and serves creatives from a folder.
 */
package com.belbelix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The creative of an ad unit is the file of the creatives folder named after its id: ".html" is
 * sent as MRAID "html", ".xml" as "vast", ".json" as "nativeData". An ad unit with no file gets
 * an EMPTY reply. An ad unit whose id starts with "server-" gets a SERVER command first and its
 * creative on the second get-ad call, the one with the mediation token. Files are also served
 * under /creatives/; in text files, {{SERVER}} stands for this server's address.
 */
public final class StubAdServer {

    public static final String SERVER_SIDE_PREFIX = "server-";

    private final File creatives;
    private final HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final String handshakeKey = UUID.randomUUID().toString();
    private volatile int refreshInterval = 30;
    private volatile boolean verbose;

    public StubAdServer(File creatives) throws IOException {
        this.creatives = creatives;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StubAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base address, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests served so far, one "METHOD /path?query" line each. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** True once the request has been served at least the given number of times. */
    public Callable<Boolean> served(final String request, final int times) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(requests(), request) >= times;
            }
        };
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    /** Prints each request as it is served. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String query = exchange.getRequestURI().getRawQuery();
        final String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
        log.add(line);
        if (verbose) {
            System.out.println("[stub server] " + line);
        }
        try {
            if (path.startsWith("/creatives/")) {
                final File file = new File(creatives, path.substring("/creatives/".length()));
                if (!file.isFile() || !file.getParentFile().equals(creatives)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    if (file.getName().matches(".*\\.(xml|html|json|js)")) {
                        body = new String(body, StandardCharsets.UTF_8).replace("{{SERVER}}", url()).getBytes(StandardCharsets.UTF_8);
                    }
                    send(exchange, 200, Files.probeContentType(file.toPath()), body);
                }
                return;
            }
            final JSONObject reply;
            switch (path) {
                case "/handshake":
                    // In-feed ads: a slot at row 2, then every 5th row; at most 3 ads in the pool.
                    reply = envelope("OK").put("endpoint", url() + "getad").put("settings", new JSONObject()
                            .put("IN_FEED", new JSONObject().put("first", 2).put("interval", 5))
                            .put("AD_POOL_IN_FEED", new JSONObject().put("capacity", new JSONObject().put("max", 3))));
                    break;
                case "/getad":
                    reply = getAd(new JSONObject(read(exchange.getRequestBody())));
                    break;
                case "/video-report":
                case "/impression":
                case "/click":
                case "/track":
                    reply = envelope("OK");
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "application/json", ("{\"status\":\"ERROR\",\"message\":"
                    + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject getAd(JSONObject request) throws Exception {
        final String adUnitId = request.getJSONObject("adUnit").getString("id");
        final File file = creativeOf(adUnitId);
        if (file == null) {
            return envelope("EMPTY");
        }
        final String token = request.optString("mediationToken", null);
        final JSONObject command = new JSONObject()
                .put("adNetworkId", "belbelix")
                .put("mediationToken", token != null ? token : UUID.randomUUID().toString());
        if (adUnitId.startsWith(SERVER_SIDE_PREFIX) && token == null) {
            command.put("type", "SERVER").put("requestData", adUnitId);
        } else {
            final String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("{{SERVER}}", url());
            final String name = file.getName();
            command.put("type", "SHOW").put("callbacks", new JSONObject()
                    .put("impressionUrls", new JSONArray().put(url() + "impression?unit=" + adUnitId))
                    .put("clickUrls", new JSONArray().put(url() + "click?unit=" + adUnitId)));
            if (name.endsWith(".html")) {
                command.put("html", content);
            } else if (name.endsWith(".xml")) {
                command.put("vast", content);
            } else {
                command.put("nativeData", new JSONObject(content));
            }
        }
        return envelope("OK").put("refreshInterval", refreshInterval)
                .put("commands", new JSONArray().put(command));
    }

    private File creativeOf(String adUnitId) {
        for (String extension : new String[] {".html", ".xml", ".json"}) {
            final File file = new File(creatives, adUnitId + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private JSONObject envelope(String status) throws Exception {
        return new JSONObject().put("status", status).put("handshake", new JSONObject().put("key", handshakeKey));
    }

    private static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
