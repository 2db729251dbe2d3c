/*
 * Shows the details of one cache entry and reports the user's choice through CacheItemListener. OK
 * asks to clean the entry, the ignore row asks to whitelist it, and the back icon only closes the
 * dialog. Each choice passes back the item, entry and position given to the constructor unchanged,
 * and every button closes the dialog whether or not a listener is set. When the item's content
 * type is 1, the icon comes from the entry's package and the path and ignore rows are hidden.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.CacheItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.fentedex.util.ChargingUtil;

public class CacheItemDialog extends Dialog implements View.OnClickListener{

    public interface CacheItemListener {
		public void onCleanCacheDetail(
				CacheItem item,ClearItem.CacheDetail cacheDetail, int index);
        public void onCacheAddWhiteList(
                CacheItem item,ClearItem.CacheDetail cacheDetail, int index);

	}
	
	private CacheItem item;
    private ClearItem.CacheDetail entry;
	CacheItemListener listener;
	/**
	 * Index handed back unchanged to the listener; the dialog does not read it for anything else.
	 */
	private int position = 0;
    private Context context;

	public CacheItemDialog(Context context, CacheItem item, ClearItem.CacheDetail entry, int position) {
		super(context, 2131492885);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.item = item;
        this.entry = entry;
		this.position = position;
        this.context = context;
	}

    @Override
    public void onClick(View view) {
        // Only these three ids are handled; clicks on any other view do nothing.
        switch (view.getId()){
            case R.id.fillet_ok:
                if(listener != null){
                    listener.onCleanCacheDetail(item,entry,position);
                }
                dismiss();
                break;
            case R.id.titlebar_back_img:
                dismiss();
                break;
            case R.id.tv_igoner_path:
                if(listener != null){
                    listener.onCacheAddWhiteList(item,entry,position);
                }
                dismiss();
                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_memory_layout_cache);
         ImageView appIcon = (ImageView)findViewById(R.id.iv_app_icon);
        Drawable dr = null;
        // Type 1 takes the icon from the entry's own package; other types take it from the item
        // content's package.
        if(item.getContent().type == 1){
            dr = ChargingUtil.getPackageIcon(getContext(), entry.packageName);
        }else{
            dr = ChargingUtil.getPackageIcon(getContext(), item.getContent().packageName);
        }

        if(dr != null) {
            appIcon.setImageDrawable(dr);
        } else {
            // Falls back to the platform's default app icon when no package icon is found.
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        TextView appName = (TextView)findViewById(R.id.tv_app_name);
        appName.setText(entry.name);
        TextView size = (TextView)findViewById(R.id.tv_size);
        size.setText(getContext().getString(R.string.app_memory_size,SizeFormatter.valueToDiskSize(entry.size)));
        TextView apkPath = (TextView)findViewById(R.id.tv_app_detail);
        TextView igoner = (TextView)findViewById(R.id.tv_igoner_path);
        // For type 1 the ignore row stays hidden, so the whitelist action can't be reached; other
        // types show the path and the ignore icon.
        if(item.getContent().type == 1){
            apkPath.setVisibility(View.GONE);
            igoner.setVisibility(View.GONE);
            findViewById(R.id.iv_igoner).setVisibility(View.GONE);
        }else{
            apkPath.setVisibility(View.VISIBLE);
            apkPath.setText(getContext().getString(R.string.menu_apk_path,entry.path));
            // If the font icon fails to inflate, the exception is swallowed and the ignore icon
            // keeps its layout background.
            try {
                ((ImageView)findViewById(R.id.iv_igoner)).setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon));
            }catch (Exception e){
            }
        }
        findViewById(R.id.titlebar_back_img).setOnClickListener(this);
        findViewById(R.id.fillet_ok).setOnClickListener(this);
        igoner.setOnClickListener(this);
	}

    /**
     * Call this before the user taps a button; with no listener set, the buttons only close the
     * dialog.
     */
    public void setListener(CacheItemListener listener){
		this.listener = listener;
	}
	
}
