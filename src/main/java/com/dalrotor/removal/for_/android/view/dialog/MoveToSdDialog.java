/*
 * Summarizes a batch move of apps to the SD card, showing the app count, total size and an
 * estimated duration. On OK it passes the whole list to App2SdListener. onCreate calls initViews,
 * which derives all three figures from the models list stored by the constructor.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;

public class MoveToSdDialog extends Dialog implements View.OnClickListener {
	public MoveToSdDialog(Context context, List<AppInfo2> models) {
		super(context, R.style.CommonDialogTheme);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		this.models = models;
		this.context = context;
	}

	private Context context;
	private App2SdListener listener;
	private List<AppInfo2> models;
	/**
	 * Dividing by 2000 twice equals dividing by 4,000,000 with truncation. For example, 10,000,000
	 * gives 2 seconds. Anything under 4,000,000, including an empty list's 0, gives 0, which is
	 * raised to a minimum of 1.
	 */
	private int estimateSeconds(long size) {
		int seconds = (int) (size/2000/2000);
		if(seconds<=0){
			return 1;
		}
		return seconds;
	}
	private void initViews() {
		((TextView)findViewById(R.id.txt_totalcount)).setText(String.valueOf(appCount()));
		TextView txtDisksize=((TextView)findViewById(R.id.txt_totalsize));
		long size=totalSize();
		txtDisksize.setText(SizeFormatter.valueToDiskSize(size));
		((TextView)findViewById(R.id.txt_totaltime)).setText(estimateSeconds(size)+"s");
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}
	/**
	 * Sums getSize over every model; an empty list gives 0.
	 */
	private long totalSize(){
		long total=0;
		for(AppInfo2 m: models){
			total+=m.getSize();
		}
		return total;
	}
	private int appCount(){
		return models.size();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (listener != null) {
				// The listener receives the same list instance that the caller supplied to the
				// constructor.
				listener.onApp2SD(models);
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_stopontask);
		initViews();
	}

	public void setListener(App2SdListener listener) {
		this.listener = listener;
	}
	public interface App2SdListener {

		public void onApp2SD(List<AppInfo2> models);
	}
}
