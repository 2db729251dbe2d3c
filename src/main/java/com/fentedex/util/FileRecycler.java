package com.fentedex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;

import com.dalrotor.removal.for_.android.model.holder.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recycle bin (type 0, ROOT_DIR/Recycle) and WhatsApp store (type 1, STORE_DIR). A copy is kept as
 * <bin>/<yyyy-MM-dd>/<name>_<id><ext>; its original path is kept in the shared preferences file
 * named after the date folder, under the key "<type>:<id><ext>".
 */
public class FileRecycler {

    private static File binDir(int type) {
        return new File(type == 1 ? CachePaths.STORE_DIR : CachePaths.ROOT_DIR + "Recycle");
    }

    // Only pictures go to the recycle bin.
    public static boolean isRecycleFile(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp");
    }

    public static void storeFile(Context context, String path) {
        storeFile(context, path, 0);
    }

    // Copies the file into today's folder of the bin; the caller deletes the original.
    public static synchronized void storeFile(Context context, String path, int type) {
        File src = new File(path);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File dir = new File(binDir(type), date);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 && name.indexOf('_', dot) < 0 ? name.substring(dot) : "";
        SharedPreferences prefs = context.getSharedPreferences(date, Context.MODE_PRIVATE);
        long id = System.currentTimeMillis();
        while (prefs.contains(type + ":" + id + ext))
            id++;
        if ((dir.isDirectory() || dir.mkdirs()) && copy(src, new File(dir, name + "_" + id + ext)))
            prefs.edit().putString(type + ":" + id + ext, path).commit();
    }

    // The original path of a stored file, "" when it is not known.
    public static String getStorePath(Context context, String date, String key, int type) {
        return context.getSharedPreferences(date, Context.MODE_PRIVATE).getString(type + ":" + key, "");
    }

    public static void recoverFiles(Context context, List<FileItem> items, int type) {
        for (FileItem item : items) {
            File stored = new File(item.getFilePath());
            String date = stored.getParentFile().getName();
            String[] parts = stored.getName().split("_");
            String key = parts[parts.length - 1];
            String original = getStorePath(context, date, key, type);
            if (original.length() == 0)
                continue;
            File target = new File(original);
            target.getParentFile().mkdirs();
            if (stored.renameTo(target) || (copy(stored, target) && stored.delete())) {
                context.getSharedPreferences(date, Context.MODE_PRIVATE).edit().remove(type + ":" + key).commit();
                MediaScannerConnection.scanFile(context, new String[]{original}, null, null);
            }
        }
    }

    public static void deleteFiles(Context context, List<FileItem> items, int type) {
        for (FileItem item : items) {
            File stored = new File(item.getFilePath());
            String date = stored.getParentFile().getName();
            String[] parts = stored.getName().split("_");
            stored.delete();
            context.getSharedPreferences(date, Context.MODE_PRIVATE).edit().remove(type + ":" + parts[parts.length - 1]).commit();
        }
    }

    private static boolean copy(File from, File to) {
        boolean done = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            done = true;
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                done = false;
            }
        }
        if (!done)
            to.delete();
        return done;
    }
}
