/*
 * Shows the ads stored under source type LION_FAMILY as one featured ad plus a grid of the rest.
 * In onCreate, loadAds splits the list into focusAd and otherAds before initViews hands otherAds
 * to the grid adapter. onResume then binds the featured ad's views and refreshes the grid.
 * AdController is told that showing began in onCreate and succeeded in onDestroy, and both calls
 * happen only when a featured ad exists.
 */
package com.dalrotor.removal.for_.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.fentedex.ads.core.AdController;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.AdManager;
import com.dalrotor.removal.for_.android.model.adapter.AdListAdapter2;
import com.dalrotor.removal.for_.android.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class LionFamilyActivity extends SystemDialogWatchActivity {

	private AQuery query;
	private AdData focusAd;
	/**
	 * Filled only by loadAds and passed to the grid adapter in initViews, so loadAds must run
	 * first.
	 */
	private ArrayList<AdData> otherAds = new ArrayList<AdData>();
	private String adSourceType = "LION_FAMILY";

	private MyGridView gridView;
	private AdListAdapter2 adapter;

	/**
	 * When from_result_page is set and focus_app is non-empty, the ad whose packageName matches
	 * it, ignoring case, is featured; otherwise the first ad is. For example, ads [a, b, c] with
	 * focus_app b give focusAd b and otherAds [a, c].
	 */
	private void loadAds() {
		List<AdData> ads = AdManager.getInstance(getApplicationContext())
				.getAllAdDataWithSourceType("LION_FAMILY");
		if (ads != null) {

			if (getIntent().getBooleanExtra("from_result_page", false)) {

				if (ads.size() > 0) {

					String runningApp = getIntent().getStringExtra("focus_app");
					if (runningApp == null || runningApp.equals("")) {

						focusAd = ads.size() > 0 ? ads.get(0) : null;
						if (ads.size() > 1) {
							otherAds.addAll(ads.subList(1, ads.size()));
						}
					} else {
						// the ad matching the requested app becomes the featured one
						for (AdData ad : ads) {
							// If several ads match, the last one is featured, and earlier matches
							// end up in neither field.
							if (ad.packageName.equalsIgnoreCase(runningApp)) {
								focusAd = ad;
							} else {
								otherAds.add(ad);
							}
						}
						// With no match, otherAds holds every ad, and the list was checked to be
						// non-empty, so remove(0) takes the first ad.
						if (focusAd == null) {
							focusAd = otherAds.remove(0);
						}
					}

				}
			} else {

				focusAd = ads.size() > 0 ? ads.get(0) : null;
				if (ads.size() > 1) {
					otherAds.addAll(ads.subList(1, ads.size()));
				}
			}
		}

	}

	/**
	 * Installed apps are simply opened. Otherwise the click URL is followed and the click is
	 * reported under LION_FAMILY.
	 */
	private void openAd(AdData ad) {
		if (!AppUtils2.isAppInstalled(ApplicationEx.getInstance().getApplicationContext(), ad.packageName)) {
			AdUtils.clickShuffleAds(getApplicationContext(), ad.clickUrl);
			AdController.getInstance(this).onClickAd("LION_FAMILY", ad);
		} else {
			AppUtils2.openApp(this, ad.packageName);
		}
	}

	private void initViews() {

		query.id(R.id.headview_title).text(R.string.title_lion_family);
		query.id(R.id.headview_back_icon_img).image(FontIconDrawable.inflate(this, R.xml.ic_arrow_back))
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		gridView = (MyGridView) findViewById(R.id.gv_lion_family_ads);

		adapter = new AdListAdapter2(this, otherAds);
		gridView.setAdapter(adapter);
		gridView.setFocusable(false);
	}

	private void refreshView() {
		// Without a featured ad, nothing is bound and the grid is not refreshed.
		if (focusAd != null) {

			bindAdViews();
			// notify the Other ads view to refresh
			adapter.notifyDataSetChanged();
		}
	}

	private void bindAdViews() {

		// Any failure while binding is swallowed, and the views after the failing one stay
		// unbound.
		try {
			query.id(R.id.iv_result_ad_big_cover).image(focusAd.coverUrl, false, true);
			query.id(R.id.iv_result_ad_big_icon).image(focusAd.iconUrl, false, true);

			query.id(R.id.tv_result_ad_big_title).text(focusAd.title);

			query.id(R.id.tv_result_ad_star).text(focusAd.rating);
			query.id(R.id.tv_result_ad_big_install)
					.text(getResources().getString(R.string.second_title_result_install_button));
			query.id(R.id.tv_result_ad_big_install_num).text(" " + focusAd.installCount);

			// An installed app shows the open label; otherwise the ad's own button text is shown,
			// or the download label when that text is empty.
			if (!TextUtils.isEmpty(focusAd.buttonText)) {
				query.id(R.id.tv_result_ad_big_download)
						.text(AppUtils2.isAppInstalled(getApplicationContext(), focusAd.packageName)
								? getResources().getString(R.string.started_button_open)
								: focusAd.buttonText);
			} else {
				query.id(R.id.tv_result_ad_big_download)
						.text(AppUtils2.isAppInstalled(getApplicationContext(), focusAd.packageName)
								? getResources().getString(R.string.started_button_open)
								: getResources().getString(R.string.started_button_download));
			}

			query.id(R.id.container_tv_result_ad_big_download).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openAd(focusAd);
				}
			});

			query.id(R.id.iv_result_ad_big_cover).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openAd(focusAd);
				}
			});

		} catch (Exception e) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lion_family);
		query = new AQuery(this);

		loadAds();
		initViews();

		if (focusAd != null) {
			AdController.getInstance(this).onMultiAdsShowBegin("LION_FAMILY");
			EventLogger2.recordLionFamily(this.getApplicationContext(), 0);
		} else {
			// No ads: shows the waiting layout, hides the progress bar and records 1 instead of 0.
			query.id(R.id.layout_waiting).visibility(View.VISIBLE);
			query.id(R.id.pb_app_list).visibility(View.GONE);
			EventLogger2.recordLionFamily(this.getApplicationContext(), 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The success report mirrors the begin report in onCreate, guarded by the same focusAd
		// check.
		if (focusAd != null)
		{
			AdController.getInstance(this).onMultiAdsShowSuccess("LION_FAMILY");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshView();
	}

}
