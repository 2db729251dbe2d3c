/*
 * Base for the storage DAOs. Subclasses share one static open helper as both database source and
 * lock. close shuts this DAO's database only when the shared open count is zero.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseDao<E>  implements ItemDao<E>{
    /**
     * Assigned when the class first loads, so DbManager.init must already have run; otherwise
     * instance() is null and class loading fails.
     */
    protected static SQLiteOpenHelper dbHelper = DbManager.instance().getDBHelper();
    protected SQLiteDatabase database;
    static private Set<BaseDao> activeDaos = new HashSet<BaseDao>();
    static private int openCount = 0;

    public void close() {
        synchronized (dbHelper) {
            activeDaos.remove(this);
            if (openCount > 0)
                openCount--;
            if (isOpen() && openCount == 0)
                database.close();
        }
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

}
