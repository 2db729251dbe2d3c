/*
 * A guide overlay that points at the memory boost entry. Tapping any registered view except the
 * close button logs a click event, opens TaskActivity and closes the dialog. Back and the close
 * button both go through onBackPressed, which notifies BackPressListener before dismissing. show()
 * logs a display event each time it is called.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.view.BubbleRelativeLayout;

public class GuideDialog2 extends Dialog implements View.OnClickListener{

	public interface BackPressListener{

		public void onBackPressed();
	}
	private Context context;
	private BackPressListener listener;
	public GuideDialog2(Context context) {
		super(context, R.style.TransparentDialogTheme);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_guide);
        initViews();
	}

	public void setListener(BackPressListener listener) {
		this.listener = listener;
	}

    private void initViews(){
        findViewById(R.id.btn_details).setOnClickListener(this);
        findViewById(R.id.image_cost).setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_tips)).setText(Html.fromHtml(context.getResources().getString(R.string.boost_tips)));

        BubbleRelativeLayout bubbleRelativeLayout = (BubbleRelativeLayout)findViewById(R.id.btn_main);
        // The bubble's pointer sits on the bottom edge at 88dp, converted to pixels for the screen
        // density.
        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleDirection.BOTTOM, ViewUtils.dpToPx(context, 88));
        bubbleRelativeLayout.setOnClickListener(this);

    }
	@Override
	public void onBackPressed() {
		if(listener != null){
			listener.onBackPressed();
		}
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Although default is written first, Java matches the case labels by value. close_button
		// takes its own branch, and the details button, cost image and bubble all land here.
		default:
			EventLogger2.mainPageNewGuide("首页新手引导点击", "Memory Boost");

			Intent intent =  new Intent(getContext() , TaskActivity.class);
            context.startActivity(intent);
            dismiss();
			break;
		case R.id.close_button:
			// Reusing onBackPressed means the listener hears about a close-button tap the same way
			// it hears about the back key.
			onBackPressed();
			break;
		}
	}
	@Override
	public void show() {
		// The event is logged on every show call, so showing the same instance again logs again.
		super.show();
		EventLogger2.mainPageNewGuide("首页新手引导展示", "Memory Boost");
	}
}
