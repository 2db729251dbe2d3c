/*
 * Only creates network_protect_table: one row per PNAME primary key with a required clean_times
 * count. No reads or writes of it are defined here.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.database.sqlite.SQLiteDatabase;

public class NetworkProtectDao extends BaseDao<Object> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.beginTransaction();

        db.execSQL("CREATE TABLE IF NOT EXISTS network_protect_table (PNAME TEXT PRIMARY KEY NOT NULL ,"
                + "clean_times INTEGER NOT NULL ,"
                + "MAX_DOWNLOAD_SPEED INTEGER," +
                "LAST_BOOST_TIME INTEGER)");

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
