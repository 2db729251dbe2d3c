// Stand-in for the antivirus cloud lookup server (not available), written from AntivirusScanner's
// request and reply. It runs on this machine; the system property antivirus.url points the scanner
// at it.
package com.dalrotor.removal.for_.android.antivirus;

import com.dalrotor.removal.for_.android.data.AesCrypto;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the form POST (fields data = Base64 AES of the request JSON, sig = MD5 of data) of type
 * get_data_by_app_list with {"data": Base64 AES of {"list":[{hash, score, virus_name}]}} for the
 * package MD5s of "app_list" that its list holds. A wrong sig or type gets HTTP 400.
 */
public class VirusCloudServer implements HttpHandler {

    private final Map<String, Object[]> verdicts = new HashMap<String, Object[]>();
    /** The MD5s asked about, in order. */
    public final List<String> asked = new ArrayList<String>();
    private HttpServer server;

    public synchronized void put(String md5, int score, String virusName) {
        verdicts.put(md5, new Object[]{score, virusName});
    }

    /** Serves on 127.0.0.1 (port 0 = any free port) and sets antivirus.url; returns the URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/entry.php", this);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/entry.php";
        System.setProperty("antivirus.url", url);
        return url;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("antivirus.url");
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
            JSONObject request = data == null || !MD5Util.MD5Encode(data).equals(form.get("sig"))
                    ? null : new JSONObject(AesCrypto.decrypt(data));
            if (request == null || !"get_data_by_app_list".equals(request.optString("type"))) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (String app : request.getString("app_list").split(",")) {
                    String md5 = app.substring(app.indexOf(':') + 1);
                    asked.add(md5);
                    Object[] verdict = verdicts.get(md5);
                    if (verdict != null) {
                        list.put(new JSONObject().put("hash", md5).put("score", verdict[0]).put("virus_name", verdict[1]));
                    }
                }
            }
            byte[] reply = new JSONObject().put("data", AesCrypto.encrypt(new JSONObject().put("list", list).toString()))
                    .toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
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

    /** Usage: VirusCloudServer PORT LIST_FILE, whose lines are "md5 score virus name". */
    public static void main(String[] args) throws Exception {
        VirusCloudServer cloud = new VirusCloudServer();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length == 3) {
                cloud.put(parts[0], Integer.parseInt(parts[1]), parts[2]);
            }
        }
        System.out.println(cloud.start(Integer.parseInt(args[0])));
    }
}
