/*
 * Opens the app's SQLite database and builds its schema by asking the DAO for each type code to
 * create its own table.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private int[] dataTypes = new int[]{1,2,3,4};

    public DatabaseHelper(
            Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created one by one; a failure is printed and the loop continues.
        for (int t : dataTypes) {
            ItemDao itemDao = DaoFactory.getInstance().createItemDao(t);
            try {
                itemDao.createTable(db);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Upgrading only reruns onCreate. IF NOT EXISTS adds missing tables but keeps existing tables
     * and their columns unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
