package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.FakeMediaStore;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.card.ResultFragment;
import com.dalrotor.removal.for_.android.card.ScanFragment;
import com.dalrotor.removal.for_.android.model.adapter.SelectableSectionAdapter;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.FileGroup;
import com.dalrotor.removal.for_.android.model.holder.FileItem;
import com.dalrotor.removal.for_.android.model.holder.ItemGroup;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.view.dialog.StorageSizeDialog;

import com.fentedex.util.CachePaths;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Downloads, recycle bin and similar photos, each opened as the home screen's tools page opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileToolsTest {

    /** Starts a screen with the intent the tools page (AdvancedFragment) sends. */
    static <T extends Activity> T open(Class<T> type, String... flagExtras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String extra : flagExtras) intent.putExtra(extra, true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Polls background work: idles the main looper 100 ms at a time until done, at most 40 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static File write(File dir, String name, int bytes, long ageMs) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a direct child of the list) that shows the text. */
    public static View rowOf(View list, String text) {
        View v = findText(list, text);
        while (v != null && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** The check level (0 none, 1 some, 2 all) of the named date group on a downloads tab. */
    static int groupLevel(DownloadManagerActivity screen, int tab, String group) {
        SelectableSectionAdapter adapter = screen.pagerAdapter.getItem(tab).getAdapter();
        for (int i = 0; i < adapter.getSectionCount(); i++) {
            CleanRecord record = ((ItemGroup) adapter.getItem(i, -1)).getContent();
            if (record.path.equals(group)) return record.checkState;
        }
        return -1;
    }

    @Test
    public void downloadsAreListedByDateAndKindAndTheCheckedOnesDeleted() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apk = write(downloads, "game.apk", 3000, 0);
        File song = write(downloads, "song.mp3", 5000, 40L * 24 * 3600 * 1000);
        File pdf = write(downloads, "paper.pdf", 2000, 0);

        final DownloadManagerActivity screen = open(DownloadManagerActivity.class);
        await(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        String today = screen.getString(R.string.today), older = screen.getString(R.string.older);
        View all = screen.pagerAdapter.getItem(0).getView();
        assertEquals("4.9KB", ((TextView) ((View) findText(all, today).getParent()).findViewById(R.id.tv_storage)).getText().toString());
        assertNotNull(findText(all, "game.apk"));
        assertNotNull(findText(all, "song.mp3"));

        // a tap on the APK offers to install it
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1);
        ListView apks = screen.pagerAdapter.getItem(1).getView().findViewById(R.id.list);
        View apkRow = rowOf(apks, "game.apk");
        apks.performItemClick(apkRow, apks.getPositionForView(apkRow), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // on the audio and video tab the song alone; checking it there checks its group on tab 0 too
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle(1);
        View media = screen.pagerAdapter.getItem(3).getView().findViewById(R.id.list);
        assertEquals(null, findText(media, "game.apk"));
        rowOf(media, "song.mp3").findViewById(R.id.ll_checkbox).performClick();
        assertEquals(2, groupLevel(screen, 0, older));
        assertEquals(0, groupLevel(screen, 0, today));
        assertTrue(((TextView) screen.findViewById(R.id.cleanAppButton)).getText().toString().endsWith("4.9KB"));

        screen.findViewById(R.id.cleanAppButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof StorageSizeDialog);
        assertFalse(song.exists());
        assertTrue(apk.exists() && pdf.exists());
        assertEquals(-1, groupLevel(screen, 0, older));
    }

    /** A 256 px photo: a left-to-right ramp with 8 px squares of the given contrast (sharpness). */
    static Bitmap ramp(int contrast, boolean inverted) {
        int[] pixels = new int[256 * 256];
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                int v = (inverted ? 255 - x : x) / 2 + 64 + (((x / 8 + y / 8) % 2 == 0) ? contrast : -contrast);
                v = Math.max(0, Math.min(255, v));
                pixels[y * 256 + x] = Color.rgb(v, v, v);
            }
        }
        return Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888);
    }

    /** A JPEG taken at the given time (EXIF date), listed in the media index. */
    static File photo(FakeMediaStore media, File dir, String name, Bitmap bitmap, long taken) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(taken)));
        exif.saveAttributes();
        media.add(f, "image/jpeg");
        return f;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void similarPhotosAreGroupedTheSharpestKeptAndTheRestDeletedToTheRecycleBin() throws Exception {
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        long t0 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-05-01 10:00").getTime();
        File sharp = photo(media, camera, "a.jpg", ramp(60, false), t0);
        File soft = photo(media, camera, "b.jpg", ramp(30, false), t0 + 20000);
        File softer = photo(media, camera, "c.jpg", ramp(10, false), t0 + 40000);
        File other = photo(media, camera, "d.jpg", ramp(60, true), t0 + 60000);
        File later = photo(media, camera, "e.jpg", ramp(60, false), t0 + 3600000);
        // a photo whose picture can't be read (EXIF only) is never taken for the plain one beside it
        Bitmap grey = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        File plain = photo(media, camera, "f.jpg", grey, t0 + 7200000);
        File unreadable = photo(media, camera, "g.jpg", ramp(60, false), t0 + 7220000);
        byte[] jpeg = Files.readAllBytes(unreadable.toPath());
        int exifEnd = 4 + ((jpeg[4] & 0xff) << 8 | (jpeg[5] & 0xff));
        byte[] exifOnly = Arrays.copyOf(jpeg, exifEnd + 2);
        exifOnly[exifEnd] = (byte) 0xff;
        exifOnly[exifEnd + 1] = (byte) 0xd9;
        Files.write(unreadable.toPath(), exifOnly);

        long freed = soft.length() + softer.length();
        final Activity screen = open(PicSimilarActivity.class);
        await(() -> screen.findViewById(R.id.bt_delete).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fillet_ok).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertTrue(sharp.exists() && other.exists() && later.exists() && plain.exists() && unreadable.exists());
        assertFalse(soft.exists() || softer.exists());
        assertEquals(5, media.count());
        assertEquals(Arrays.asList(false, true, true), binned(CachePaths.ROOT_DIR + "Recycle", "a.jpg", "b.jpg", "c.jpg"));

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(5, result.getIntExtra("result_mode", 0));
        Activity page = Robolectric.buildActivity(FullScreenResultActivity.class, result).setup().get();
        idle(1);
        assertEquals(SizeFormatter.valueToDiskSize(freed),
                ((TextView) page.findViewById(R.id.clean_result_text)).getText().toString());

        // from the bin, a restored photo and one deleted for good both leave it
        final FileRecycleNewActivity bin = open(FileRecycleNewActivity.class, "from_to_advanced");
        await(() -> bin.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        ScanFragment devicePage = page(bin, ScanFragment.class);
        idle(1);
        checkCell(devicePage.getView(), "b.jpg");
        bin.findViewById(R.id.tv_recover).performClick();
        await(() -> soft.exists() && binned(CachePaths.ROOT_DIR + "Recycle", "b.jpg").equals(Arrays.asList(false)));

        idle(1);
        checkCell(devicePage.getView(), "c.jpg");
        bin.findViewById(R.id.tv_delete).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(sure.isShowing());
        sure.findViewById(R.id.delete_find_panel).performClick();
        sure.findViewById(R.id.btn_confirm).performClick();
        await(() -> binned(CachePaths.ROOT_DIR + "Recycle", "c.jpg").equals(Arrays.asList(false)));
        assertFalse(softer.exists());
    }

    /** The fragment of the given type among the screen's pages. */
    static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Taps the check box of the grid cell that shows the stored copy of the named file (a cell past the end keeps its old tag, hidden). */
    static void checkCell(View root, String name) {
        if (root.getId() == R.id.iv_thumbnail && root.getVisibility() == View.VISIBLE && String.valueOf(root.getTag()).contains("/" + name + "_")) {
            ((View) root.getParent().getParent()).findViewById(R.id.txt_select_flag).performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) checkCell(((ViewGroup) root).getChildAt(i), name);
        }
    }

    @Test
    public void binnedFilesAreListedByTypeAndRestoredOrDeletedForGood() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        File sd = Environment.getExternalStorageDirectory();
        // what the cleaners leave: a photo and an AAC song in the device bin, a voice note and a document in the WhatsApp store
        File photo = write(new File(sd, "DCIM/Camera"), "IMG_1.jpg", 4000, 0);
        File song = write(new File(sd, "Music"), "song.aac", 1000, 0);
        File voice = write(new File(sd, "WhatsApp/Media/WhatsApp Voice Notes/201901"), "PTT-1.opus", 3000, 0);
        File doc = write(new File(sd, "WhatsApp/Media/WhatsApp Documents"), "a.pdf", 2000, 0);
        FileRecycler.storeFile(app, photo.getPath());
        FileRecycler.storeFile(app, song.getPath());
        FileRecycler.storeFile(app, voice.getPath(), 1);
        FileRecycler.storeFile(app, doc.getPath(), 1);
        assertTrue(photo.delete() && song.delete() && voice.delete() && doc.delete());

        final FileRecycleNewActivity screen = open(FileRecycleNewActivity.class, "from_to_advanced");
        await(() -> screen.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        ResultFragment whatsAppPage = page(screen, ResultFragment.class);
        ScanFragment devicePage = page(screen, ScanFragment.class);
        assertEquals(Arrays.asList(2, 4), types(whatsAppPage.getList()));
        assertEquals(Arrays.asList(0, 3), types(devicePage.getList()));

        // the photo goes back where it was
        ((ViewPager) screen.findViewById(R.id.recycle_viewpager)).setCurrentItem(1);
        idle(1);
        checkCell(devicePage.getView(), "IMG_1.jpg");
        screen.findViewById(R.id.tv_recover).performClick();
        await(() -> types(devicePage.getList()).equals(Arrays.asList(3)));
        assertEquals(4000, photo.length());

        // the voice note is deleted for good, the document stays in the bin
        ((ViewPager) screen.findViewById(R.id.recycle_viewpager)).setCurrentItem(0);
        idle(1);
        checkCell(whatsAppPage.getView(), "PTT-1.opus");
        screen.findViewById(R.id.tv_delete).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.delete_find_panel).performClick();
        sure.findViewById(R.id.btn_confirm).performClick();
        await(() -> binned(CachePaths.STORE_DIR, "PTT-1.opus", "a.pdf").equals(Arrays.asList(false, true)));
        assertEquals(Arrays.asList(4), types(whatsAppPage.getList()));
        assertFalse(voice.exists());
    }

    @Test
    public void binnedFilesExpireAfterSevenDaysWhenTheServiceStarts() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long dayMs = 24L * 3600 * 1000;
        File bin = new File(CachePaths.ROOT_DIR + "Recycle");
        File eightDays = write(new File(bin, day.format(new Date(System.currentTimeMillis() - 8 * dayMs))), "a.jpg_1.jpg", 10, 0);
        File sevenDays = write(new File(bin, day.format(new Date(System.currentTimeMillis() - 7 * dayMs))), "b.jpg_2.jpg", 10, 0);
        File storedEightDays = write(new File(CachePaths.STORE_DIR, day.format(new Date(System.currentTimeMillis() - 8 * dayMs))), "c.pdf_3.pdf", 10, 0);
        File notADay = write(new File(bin, "misc"), "d", 10, 0);

        BackgroundStartTest.startService();
        try {
            await(() -> !eightDays.getParentFile().exists() && !storedEightDays.getParentFile().exists());
            assertTrue(sevenDays.exists());
            assertFalse(notADay.getParentFile().exists());
        } finally {
            BackgroundStartTest.stopService();
        }
    }

    /** For each name, whether today's folder of the bin holds a copy of it. */
    static List<Boolean> binned(String bin, String... names) {
        String[] copies = new File(bin, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).list();
        List<Boolean> found = new ArrayList<Boolean>();
        for (String name : names) {
            boolean copy = false;
            for (String c : copies) copy |= c.startsWith(name + "_");
            found.add(copy);
        }
        return found;
    }

    static List<Integer> types(List<FileGroup> groups) {
        List<Integer> types = new ArrayList<Integer>();
        for (FileGroup group : groups) {
            for (FileItem item : group.getList()) types.add(item.getType());
        }
        Collections.sort(types);
        return types;
    }
}
