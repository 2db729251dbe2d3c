package com.fentedex.util;

import java.io.File;

/**
 * Sizes of folders, walked recursively. mkillme() stops the walks running at that moment; they
 * return what they have counted so far.
 */
public class DB_PW_Assistant {

    private static final DB_PW_Assistant instance = new DB_PW_Assistant();
    private volatile int generation;

    public static DB_PW_Assistant getInstance() {
        return instance;
    }

    // Bytes under path (a file gives its length, a missing path 0).
    public long mgetpathsize(String path) {
        return size(new File(path), generation);
    }

    public void mkillme() {
        generation++;
    }

    private long size(File file, int gen) {
        if (gen != generation)
            return 0;
        if (!file.isDirectory())
            return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                total += size(child, gen);
        }
        return total;
    }
}
