/*
 * Shows four scan categories from a fixed layout and keeps a running size total for each. Each add
 * method adds the item's size to its category and displays the sum through SizeFormatter. Each
 * stop method hides that row's loading view and shows its icon. The constructor sets font-icon
 * drawables on the rows' image views and hides the memory row on API 26 and later.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;

public class JunkScanGroupList extends LinearLayout {
    /**
     * Running totals, only ever increased by the add methods below.
     */
    private long memorySize = 0, cacheSize = 0, apkSize = 0, residualSize = 0;

    private Context context;

    public JunkScanGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating into this view is what makes the findViewById calls below find the layout's
        // children.
        layoutInflater.inflate(2130903294, this);

        this.context = context;
        ImageView icon = findViewById(2131559628);
        icon.setImageDrawable(FontIconDrawable.inflate(context, 2131034137));

         // Of the four icons set here, this one alone is tinted with the theme colour.
         icon = findViewById(2131558694);
        FontIconDrawable iconDrawable = FontIconDrawable.inflate(context, 2131034115);
        iconDrawable.setTextColor(ThemeUtils.getThemColor());
        icon.setImageDrawable(iconDrawable);
        // On API 26 and later the memory row is hidden, but addMemorySize still updates its text.
        if(Build.VERSION.SDK_INT>=26)
            findViewById(R.id.memory_layout).setVisibility(GONE);

        icon = findViewById(2131559623);
        icon.setImageDrawable(FontIconDrawable.inflate(context, 2131034142));
        icon = findViewById(2131559619);
        icon.setImageDrawable(FontIconDrawable.inflate(context, 2131034123));

    }


    public void addMemorySize(ClearItem clearItem) {
        memorySize += clearItem.size;
        // The text view is looked up on every call and must be a CustomTextView. For example,
        // items of 300 and 200 leave the formatted total of 500 on screen.
        CustomTextView textView = findViewById(R.id.memory_layout).findViewById(R.id.running_size);
        textView.setText(SizeFormatter.valueToDiskSize(memorySize));
    }

    public void addCacheSize(ClearItem clearItem) {
        cacheSize += clearItem.size;
        CustomTextView textView = findViewById(R.id.cache_layout).findViewById(R.id.cache_size);
        textView.setText(SizeFormatter.valueToDiskSize(cacheSize));
    }

    public void addApkSize(ClearItem clearItem) {
        apkSize += clearItem.size;
        CustomTextView textView = findViewById(R.id.apk_layout).findViewById(R.id.apk_size);
        textView.setText(SizeFormatter.valueToDiskSize(apkSize));
    }

    public void addResidualSize(ClearItem clearItem) {
        residualSize += clearItem.size;
        CustomTextView textView = findViewById(R.id.residual_layout).findViewById(R.id.residual_size);
        textView.setText(SizeFormatter.valueToDiskSize(residualSize));
    }

    /**
     * Each stop method swaps a row from its loading indicator to its finished icon and leaves the
     * total as it stands.
     */
    public void stopMemoryScan() {
        findViewById(R.id.memory_loading_view).setVisibility(GONE);
        findViewById(R.id.running_icon).setVisibility(VISIBLE);
    }

    public void stopCacheScan() {
        findViewById(R.id.clear_cache_loading_view).setVisibility(GONE);
        findViewById(R.id.cache_icon).setVisibility(VISIBLE);
    }

    public void stopApkScan() {
        findViewById(R.id.apk_loading_view).setVisibility(GONE);
        findViewById(R.id.apk_icon).setVisibility(VISIBLE);
    }

    public void stopResidualScan() {
        findViewById(R.id.residual_loading_view).setVisibility(GONE);
        findViewById(R.id.residual_icon).setVisibility(VISIBLE);
    }
}
