package com.fentedex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's own databases (databases/<name>) once each, creating the ignore and junk
 * whitelist tables: userigorelist (state 1 = ignored by the user, 2 = removed by the user) and
 * junkwhitelist (type 1 = APK folder, 2 = app cache, 3 = residual folder).
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private DatabaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseManager(context);
        return instance;
    }

    public synchronized SQLiteDatabase getdb(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db == null || !db.isOpen()) {
            db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS userigorelist (id INTEGER PRIMARY KEY AUTOINCREMENT, pkgname TEXT UNIQUE, state INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS junkwhitelist (patch TEXT, package TEXT, descript TEXT, type INTEGER)");
            databases.put(name, db);
        }
        return db;
    }
}
