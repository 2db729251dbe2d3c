/*
 * Guide dialog that promotes the battery boost screen, showing a formatted message and up to three
 * app icons. The constructor stores the title, message, package names and hideExtra flag;
 * setupViews, run from onCreate, turns them into the message text and the icon row. Clicking the
 * extra view only closes the dialog. Any other registered view, the close button included, logs a
 * click and starts PowerBoostActivity before closing. Both click paths close through
 * onBackPressed, so the optional BackPressListener hears about them.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ChargingUtil;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;

import java.util.List;

public class PowerBoostGuideDialog extends Dialog implements android.view.View.OnClickListener {
	public interface BackPressListener {
		public void onBackPressed();
	}

	private BackPressListener listener;
	private Context context;

	private String title;

	private String message;
	private List<String> packageNames;
	/**
	 * When true, setupViews hides the extra view and its divider, leaving the close button.
	 */
	private boolean hideExtra;

	public PowerBoostGuideDialog(Context context, String title, String message, List<String> packageNames,
			boolean hideExtra) {
		super(context, R.style.new_guide_dialog_style);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.title = title;
		this.message = message;
		this.packageNames = packageNames;
		this.hideExtra = hideExtra;
	}

	private void setupViews() {
		findViewById(R.id.dialog_close).setOnClickListener(this);
		findViewById(R.id.guide_extra).setOnClickListener(this);
		if (hideExtra) {
			findViewById(R.id.dialog_divider).setVisibility(View.GONE);
			findViewById(R.id.guide_extra).setVisibility(View.GONE);
		}

		// title is used as a format pattern when a message is given
		TextView textMessage = (TextView) findViewById(R.id.dialog_message);
		// Without a message the title is shown as is, with line breaks turned into <br> because
		// HTML parsing collapses plain newlines.
		if (message == null || message.equals("")) {
			textMessage.setText(Html.fromHtml(title.replace("\n", "<br>")));
		} else {
			// For example, a title "%s apps" with message "5" renders as "5 apps".
			textMessage.setText(Html.fromHtml(String.format(title, message)));
		}

		ImageView iconView1 = (ImageView) findViewById(R.id.phone_icon1);
		ImageView iconView2 = (ImageView) findViewById(R.id.phone_icon2);
		ImageView iconView3 = (ImageView) findViewById(R.id.phone_icon3);

		// One name fills the first icon, two names fill the first two, and three or more fill all
		// three, so names past the third are ignored; a null or empty list hides the whole icon
		// frame.
		if (packageNames != null && packageNames.size() > 0) {

			switch (packageNames.size()) {
			case 1:
				iconView1.setImageDrawable(ChargingUtil.getPackageIcon(context, packageNames.get(0)));
				iconView1.setVisibility(View.VISIBLE);
				break;

			case 2:
				iconView1.setImageDrawable(ChargingUtil.getPackageIcon(context, packageNames.get(0)));
				iconView1.setVisibility(View.VISIBLE);
				iconView2.setImageDrawable(ChargingUtil.getPackageIcon(context, packageNames.get(1)));
				iconView2.setVisibility(View.VISIBLE);
				break;

			default:
				iconView1.setImageDrawable(ChargingUtil.getPackageIcon(context, packageNames.get(0)));
				iconView1.setVisibility(View.VISIBLE);
				iconView2.setImageDrawable(ChargingUtil.getPackageIcon(context, packageNames.get(1)));
				iconView2.setVisibility(View.VISIBLE);
				iconView3.setImageDrawable(ChargingUtil.getPackageIcon(context, packageNames.get(2)));
				iconView3.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			findViewById(R.id.boost_icons_frame).setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		if (listener != null) {
			listener.onBackPressed();
		}
		dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.guide_extra:
			onBackPressed();
			break;
		default:
			EventLogger2.ResultPageNewGuide("结果页新手引导点击", "Battery Saver");
			// The cast picks the String[] overload of start while passing null.
			PowerBoostActivity.start(context, (String[]) null);
			onBackPressed();
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pb_new_guide);
		setupViews();
	}

	public void setListener(BackPressListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		// Logged after super.show, so the impression is recorded only once show has run.
		EventLogger2.ResultPageNewGuide("结果页新手引导展示", "Battery Saver");
	}

}
