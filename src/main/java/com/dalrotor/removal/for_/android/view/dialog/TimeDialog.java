/*
 * Shows a clock icon and a time string with a close button. The constructor stores the caller's
 * text. If that text is null, initViews fills in the current time as 24-hour hours and minutes.
 * The value is fixed when the views are built and does not update afterwards.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;

import java.util.Date;

public class TimeDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View closeButton;
	private String time;
	private ImageView icon;
	
	public TimeDialog(Context context, String time) {
		super(context, R.style.TransparentDialogTheme);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.time = time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_time);
        initViews();
	}
	
	private void initViews() {
		closeButton = findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		
		icon = (ImageView) findViewById(R.id.notify_virus_icon);
		// The icon is inflated from an XML font-icon description and set as the image view's
		// background rather than its image.
		icon.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.ic_noti_time));
		
		TextView txtTime = (TextView) findViewById(R.id.txt_time);
		// A null time means "now": at 9:05 in the evening the text reads 21:05. The field is
		// overwritten, so any later rebuild of the views reuses that first time.
		if (time == null) {
			time = DateFormat.format("HH:mm", new Date(System.currentTimeMillis())).toString();
		}
		txtTime.setText(time);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		}
	}

}
