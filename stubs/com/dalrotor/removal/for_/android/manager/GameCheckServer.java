// Stand-in for the game check server (not available), written from GameManager's is_game request
// and reply. It runs on this machine; the system property gamemanager.url points GameManager at it.
package com.dalrotor.removal.for_.android.manager;

import com.dalrotor.removal.for_.android.LocalFormServer;
import com.fentedex.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the form POST (data = request JSON, v = MD5(data + salt)) of action is_game with
 * {"status":{"code":0},"data":[...]}: the packages of "pkg_list" that its list of games holds. A
 * wrong v or another action gets status code 1 and no data.
 */
public class GameCheckServer extends LocalFormServer {

    private final Set<String> games = new HashSet<String>();
    /** The packages asked about, in order. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    public synchronized void addGame(String pkg) {
        games.add(pkg);
    }

    public GameCheckServer() {
        super("/view/portal/api.php", "gamemanager.url");
    }

    @Override
    protected String answer(Map<String, String> form) throws Exception {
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
        return reply.toString();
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
