/*
 * Persists antivirus scan results as rows of antivirus_table, keyed by an MD5 column, and reads
 * them back as AppScanResult objects. Each save, delete and query holds the dbHelper monitor, so
 * calls through this DAO run one at a time. Writes run in a transaction that commits only once
 * setTransactionSuccessful is reached. createTable has to run on a database before the other
 * methods touch it. Failures in the other methods are swallowed, so callers see only a missing row
 * or a short list.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrotor.removal.for_.android.antivirus.dao.VirusItemListBase;
import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;

import java.util.ArrayList;
import java.util.List;

public class AntivirusDao extends VirusItemListBase {


    /**
     * Runs inside its own transaction on the database handed in. IF NOT EXISTS makes repeat calls
     * leave an existing table and its rows untouched. truce_look_md5 is the primary key, so two
     * results with the same MD5 cannot both be stored.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS antivirus_table (truce_look_md5 TEXT PRIMARY KEY NOT NULL ,"
                + "pkg_name TEXT," +
                "score INTEGER," +
                "virus_name TEXT," +
                "up_data_time INTEGER," +
                "last_up_data_time INTEGER)");

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts one result. SQLiteDatabase.insert reports a constraint failure, such as a duplicate
     * or null truce_look_md5, by returning -1 rather than throwing. A repeat MD5 therefore leaves
     * the earlier row in place, and the transaction still commits.
     */
    public void saveItem(AppScanResult notificationItem) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            try {
                ContentValues arguments = new ContentValues();

                arguments.put("truce_look_md5",notificationItem.getMd5());
                arguments.put("pkg_name", notificationItem.getPkgName());
                arguments.put("score", notificationItem.getScore());
                arguments.put("virus_name", notificationItem.getVirus_name());
                arguments.put("up_data_time", notificationItem.getTime());
                arguments.put("last_up_data_time", notificationItem.getLastUpDataTime());

                database.insert("antivirus_table", null, arguments);
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                // Runs on every path; if an exception skipped setTransactionSuccessful, the
                // transaction is rolled back here.
                database.endTransaction();
            }
        }
    }

    /**
     * Deletes by pkg_name, not by the MD5 key, so every stored result for that package is removed,
     * whatever its hash.
     */
    public void deleteItem(AppScanResult notificationItem){
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.delete("antivirus_table","pkg_name = ?",new String[]{notificationItem.getPkgName()});
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }


    /**
     * Returns every row as a new AppScanResult. On any error it returns only the rows read so far,
     * possibly none. For example, a missing column makes getColumnIndex give -1 and the getter
     * then throws.
     */
    public List<AppScanResult> findAllItems() {
        synchronized (dbHelper) {
            Cursor c = null;
            List<AppScanResult> list = new ArrayList<>();

            try {
                database = dbHelper.getReadableDatabase();
                c = database.rawQuery("select * from antivirus_table", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        AppScanResult scanResult = new AppScanResult();
                        scanResult.setMd5(
                                c.getString(c.getColumnIndex("truce_look_md5")));
                        scanResult.setPkgName(
                                c.getString(c.getColumnIndex("pkg_name")));
                        scanResult.setScore(                                 c.getInt(c.getColumnIndex("score")));
                        scanResult.setVirus_name(                              c.getString(c.getColumnIndex("virus_name")));
                        scanResult.setTime(
                                c.getLong(c.getColumnIndex("up_data_time")));
                        scanResult.setLastUpDataTime(
                                c.getLong(c.getColumnIndex("last_up_data_time")));
                        list.add(scanResult);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closed in finally so the cursor is released even when reading stops on an
                // exception.
                if(c != null)
                    c.close();
            }
            return list;
        }
    }

    /**
     * Returns results whose score is at least the argument. With score 5, rows scoring 5 and 8
     * come back and a row scoring 4 does not. The int is appended to the SQL as digits, and rows
     * are mapped the same way as in findAllItems.
     */
    public List<AppScanResult> findItemByScore(int score){
        synchronized (dbHelper) {
            Cursor c = null;
            List<AppScanResult> list = new ArrayList<>();

            try {
                database = dbHelper.getReadableDatabase();
                c = database.rawQuery("select * from antivirus_table where score >= "+score, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        AppScanResult scanResult = new AppScanResult();
                        scanResult.setMd5(
                                c.getString(c.getColumnIndex("truce_look_md5")));
                        scanResult.setPkgName(
                                c.getString(c.getColumnIndex("pkg_name")));
                        scanResult.setScore(                                 c.getInt(c.getColumnIndex("score")));
                        scanResult.setVirus_name(                              c.getString(c.getColumnIndex("virus_name")));
                        scanResult.setTime(
                                c.getLong(c.getColumnIndex("up_data_time")));
                        scanResult.setLastUpDataTime(
                                c.getLong(c.getColumnIndex("last_up_data_time")));
                        list.add(scanResult);
                    }
                }
            } catch (Exception e) {
            } finally {
                if(c != null)
                    c.close();
            }
            return list;
        }
    }


}
