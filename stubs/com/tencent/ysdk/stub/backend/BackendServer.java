// Stand-in for the SDK's backend server, which can't be had here: a small HTTP server on loopback
// (the port of YSDK_URL in ysdkconf.ini) whose routes compute their answers from each request.
package com.tencent.ysdk.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
    public static final int PORT = 18321;

    /** A route: the request's query and form parameters in, a JSON answer out. */
    public interface Route {
        String answer(Map<String, String> params) throws Exception;
    }

    private static BackendServer running;
    private final HttpServer server;

    /** While another process holds the port (another run on this machine), waits up to two minutes for it. */
    private BackendServer() throws IOException {
        HttpServer bound = null;
        for (int attempt = 0; bound == null; attempt++) {
            try {
                bound = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                if (attempt == 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        server = bound;
    }

    /** Starts the server once per process with every route; later calls return the same one. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
            CloudRoutes.register(running);
            PhoneRoutes.register(running);
            AntiAddictionRoutes.register(running);
            IconRoutes.register(running);
            LoginRoutes.register(running);
            running.server.start();
        }
        return running;
    }

    public void route(String path, final Route route) {
        server.createContext(path, exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = route.answer(params(exchange)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        String body = buffer.toString("UTF-8");
        if (body.startsWith("{")) {
            params.put("body", body);
        } else {
            parse(body, params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
