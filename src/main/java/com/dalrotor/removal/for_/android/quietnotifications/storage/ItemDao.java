/*
 * Contract each DAO here fills: create its table on the given database.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.database.sqlite.SQLiteDatabase;

public interface ItemDao<E> {


    public void createTable(SQLiteDatabase db);
}
