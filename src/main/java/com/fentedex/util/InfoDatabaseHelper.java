package com.fentedex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The "info" database: known game packages, and per-app last launch time (ms) and usage time (s),
 * kept in lion_prostats below Lollipop and lion_prostats_high_version from Lollipop on.
 */
public class InfoDatabaseHelper extends SQLiteOpenHelper {

    private static InfoDatabaseHelper instance;

    public InfoDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized InfoDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new InfoDatabaseHelper(context.getApplicationContext(), "info");
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gamepackages (package TEXT UNIQUE)");
        db.execSQL("CREATE TABLE lion_prostats (pkgname TEXT, lastlaunchtime INTEGER, usagetime INTEGER)");
        db.execSQL("CREATE TABLE lion_prostats_high_version (pkgname TEXT, lastlaunchtime INTEGER, usagetime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
