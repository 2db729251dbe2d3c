package com.dalrotor.removal.for_.android.locker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.locker.lockcontrol.AppLockLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The app list of the app lock screen: user apps, then a "System apps" title and the system apps,
 * locked apps first in each part. Toggling an app locks or unlocks it at once.
 */
public class AppLockAdapter extends BaseAdapter {

    private static final int TYPE_APP = 0;
    private static final int TYPE_SECTION = 1;

    private final Context context;
    private final SharedPreferences appsPrefs;
    private final List<AppLockInfo> allApps = new ArrayList<AppLockInfo>();
    private final List<AppLockInfo> rows = new ArrayList<AppLockInfo>();
    private OnEventListener listener;

    public AppLockAdapter(Context context) {
        this.context = context;
        this.appsPrefs = LockPreferences.appsPrefs(context);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the apps on a worker thread. The apps in preselected (or, when it is null, the locked
     * apps) start checked.
     */
    public void loaddatas(final Set<String> preselected) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AppLockLoader(context).getApplockAppList(new AppLockLoader.LoadCallback() {
                    @Override
                    public void onLoadFinish(final List<AppLockInfo> appList) {
                        final Set<String> checked = preselected != null ? preselected
                                : LockPreferences.getLockedApps(context);
                        for (AppLockInfo info : appList) {
                            info.checked = checked.contains(info.packageName);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                allApps.clear();
                                allApps.addAll(appList);
                                sort();
                                if (listener != null) {
                                    listener.onLoadComplete();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /** Rebuilds the rows from all apps: user apps, then the system section, locked first. */
    public void sort() {
        Collections.sort(allApps, new Comparator<AppLockInfo>() {
            @Override
            public int compare(AppLockInfo a, AppLockInfo b) {
                if (a.system != b.system) {
                    return a.system ? 1 : -1;
                }
                if (a.checked != b.checked) {
                    return a.checked ? -1 : 1;
                }
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        rows.clear();
        boolean systemTitleAdded = false;
        for (AppLockInfo info : allApps) {
            if (info.system && !systemTitleAdded) {
                rows.add(new AppLockInfo(null, context.getString(R.string.sec_applock_system_apps), true));
                systemTitleAdded = true;
            }
            rows.add(info);
        }
        notifyDataSetChanged();
    }

    /** Locks or unlocks the app and stores the change. */
    public void toggle(AppLockInfo info) {
        info.checked = !info.checked;
        if (info.checked) {
            appsPrefs.edit().putBoolean(info.packageName, true).apply();
        } else {
            appsPrefs.edit().remove(info.packageName).apply();
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDirtyStateChanged(true);
        }
    }

    /** Shows only the apps whose name contains the lower-case query. */
    public void searchDatas(String query) {
        rows.clear();
        for (AppLockInfo info : allApps) {
            if (info.label.toLowerCase().contains(query)) {
                rows.add(info);
            }
        }
        notifyDataSetChanged();
    }

    public void recoverSearch() {
        sort();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isApp() ? TYPE_APP : TYPE_SECTION;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position).isApp();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLockInfo info = rows.get(position);
        if (!info.isApp()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.applock_section_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_section)).setText(info.label);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applock_app_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        ImageLoader.getInstance().loadAppIcon(info.packageName, ViewUtils.dpToPx(context, 40),
                android.R.drawable.sym_def_app_icon, icon);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(info.label);
        ((CheckBox) convertView.findViewById(R.id.item_checkbox)).setChecked(info.checked);
        return convertView;
    }

    public interface OnEventListener {
        void onDirtyStateChanged(boolean isDirty);

        void onLoadComplete();
    }
}
