/*
 * Shows a list of advertised apps, one row per AdData, each with an icon, a title, a fixed
 * "Recommend" line and an action button. The button and the row click both depend on whether the
 * ad's package is installed: installed apps get "Open" and are launched directly, others show the
 * ad's own button text or "Install" and report an ad click. AQuery binds the views of each freshly
 * inflated row.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.ads.core.AdController;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;

public class AdListAdapter2 extends BaseAdapter{
	/**
	 * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
	 */
	private ArrayList<AdData> items;
	private Context context;
	
	public AdListAdapter2(Context context,ArrayList<AdData> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	/**
	 * Overwritten on every getView call and only used within that call.
	 */
	private com.androidquery.AQuery query;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so nothing from an earlier row can leak into this
		// one.
		View itemy_view = LayoutInflater.from(context).inflate(R.layout.listitem_app_ads5_item, null);
		query = new com.androidquery.AQuery(itemy_view);
		final AdData ad = items.get(position);
		try{
			// AQuery image(url, memCache, fileCache): the icon skips the memory cache but uses the
			// file cache.
			query.id(R.id.imageView_ads5_item_icon).image(ad.iconUrl,false,true);
			query.id(R.id.imageView_ads5_item_name).text(ad.title);
			
			query.id(R.id.imageView_ads5_item_description).text(context.getResources().getString(R.string.Recommend));
			// With an installed package the button says Open either way; buttonText replaces
			// Install only when it is non-empty.
			if(TextUtils.isEmpty(ad.buttonText)){
				query.id(R.id.btn_ads5_item).text(AppUtils2.isAppInstalled(context.getApplicationContext(), ad.packageName)?context.getResources().getString(R.string.Open):context.getResources().getString(R.string.Install));
			}else{
				query.id(R.id.btn_ads5_item).text(AppUtils2.isAppInstalled(context.getApplicationContext(), ad.packageName)?context.getResources().getString(R.string.Open):ad.buttonText);
			}
			query.id(R.id.layout_ads5_item).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Installation is checked again at click time, so an app installed after the
					// row was drawn is opened rather than clicked through.
					if(!AppUtils2.isAppInstalled(ApplicationEx.getInstance().getApplicationContext(), ad.packageName)){
						AdUtils.clickShuffleAds(context.getApplicationContext(), ad.clickUrl);
						AdController.getInstance(context.getApplicationContext()).onClickAd("LION_FAMILY", ad);
					}else{
						AppUtils2.openApp(context.getApplicationContext(), ad.packageName);
					}
					
				}
			});
		}catch(Exception e){
			
		}
		// If binding throws, the exception is swallowed and the partly bound row is still
		// returned.
		return itemy_view;
	}

}
