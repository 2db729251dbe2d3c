// Stand-in for the antivirus cloud lookup server (not available), written from AntivirusScanner's
// request and reply. It runs on this machine; the system property antivirus.url points the scanner
// at it.
package com.dalrotor.removal.for_.android.antivirus;

import com.dalrotor.removal.for_.android.LocalFormServer;
import com.dalrotor.removal.for_.android.data.AesCrypto;
import com.fentedex.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;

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
public class VirusCloudServer extends LocalFormServer {

    private final Map<String, Object[]> verdicts = new HashMap<String, Object[]>();
    /** The MD5s asked about, in order. */
    public final List<String> asked = new ArrayList<String>();

    public synchronized void put(String md5, int score, String virusName) {
        verdicts.put(md5, new Object[]{score, virusName});
    }

    public VirusCloudServer() {
        super("/entry.php", "antivirus.url");
    }

    @Override
    protected String answer(Map<String, String> form) throws Exception {
        String data = form.get("data");
        JSONObject request = data == null || !MD5Util.MD5Encode(data).equals(form.get("sig"))
                ? null : new JSONObject(AesCrypto.decrypt(data));
        if (request == null || !"get_data_by_app_list".equals(request.optString("type"))) {
            return null;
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
        return new JSONObject().put("data", AesCrypto.encrypt(new JSONObject().put("list", list).toString())).toString();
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
