/*
 * Shows details of an APK entry (icon, name, size, version, scan time and path) and offers install
 * or cancel; install passes the entry's path to an optional listener, and both buttons then
 * dismiss.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.DateUtils;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class ApkInstallDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int mode;
	private ContentNode<AppEntry> apkInfo;
	/**
	 * Null until setListener is called; onClick reads it at click time, so it can be set before or
	 * after the dialog is shown.
	 */
	private InstallListener installListener;

	public interface InstallListener {
		public void installApk(String path);
	}

	/**
	 * apkInfo must hold non-null content, because onCreate reads its fields without checks.
	 */
	public ApkInstallDialog(Context context, int mode, ContentNode<AppEntry> apkInfo) {
		super(context, R.style.dialog_enter_animation);
		installListener = null;
		this.apkInfo = null;
		this.mode = 0;

		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.apkInfo = apkInfo;
		this.mode = mode;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		// Cancel dismisses directly; install calls the listener first, so its callback runs before
		// the dialog is dismissed.
		switch (view.getId()) {
			case R.id.cancel_op:
				dismiss();
				break;
			case R.id.btn_install:
				if (installListener != null) {
					// Without a listener the install button only closes the dialog. The listener
					// gets the entry's path field, the same value used below to look up the icon
					// and version.
					installListener.installApk(apkInfo.getContent().path);
				}
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_warn_install_apk);

		ImageView app_icon = (ImageView) this.findViewById(R.id.apk_icon);
		// The icon and version lookups both take the entry's path. The name line shows
		// fileName.
		app_icon.setImageDrawable(ViewUtils.getApkIcon(this.context, apkInfo.getContent().path));

		TextView appname = (TextView) this.findViewById(R.id.appname);
		appname.setText(apkInfo.getContent().fileName);

		TextView apk_size = (TextView) this.findViewById(R.id.apk_size);
		// The size text is the entry's size formatted by SizeFormatter and placed into the
		// dialog_apk_size string.
		apk_size.setText(this.context.getString(R.string.dialog_apk_size, SizeFormatter.valueToDiskSize(apkInfo.getContent().size)));

		TextView apk_version = (TextView) this.findViewById(R.id.apk_version);
		apk_version.setText(context.getString(R.string.dialog_apk_version, ViewUtils.getApkVersion(context, apkInfo.getContent().path)));

		TextView apk_scan_time = (TextView) this.findViewById(R.id.apk_scan_time);
		// The scan time comes from the entry's lastModified field.
		apk_scan_time.setText(context.getString(R.string.dialog_apk_scan_time, DateUtils.getDateStringFromLong(apkInfo.getContent().lastModified, context)));
		TextView tv_ask = (TextView) this.findViewById(R.id.tv_ask);
		// The question text embeds the full path, not the file name shown above it.
		tv_ask.setText(context.getString(R.string.dialog_apk_safe_install, apkInfo.getContent().path));

		this.findViewById(R.id.cancel_op).setOnClickListener(this);

		// The install button is a ButtonFillet whose label is set here rather than taken from the
		// layout.
		ButtonFillet btn_recommand_report = (ButtonFillet) this.findViewById(R.id.btn_install);
		btn_recommand_report.setOnClickListener(this);
		btn_recommand_report.setText(context.getString(R.string.btn_install));
	}

	public void setListener(InstallListener listener) {
		installListener = listener;
	}
}
