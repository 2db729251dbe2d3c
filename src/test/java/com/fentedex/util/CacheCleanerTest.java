package com.fentedex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The path and whitelist rules that the junk clean rests on. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

    @Test
    public void childDirIsStrictAndSegmentWise() {
        assertTrue(CacheCleaner.isChildDir("/sdcard/Android", "/sdcard/Android/data/x"));
        assertTrue(CacheCleaner.isChildDir("/sdcard//Android/", "/sdcard/Android/data"));
        assertFalse(CacheCleaner.isChildDir("/sdcard/Android", "/sdcard/Android"));
        assertFalse(CacheCleaner.isChildDir("/sdcard/And", "/sdcard/Android/data"));
    }

    @Test
    public void apkWhitelistKeepsBackupsOutsideSettingsOnly() {
        assertTrue(CacheCleaner.isWhiteListforApk(null, "com.x.Backup", Collections.<String>emptyList(), false));
        assertFalse(CacheCleaner.isWhiteListforApk(null, "com.x.Backup", Collections.<String>emptyList(), true));
        assertTrue(CacheCleaner.isWhiteListforApk(null, "com.a", Arrays.asList("com.a"), true));
        assertFalse(CacheCleaner.isWhiteListforApk(null, "com.A", Arrays.asList("com.a"), false));
    }

    @Test
    public void deleteFileAndDirRemovesWholeTrees() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        File leaf = new File(root, "a/b/c.log");
        leaf.getParentFile().mkdirs();
        new FileOutputStream(leaf).close();
        CacheCleaner.deleteFileAndDir(new String[] {root.getPath(), "/no/such/path"});
        assertFalse(root.exists());
    }
}
