package com.dalrotor.removal.for_.android.savespace.whatsapp;

import static com.dalrotor.removal.for_.android.activity.FileToolsTest.await;
import static com.dalrotor.removal.for_.android.activity.FileToolsTest.findText;
import static com.dalrotor.removal.for_.android.activity.FileToolsTest.rowOf;
import static com.dalrotor.removal.for_.android.activity.FileToolsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.FakeMediaStore;
import com.dalrotor.removal.for_.android.R;
import com.fentedex.util.CachePaths;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** WhatsApp clean, opened as the tools page opens it, on files under the WhatsApp folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WhatsAppCleanTest {
    static final long DAY = 24L * 3600 * 1000;

    /** The category row with this title and size (each storage root has a row per kind). */
    static View categoryRow(ListView list, String title, long bytes) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.memclean_item_title)).getText().toString())
                    && SizeFormatter.valueToDiskSize(bytes).equals(((TextView) row.findViewById(R.id.memclean_item_subtitle)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void mediaIsListedByKindAndAgeAndTheCheckedFilesDeleted() throws Exception {
        File whatsApp = new File(Environment.getExternalStorageDirectory(), "WhatsApp");
        File received = write(new File(whatsApp, "Media/WhatsApp Images"), "IMG-1.jpg", 3000, 0);
        File sent = write(new File(whatsApp, "Media/WhatsApp Images/Sent"), "IMG-2.jpg", 5000, 40 * DAY);
        File voice = write(new File(whatsApp, "Media/WhatsApp Voice Notes/201901"), "PTT-1.opus", 2000, 0);
        File shared = write(new File(whatsApp, ".Shared"), "tmp.jpg", 1000, 0);
        File wallpaper = write(new File(whatsApp, "Backups"), "wallpaper.bkup", 1000, 0);
        write(new File(whatsApp, "Media/WhatsApp Documents"), "a.pdf", 1500, 0);
        write(new File(whatsApp, "Media/WhatsApp Documents/Sent"), "b.pdf", 500, 0);
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media")
                .add(received, "image/jpeg").add(sent, "image/jpeg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialCleanActivity.class)
                .putExtra("packageName", "com.whatsapp");
        final SpecialCleanActivity screen = Robolectric.buildActivity(SpecialCleanActivity.class, intent).setup().get();
        await(() -> screen.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals(SizeFormatter.formatSize(14000), text(screen, R.id.caoClean));
        ListView list = screen.findViewById(R.id.clean_list);

        // the pictures by age: checking both groups and cleaning deletes them to the WhatsApp store
        categoryRow(list, screen.getString(R.string.sc_images), 8000).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        final SpecialCleanGridViewActivity grid = Robolectric.buildActivity(SpecialCleanGridViewActivity.class, next).setup().get();
        View groups = grid.findViewById(R.id.listview);
        for (String age : Arrays.asList(grid.getString(R.string.today), grid.getString(R.string.older))) {
            rowOf(groups, age).findViewById(R.id.click_sub_view).performClick();
        }
        grid.findViewById(R.id.button_fillet_btn).performClick();
        // the confirm button counts down three seconds before it takes a tap
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        await(ok::hasOnClickListeners);
        ok.performClick();
        await(() -> !received.exists() && !sent.exists());
        assertEquals(0, media.count());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<String> stored = Arrays.asList(new File(CachePaths.STORE_DIR, today).list());
        assertTrue(stored.toString(), stored.stream().anyMatch(n -> n.startsWith("IMG-1.jpg_")) && stored.stream().anyMatch(n -> n.startsWith("IMG-2.jpg_")));
        // the header total is updated after the files go
        await(() -> SizeFormatter.formatSize(6000).equals(text(screen, R.id.caoClean)));

        // documents: those in a Sent folder on the second tab
        categoryRow(list, screen.getString(R.string.sc_cat_documents), 2000).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        SpecialCleanSentActivity documents = Robolectric.buildActivity(SpecialCleanSentActivity.class, next).setup().get();
        for (Fragment tab : documents.getSupportFragmentManager().getFragments()) {
            int index = ((WhatsAppFilesFragment) tab).getIndex();
            assertEquals(index == 0, findText(tab.getView(), "a.pdf") != null);
            assertEquals(index == 1, findText(tab.getView(), "b.pdf") != null);
        }

        // voice notes on the list screen
        categoryRow(list, screen.getString(R.string.sc_cat_voice), 2000).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        Activity voices = Robolectric.buildActivity(SpecialCleanListViewActivity.class, next).setup().get();
        assertTrue(findText(voices.getWindow().getDecorView(), "PTT-1.opus") != null);

        // the cache row cleans at once
        categoryRow(list, screen.getString(R.string.sc_cat_cache), 2000).performClick();
        await(() -> !shared.exists() && !wallpaper.exists()
                && SizeFormatter.formatSize(4000).equals(text(screen, R.id.caoClean)));
        assertTrue(voice.exists());
    }
}
