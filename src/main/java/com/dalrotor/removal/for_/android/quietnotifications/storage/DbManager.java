/*
 * Process-wide holder for the one DatabaseHelper. init must run first, and later init calls are
 * ignored, so the first Context wins. The database file is notifications.db at schema version 5.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.content.Context;

public class DbManager {
    private static DbManager instance;
    private DatabaseHelper dbHelper;

    public static void init(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
    }

    public static DbManager instance() {
        return instance;
    }

    private DbManager(Context context) {
        dbHelper = new DatabaseHelper(context, "notifications.db", null, 5);
    }

    public DatabaseHelper getDBHelper() {
        return dbHelper;
    }

}
