// Shared part of this build's stand-in servers (VirusCloudServer, GameCheckServer): serves one form
// POST address on 127.0.0.1 and points the code at it through a system property.
package com.dalrotor.removal.for_.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalFormServer implements HttpHandler {

    private final String path;
    private final String property;
    private HttpServer server;

    protected LocalFormServer(String path, String property) {
        this.path = path;
        this.property = property;
    }

    /** The JSON reply to a posted form, or null for HTTP 400. */
    protected abstract String answer(Map<String, String> form) throws Exception;

    /** Serves on 127.0.0.1 (port 0 = any free port) and sets the property; returns the URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, this);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        System.setProperty(property, url);
        return url;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(property);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String reply = answer(form);
            if (reply == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
