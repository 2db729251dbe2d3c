/*
 * Stores content strings tagged with an integer type in junk_clean_check_table and reads them back
 * as TypedContent. Writes run in a transaction under the shared dbHelper lock and commit only when
 * no exception is thrown. Errors are swallowed. The table has no key, so saving the same content
 * twice keeps two rows.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrotor.removal.for_.android.model.bean.TypedContent;

import java.util.ArrayList;
import java.util.List;

public class JunkCheckDao extends BaseDao<TypedContent> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS junk_clean_check_table (content TEXT, type INT)");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void saveItem(TypedContent item) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                ContentValues args = new ContentValues();
                args.put("content", item.getContent());
                args.put("type", item.getType());
                long ret = database.insert("junk_clean_check_table", null, args);
                if (ret >= 0) {
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                // Rolls the insert back when an exception skipped the success mark.
                database.endTransaction();
            }
        }
    }

    /**
     * Maps the argument to a stored type before deleting: 0 deletes type 0, 2 deletes type 1, and
     * 3 deletes type 2. For example, deleteAll(2) runs DELETE FROM junk_clean_check_table WHERE
     * type = 1. For any other argument the statement ends in WHERE, so execSQL throws, the
     * exception is swallowed and nothing is deleted.
     */
    public void deleteAll(int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE")
                .append(" FROM ").append("junk_clean_check_table")
                .append(" WHERE ");
        switch (type) {
            case 0:
                sb.append("type").append(" = ").append("0");
                break;
            case 2:
                sb.append("type").append(" = ").append("1");
                break;
            case 3:
                sb.append("type").append(" = ").append("2");
                break;
            default:
                break;
        }

        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL(sb.toString());
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Matches on content alone, so every row with that content is removed whatever its type.
     */
    public void deleteItem(TypedContent item) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.delete("junk_clean_check_table", "content = ?", new String[]{item.getContent()});
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns all rows, in no set order, as new TypedContent objects. An error while reading
     * returns what was collected before it, and the cursor is closed on every path.
     */
    public List<TypedContent> findAllItems() {
        synchronized (dbHelper) {
            Cursor c = null;
            List<TypedContent> list = new ArrayList<TypedContent>();
            try {
                database = dbHelper.getReadableDatabase();
                c = database.rawQuery("select * from junk_clean_check_table", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        TypedContent item = new TypedContent();
                        item.setContent(c.getString(c.getColumnIndex("content")));
                        item.setType(c.getInt(c.getColumnIndex("type")));
                        list.add(item);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (c != null)
                    c.close();
            }
            return list;
        }


    }
}
