/*
 * Turns posted status-bar notifications into NotificationItem records and keeps them in
 * quiet_notification_table. encloseNotificationforDB takes a title and text from the notification
 * extras. It falls back to strings that getCustomTexts reads out of the custom content view, and
 * returns null when nothing readable is found. saveItem stores part of that item, and reads return
 * the newest 500 rows. Each save, delete and query holds the shared dbHelper lock and swallows its
 * errors.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.dalrotor.removal.for_.android.model.bean.NotificationItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuietNotificationDao extends BaseDao<NotificationItem> {
    /**
     * The table has no key, so saving the same notification twice stores two rows. IF NOT EXISTS
     * makes repeat calls keep existing rows.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS quiet_notification_table (id INT," +
                " packagename TEXT, title TEXT,content TEXT,time INT)");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Persists only id, package, title, content and post time. The key, tag, live notification and
     * formatted time are not stored, and findAllItems does not restore them.
     */
    public void saveItem(NotificationItem notificationItem) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                ContentValues args = new ContentValues();
                args.put("id", notificationItem.getId());
                args.put("packagename", notificationItem.getPackageName());
                args.put("title", notificationItem.getNotificationTitle());
                args.put("content", notificationItem.getNotificationContent());
                args.put("time", notificationItem.getPostTime());
                long ret = database.insert("quiet_notification_table", null, args);
                if (ret >= 0) {
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    public void deleteAll(){
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {

                database.execSQL("delete from quiet_notification_table");
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * A row matches on both notification id and package. For id 7 the statement is DELETE FROM
     * quiet_notification_table WHERE id = 7 AND packagename = ?, with the package bound as the
     * argument. Every row sharing that pair is removed.
     */
    public void deleteItem(NotificationItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE")
                .append(" FROM ").append("quiet_notification_table")
                .append(" WHERE ")
                .append("id").append(" = ").append(String.valueOf(item.getId())).append(" AND ")
                .append("packagename").append(" = ?")
        ;

        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {

                database.execSQL(sb.toString(), new Object[]{item.getPackageName()});
                database.setTransactionSuccessful();

            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns at most 500 rows, newest post time first; older rows stay in the table but are not
     * returned. An error mid-read returns the items collected so far.
     */
    public List<NotificationItem> findAllItems() {
        synchronized (dbHelper) {
            Cursor c = null;
            List<NotificationItem> list = new ArrayList<NotificationItem>();
            try {
                database = dbHelper.getReadableDatabase();
                c = database.rawQuery("select * from quiet_notification_table order by " + "time" +
                        " DESC limit " + 500, null);

                if (c != null) {
                    while (c.moveToNext()) {
                        NotificationItem item = new NotificationItem();
                        item.setId(c.getInt(c.getColumnIndex("id")));
                        item.setPackageName(c.getString(c.getColumnIndex("packagename")));
                        item.setNotificationTitle(c.getString(c.getColumnIndex("title")));
                        item.setNotificationContent(c.getString(c.getColumnIndex("content")));
                        item.setPostTime(c.getLong(c.getColumnIndex("time")));
                        list.add(item);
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

    /**
     * Title and text come from the EXTRA_TITLE and EXTRA_TEXT extras. The custom view is read only
     * when both are empty. Returns null unless a non-empty title or text remains after the
     * fallbacks below.
     */
    @SuppressLint("NewApi")
    public static NotificationItem encloseNotificationforDB(StatusBarNotification sbn) {
        NotificationItem notificationItem = null;
        CharSequence titleSeq = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence textSeq = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        String title = titleSeq == null ? null : titleSeq.toString();
        String text = textSeq == null ? null : textSeq.toString();
        List<String> texts = null;
        if ((title == null || "".equals(title)) && (text == null || "".equals(text))) {
            texts = getCustomTexts(sbn.getNotification());
        }
        // The first non-empty custom string fills the title and the next one fills the text,
        // ending the scan. For example, strings "", "Alarm", "7:00" give title Alarm and text
        // 7:00.
        if (texts != null && texts.size() > 0) {
            for (String customText : texts) {
                if (customText != null && customText.length() > 0) {
                    if (!TextUtils.isEmpty(customText)) {
                        if (title == null || "".equals(title)) {
                            title = customText;
                        } else {
                            text = customText;
                            break;
                        }
                    }
                }
            }
        }
        // When the title is non-null and the text is still empty, the notification's ticker text
        // is used as the text.
        if (title != null && (text == null || "".equals(text))) {
            text = String.valueOf(sbn.getNotification().tickerText);
        }
        if (((title != null) && !"".equals(title)) || ((text != null) && !"".equals(text))) {

            notificationItem = new NotificationItem();
            // StatusBarNotification.getKey exists only from API 20, so older devices leave the key
            // unset.
            if (Build.VERSION.SDK_INT >= 20) {
                notificationItem.setKey(sbn.getKey());
            }
            notificationItem.setId(sbn.getId());
            notificationItem.setPackageName(sbn.getPackageName());
            notificationItem.setPostTime(sbn.getPostTime());
            notificationItem.setNotificationContent(text);
            notificationItem.setNotificationTitle(title);
            notificationItem.setNotification(sbn);
            notificationItem.setTag(sbn.getTag());
            // Post time is shown as 24-hour HH:mm. A formatting failure skips the time but still
            // returns the item.
            try {
                long postTime = sbn.getPostTime();
                Date date = new Date(postTime);
                notificationItem.setTime(DateFormat.format("HH:mm", date).toString());
            }catch (Exception e){
            }

        }
        return notificationItem;
    }

    /**
     * Reads the text and time strings from the custom contentView by reflecting on the private
     * RemoteViews field mActions. Returns null when there is no contentView, or when reflection or
     * parsing fails anywhere. Returns an empty list when no action carries text.
     */
    public static List<String> getCustomTexts(Notification notification) {

        RemoteViews views = null;

        views = notification.contentView;
        List<String> texts = null;

        if (views != null) {
            texts = new ArrayList<String>();
            try {
                Field f = views.getClass().getDeclaredField("mActions");
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                ArrayList<Parcelable> actions = (ArrayList<Parcelable>) f.get(views);

                // Each action is written to a Parcel and read back field by field, so the reads
                // must follow the order writeToParcel wrote. Only actions whose leading int is 2
                // are parsed further.
                for (Parcelable p : actions) {
                    Parcel parcel = Parcel.obtain();
                    // The finally block recycles the Parcel on every path, including the continue
                    // statements below.
                    try {
                        p.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);

                        // The tag tells which type of action it is
                        int tag = parcel.readInt();

                        if (tag != 2) continue;

                        // The view ID
                        parcel.readInt();

                        // Only setText and setTime calls are kept; any other method name is
                        // ignored.
                        String methodName = parcel.readString();
                        if (null == methodName) {
                            continue;
                        }

                        // Save strings
                        else if (methodName.equals("setText")) {
                            // Parameter type
                            parcel.readInt();
                            // Store the actual string
                            String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                            texts.add(t);
                        } else if (methodName.equals("setTime")) {
                            parcel.readInt();
                            // The value is read as epoch milliseconds and formatted as 12-hour
                            // h:mm a in the default locale.
                            final String t = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
                            texts.add(t);
                        }
                    } finally {
                        parcel.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure discards the partial list, so callers get null rather than some of
                // the strings.
                texts = null;
            }
        }

        return texts;
    }
}
