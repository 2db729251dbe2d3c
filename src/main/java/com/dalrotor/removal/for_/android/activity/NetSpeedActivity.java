package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.NetworkTrafficMonitor;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.bean.TrafficInfo;
import com.dalrotor.removal.for_.android.model.event.AppTrafficResult;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Network speed now (down and up) and the traffic of each app, from NetworkTrafficMonitor's
 * samples. A user app can be stopped from its details screen. Without usage access (needed for
 * per-app traffic on newer systems) a bar offers to grant it.
 */
public class NetSpeedActivity extends SystemDialogWatchActivity {
    private static final int SAMPLE_SECONDS = 4;
    private final List<TrafficInfo> apps = new ArrayList<TrafficInfo>();
    private TextView downText;
    private TextView upText;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_speed);
        ImageView back = (ImageView) findViewById(R.id.net_speed_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.icon_arrow_left));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downText = (TextView) findViewById(R.id.net_speed_down);
        upText = (TextView) findViewById(R.id.net_speed_up);
        findViewById(R.id.net_speed_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetSpeedActivity.this, GetPermissionBackActivity.class);
                intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
                intent.putExtra(GetPermissionBackActivity.extraFromKey, "NetSpeedActivity");
                startActivity(intent);
            }
        });
        adapter = new TrafficAdapter();
        ((ListView) findViewById(R.id.net_speed_list)).setAdapter(adapter);
        showSpeed(0, 0);
        EventBus.getDefault().register(this);
        NetworkTrafficMonitor.getInstance(getApplicationContext()).setRefresh(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean blocked = Build.VERSION.SDK_INT >= 21 && AppLockUtil.UsagetatsPermissionIsBlocking(this);
        findViewById(R.id.net_speed_permission).setVisibility(blocked ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(AppTrafficResult result) {
        showSpeed(result.getDownLoad(), result.getUpLoad());
        if (result.getAppBeans() != null) {
            apps.clear();
            apps.addAll(result.getAppBeans());
            adapter.notifyDataSetChanged();
        }
    }

    private void showSpeed(long down, long up) {
        downText.setText(speed(down));
        upText.setText(speed(up));
    }

    private String speed(long bytesPerSample) {
        return getString(R.string.cleaner_net_speed_value, SizeFormatter.valueToDiskSize(bytesPerSample / SAMPLE_SECONDS));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getIntExtra("fromWarning", 0) != 0) {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private class TrafficAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_net_speed_app, parent, false);
            }
            final TrafficInfo info = apps.get(position);
            ImageLoader.getInstance().loadAppIcon(info.getPackageName(), ViewUtils.dpToPx(NetSpeedActivity.this, 36),
                    R.drawable.applicationloading, (ImageView) convertView.findViewById(R.id.net_speed_item_icon));
            ((TextView) convertView.findViewById(R.id.net_speed_item_name)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.net_speed_item_traffic)).setText(
                    getString(R.string.cleaner_net_speed_app_traffic, speed(info.getDownLoad()), speed(info.getUpLoad())));
            View stop = convertView.findViewById(R.id.net_speed_item_stop);
            stop.setVisibility(info.isEnable() ? View.VISIBLE : View.INVISIBLE);
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", info.getPackageName(), null)));
                }
            });
            return convertView;
        }
    }
}
