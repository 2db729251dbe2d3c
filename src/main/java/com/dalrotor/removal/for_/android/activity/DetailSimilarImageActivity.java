package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.PhotoPagerAdapter;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.event.MessageBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Full-size pager over a group of photos (extra "image_data", starting at "image_position"). Each
 * photo's check box is reported to the opening screen as a broadcast with the extra "action",
 * carrying "image_intent" (the CheckedPath) and "image_title_time". A tap on the photo hides or
 * shows the bar.
 */
public class DetailSimilarImageActivity extends SystemDialogFragmentActivity {
    private List<CheckedPath> items;
    private String action;
    private View topBar;
    private TextView indexText;
    private CheckBox checkBox;
    private int current;

    public static void addCallback(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_similar_image);
        items = (List<CheckedPath>) getIntent().getSerializableExtra("image_data");
        if (items == null) {
            items = new ArrayList<CheckedPath>();
        }
        action = getIntent().getStringExtra("action");
        current = Math.max(0, Math.min(getIntent().getIntExtra("image_position", 0), items.size() - 1));

        topBar = findViewById(R.id.detail_image_bar);
        indexText = (TextView) findViewById(R.id.detail_image_index);
        checkBox = (CheckBox) findViewById(R.id.detail_image_check);
        ImageView back = (ImageView) findViewById(R.id.detail_image_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.icon_arrow_left));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        boolean showCheck = getIntent().getBooleanExtra("isShowTitle", true) && action != null;
        checkBox.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedPath path = items.get(current);
                path.setIsCheck(checkBox.isChecked());
                Intent intent = new Intent(action);
                intent.putExtra("image_intent", path);
                intent.putExtra("image_title_time", getIntent().getStringExtra("image_title_time"));
                LocalBroadcastManager.getInstance(DetailSimilarImageActivity.this).sendBroadcast(intent);
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.detail_image_pager);
        pager.setAdapter(new PhotoPagerAdapter(this, items));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        pager.setCurrentItem(current);
        showPage(current);
        EventBus.getDefault().register(this);
    }

    private void showPage(int position) {
        current = position;
        if (items.isEmpty()) {
            return;
        }
        indexText.setText((position + 1) + "/" + items.size());
        checkBox.setChecked(items.get(position).isCheck());
    }

    /** A tap on the photo. */
    public void onEventMainThread(MessageBean tap) {
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
