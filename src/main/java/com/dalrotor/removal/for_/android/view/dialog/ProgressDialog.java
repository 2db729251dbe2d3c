/*
 * Shows a cleaning progress label that updates from ProgressInfo events posted on EventBus. The
 * themeId argument is stored as mode and is not used as a theme: 1 selects the deep-cleaning
 * label, 2 the cleaning label, and any other value leaves the layout's text as it is. The dialog
 * registers in the constructor and again in onStart if needed, and unregisters in onStop. Updates
 * therefore arrive from construction until the dialog stops, and again after each restart.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.event.ProgressInfo;

import de.greenrobot.event.EventBus;

public class ProgressDialog extends Dialog{
	
	public ProgressDialog(Context context, int themeId) {
        super(context, R.style.CommonDialogTheme);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mode = themeId;
        // The isRegistered guard avoids registering the same subscriber twice on the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        
        TextView tv = (TextView) findViewById(R.id.txt_dw_progress);
        switch (mode) {
        case 1:
        	tv.setText(R.string.deep_cleaning);
            break;
        case 2:
        	tv.setText(R.string.cleaning);
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread because of the method name, so the view can be
     * updated directly. In mode 1, an event with current 3 and total 10 shows the deep-cleaning
     * text followed by " 3/10".
     */
    public void onEventMainThread(ProgressInfo info) {
    	TextView tv = (TextView) findViewById(R.id.txt_dw_progress);

        switch (mode) {
        case 1:
        	tv.setText(getContext().getString(R.string.deep_cleaning) + " " + info.getCurrent() + "/" + info.getTotal());
            break;
        case 2:
        	tv.setText(getContext().getString(R.string.cleaning) + " " + info.getCurrent() + "/" + info.getTotal());
            break;
        }
    }
}
