package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.ClearListManager;
import com.dalrotor.removal.for_.android.model.event.AppIdHolder;
import com.dalrotor.removal.for_.android.model.event.IgnoreConfig;
import com.dalrotor.removal.for_.android.model.event.PackageNameHolder2;
import com.dalrotor.removal.for_.android.model.event.WhitelistConfig;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * The boost whitelist: apps the boosts never close. The user removes apps from it, or switches to
 * the list of other apps to add some. The list comes from the service's WhiteListManager
 * (WhitelistConfig / IgnoreConfig); extra "showTips" shows what the whitelist is for.
 */
public class WhiteListViewActivity extends SystemDialogWatchActivity {
    private final Handler handler = new Handler();
    private final List<String> rows = new ArrayList<String>();
    private Set<String> whiteList = new HashSet<String>();
    private Set<String> systemList = new HashSet<String>();
    private boolean addMode;
    private boolean loaded;
    private Button modeButton;
    private TextView emptyText;
    private BaseAdapter adapter;

    // asked again until the service answers
    private final Runnable requestList = new Runnable() {
        @Override
        public void run() {
            if (!loaded) {
                EventBus.getDefault().post(new WhitelistConfig(WhitelistConfig.TYPE_TWO));
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_view);
        ImageView back = (ImageView) findViewById(R.id.white_list_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.icon_arrow_left));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.white_list_tips).setVisibility(getIntent().getBooleanExtra("showTips", false) ? View.VISIBLE : View.GONE);
        emptyText = (TextView) findViewById(R.id.white_list_empty);
        modeButton = (Button) findViewById(R.id.white_list_mode);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMode = !addMode;
                showRows();
            }
        });
        adapter = new RowAdapter();
        ((ListView) findViewById(R.id.white_list_list)).setAdapter(adapter);

        EventBus.getDefault().register(this);
        startService(new Intent(this, fentedexService.class));
        handler.post(requestList);
    }

    public void onEventMainThread(IgnoreConfig config) {
        loaded = true;
        whiteList = new HashSet<String>(config.getIgnorecurrpkglist());
        systemList = config.getIgnoresysdefpkg();
        showRows();
    }

    // the whitelisted apps, or in add mode the launchable apps that are not on it
    private void showRows() {
        rows.clear();
        Set<String> hidden = ClearListManager.getNoShowList(this);
        PackageManager pm = getPackageManager();
        if (addMode) {
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                if (!whiteList.contains(info.packageName) && !hidden.contains(info.packageName)
                        && pm.getLaunchIntentForPackage(info.packageName) != null) {
                    rows.add(info.packageName);
                }
            }
        } else {
            for (String pkg : whiteList) {
                if (!hidden.contains(pkg) && pm.getLaunchIntentForPackage(pkg) != null) {
                    rows.add(pkg);
                }
            }
        }
        modeButton.setText(addMode ? R.string.cleaner_white_list_show : R.string.cleaner_white_list_add);
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void toggle(String pkg) {
        if (addMode) {
            EventBus.getDefault().post(new PackageNameHolder2(pkg));
            whiteList.add(pkg);
        } else {
            EventBus.getDefault().post(new AppIdHolder(pkg));
            whiteList.remove(pkg);
        }
        showRows();
    }

    private String label(String pkg) {
        try {
            PackageManager pm = getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(requestList);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private class RowAdapter extends BaseAdapter {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_white_list, parent, false);
            }
            final String pkg = rows.get(position);
            ImageLoader.getInstance().loadAppIcon(pkg, ViewUtils.dpToPx(WhiteListViewActivity.this, 36),
                    R.drawable.applicationloading, (ImageView) convertView.findViewById(R.id.white_list_item_icon));
            ((TextView) convertView.findViewById(R.id.white_list_item_name)).setText(label(pkg));
            TextView action = (TextView) convertView.findViewById(R.id.white_list_item_action);
            boolean fixed = !addMode && systemList != null && systemList.contains(pkg);
            action.setVisibility(fixed ? View.INVISIBLE : View.VISIBLE);
            action.setText(addMode ? R.string.cleaner_white_list_add_one : R.string.cleaner_white_list_remove);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(pkg);
                }
            });
            return convertView;
        }
    }
}
