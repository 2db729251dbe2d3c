/*
 * Dialog for one cache entry of an app. It shows the app icon, the entry name, its formatted size
 * and up to maxShownPaths of its paths, with clean, cancel and add-to-whitelist buttons. Clean and
 * whitelist report the item, detail and position to the optional CacheDetailListener and then
 * dismiss; cancel only dismisses. All views are filled in onCreate from the values given to the
 * constructor.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.CacheItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem.CacheDetail;
import com.dalrotor.removal.for_.android.view.CustomTextView;
import com.fentedex.util.ChargingUtil;

public class CacheDetailDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private CacheItem item;
    private CacheDetail detail;
    /**
     * Passed back unchanged to the listener so the caller can locate the entry.
     */
    private int position = 0;


    /**
     * Cap on listed paths; with 120 paths only the first 50 appear.
     */
    int maxShownPaths = 50;

    public interface CacheDetailListener {
        public void onCleanCacheDetail(CacheItem item, CacheDetail detail, int position);

        public void onCacheAddWhiteList(CacheItem item, CacheDetail detail, int position);
    }

    CacheDetailListener listener;

    public CacheDetailDialog(Context context, CacheItem item, CacheDetail detail, int position) {
        super(context, R.style.dialog_style);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.detail = detail;
        this.position = position;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_clean:
                if (listener != null) {
                    listener.onCleanCacheDetail(item, detail, position);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.add_to_whitelist:
                if (listener != null) {
                    // The whitelist action also closes the dialog after notifying the listener.
                    listener.onCacheAddWhiteList(item, detail, position);
                }
                dismiss();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cache);

        ImageView appIcon = (ImageView) findViewById(R.id.pkg_logo_tv);
        ClearItem listItem = item.getContent();

        // Falls back to the system default app icon when no icon is returned for the package.
        Drawable d = ChargingUtil.getPackageIcon(getContext(), listItem.packageName);

        if (d != null) {
            appIcon.setImageDrawable(d);
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        CustomTextView title = (CustomTextView) findViewById(R.id.title);
        title.setText(detail.name);
        CustomTextView subtitle = (CustomTextView) findViewById(R.id.size);
        subtitle.setText(getContext().getString(R.string.cache_dialog_subtitle, SizeFormatter.valueToDiskSize(detail.size)));
        CustomTextView paths = (CustomTextView) findViewById(R.id.paths);
        paths.setVisibility(View.VISIBLE);
        int pathSize = detail.pathList.size();

        // Shows min(pathSize, maxShownPaths) paths, for example 30 of 30 or 50 of 80.
        int maxpaths = pathSize;
        if (pathSize > maxShownPaths) {
            maxpaths = maxShownPaths;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < maxpaths; i++) {
            String singlePath = detail.pathList.get(i);
            // Null entries are skipped and take no line, so fewer than maxpaths lines may appear.
            if (singlePath != null)
                stringBuilder.append(singlePath + "\n");
        }

        // Each path ends with a newline, including the last.
        paths.setText(getContext().getString(R.string.cache_dialog_paths, stringBuilder));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);
        findViewById(R.id.add_to_whitelist).setOnClickListener(this);
        // Any exception while setting the question icon is swallowed, so the dialog still opens
        // without that background.
        try {

            ImageView issueWarning = (ImageView) findViewById(R.id.issueWarning);

            issueWarning.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.ic_question));
        } catch (Exception e) {

        }

    }

    public void setListener(CacheDetailListener listener) {
        this.listener = listener;
    }
}
