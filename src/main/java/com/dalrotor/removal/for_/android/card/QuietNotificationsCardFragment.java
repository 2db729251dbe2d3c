/*
 * Drives the quiet-notifications card on the main pager. It reports the feature as on when the
 * "quiet_notifications_switch" preference is true. On a tap, it opens a screen chosen from that
 * switch and NotificationAccessChecker.isEnabled, then asks the pager listener to remove the card.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.listener.MainPagerChangerListener;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsIntroActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;

public class QuietNotificationsCardFragment extends MainPagerFragment {
	private MainPagerChangerListener cardChangerListener;
	@Override
	public boolean determineMainPagerCardFunctionOpen() {
		// Without an attached context, the card reports the feature as off.
		if(getContext() != null){
			return QuietPreferences.getPreference(getContext()).getBoolean("quiet_notifications_switch", false);
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_card_quiet_notifications, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.img_quiet_notification_card_app).setBackgroundDrawable(FontIconDrawable.inflate(getContext(),R.xml.font_notification_card));
		LinearLayout checkLl = (LinearLayout)getView().findViewById(R.id.ll_card_check);
		checkLl.setBackgroundDrawable(ThemeUtils.getMainPageThemDrawableRadius(getContext()));
		checkLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger2.countMainPagePromptFlurry(getContext(), 1, "Notification Cleaner");

				try {
					// With the switch on and access granted, QuietNotificationsActivity opens.
					// With the switch on but no access, the intro opens with type 1, and with the
					// switch off it opens with type 0.
					if (QuietPreferences.getPreference(getContext()).getBoolean("quiet_notifications_switch", false)) {
						if (NotificationAccessChecker.isEnabled(getContext().getApplicationContext())) {
							Intent i = new Intent(getActivity(), QuietNotificationsActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
							i.putExtra("type", 1);
							startActivity(i);
						}
					} else {
						Intent i = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
						i.putExtra("type", 0);
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener is set through setMainPagerChangerListener and may be null, in
				// which case the card stays.
				if(cardChangerListener != null){
					cardChangerListener.removeCard();
				}
			}
		});
	}

	@Override
	public void setMainPagerChangerListener(MainPagerChangerListener mainPagerChangerListener) {
		this.cardChangerListener = mainPagerChangerListener;
	}


}
