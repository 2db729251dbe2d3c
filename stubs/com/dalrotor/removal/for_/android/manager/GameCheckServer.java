// Stand-in for the game check server (not available), written from GameManager's is_game request
// and reply. It runs on this machine; the system property gamemanager.url points GameManager at it.
package com.dalrotor.removal.for_.android.manager;

import com.fentedex.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the form POST (data = request JSON, v = MD5(data + salt)) of action is_game with
 * {"status":{"code":0},"data":[...]}: the packages of "pkg_list" that its list of games holds. A
 * wrong v or another action gets status code 1 and no data.
 */
public class GameCheckServer implements HttpHandler {

    private final Set<String> games = new HashSet<String>();
    /** The packages asked about, in order. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public synchronized void addGame(String pkg) {
        games.add(pkg);
    }

    /** Serves on 127.0.0.1 (port 0 = any free port) and sets gamemanager.url; returns the URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/view/portal/api.php", this);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/view/portal/api.php";
        System.setProperty("gamemanager.url", url);
        return url;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("gamemanager.url");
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
            String data = form.get("data");
            JSONObject request = data == null || !MD5Util.MD5Encode(data + "_SIGNING_SALT_PLACEHOLDER").equals(form.get("v"))
                    ? null : new JSONObject(data);
            JSONObject reply = new JSONObject();
            if (request == null || !"is_game".equals(request.optString("action"))) {
                reply.put("status", new JSONObject().put("code", 1));
            } else {
                JSONArray found = new JSONArray();
                synchronized (this) {
                    for (String pkg : request.optString("pkg_list").split(",")) {
                        asked.add(pkg);
                        if (games.contains(pkg)) {
                            found.put(pkg);
                        }
                    }
                }
                reply.put("status", new JSONObject().put("code", 0)).put("data", found);
            }
            byte[] bytes = reply.toString().getBytes("UTF-8");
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

    /** Usage: GameCheckServer PORT LIST_FILE, one game package a line. */
    public static void main(String[] args) throws Exception {
        GameCheckServer check = new GameCheckServer();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (!line.trim().isEmpty()) {
                check.addGame(line.trim());
            }
        }
        System.out.println(check.start(Integer.parseInt(args[0])));
    }
}
