package com.dalrotor.removal.for_.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The system's media index for tests (Robolectric has none): rows for the files a test adds,
 * read and deleted the way MediaStore's images and video tables are.
 */
public class FakeMediaStore extends ContentProvider {
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public FakeMediaStore add(File file, String mimeType) {
        rows.add(new Object[]{(long) rows.size() + 1, file.getPath(), file.length(), mimeType, file.lastModified()});
        return this;
    }

    public int count() {
        return rows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_size", "mime_type", "datetaken"});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Selections as the app writes them: "_id = N" or "_data= ?". */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        for (Iterator<Object[]> it = rows.iterator(); it.hasNext(); ) {
            Object[] row = it.next();
            if (args != null ? args[0].equals(row[1]) : selection.replace(" ", "").equals("_id=" + row[0])) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
