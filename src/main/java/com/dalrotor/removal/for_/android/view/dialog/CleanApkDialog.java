/*
 * Shows an APK entry's name, size and path and reports the user's choice through CleanApkListener.
 * OK asks to clean the entry, the ignore row asks to ignore its path, and the back icon only
 * closes the dialog. The group and child indices from the constructor are passed back unchanged,
 * and each button closes the dialog whether or not a listener is set.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.view.CustomTextView;

public class CleanApkDialog extends Dialog implements View.OnClickListener{

    public interface CleanApkListener {
		public void onCleanApk(
				ContentNode<ClearItem> item, int groupPosition,
				int childPosition);
        public void onCleanIgonerApkPath(
                ContentNode<ClearItem> item,int groupPositionr,
                int childPosition);

	}

    private Context context;
	/**
	 * Node whose content supplies the name, size and path shown in onCreate.
	 */
	private ContentNode<ClearItem> item;
	CleanApkListener listener;
	/**
	 * groupIndex and childIndex locate the item for the caller and are only passed back in
	 * listener calls.
	 */
	private int groupIndex;
	private int childIndex;

	public CleanApkDialog(Context context, ContentNode<ClearItem> item, int groupIndex, int childIndex) {
		super(context, 2131492885);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.item = item;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
        this.context = context;
	}

    @Override
    public void onClick(View view) {
        // Clicks on any other view id fall through and leave the dialog open.
        switch (view.getId()){
            case R.id.fillet_ok:
                if(listener != null){
                    listener.onCleanApk(item,groupIndex,childIndex);
                }
                dismiss();
                break;
            case R.id.titlebar_back_img:
                dismiss();
                break;
            case R.id.tv_igoner_path:
                if(listener != null){
                    listener.onCleanIgonerApkPath(item,groupIndex,childIndex);
                }
                dismiss();
                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_memory_layout);
        ClearItem clearItem = item.getContent();
        CustomTextView appName = (CustomTextView)findViewById(R.id.tv_app_name);
        appName.setText(clearItem.name);
        CustomTextView size = (CustomTextView)findViewById(R.id.tv_size);
        // The raw size is formatted as a disk size before it is inserted into the size string.
        size.setText(getContext().getString(R.string.app_memory_size, SizeFormatter.valueToDiskSize(clearItem.size)));
        CustomTextView apkPath = (CustomTextView)findViewById(R.id.tv_app_detail);
        apkPath.setText(getContext().getString(R.string.menu_apk_path,clearItem.path));
        CustomTextView igoner = (CustomTextView)findViewById(R.id.tv_igoner_path);
        igoner.setText(R.string.menu_igoner_path);
        // A failed font-icon inflation is swallowed, leaving the ignore icon with its layout
        // background while the rest of the dialog still works.
        try {
            ((ImageView)findViewById(R.id.iv_igoner)).setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon));
        }catch (Exception e){
        }
        findViewById(R.id.titlebar_back_img).setOnClickListener(this);
        findViewById(R.id.fillet_ok).setOnClickListener(this);
        igoner.setOnClickListener(this);
	}

    /**
     * With no listener set, OK and ignore still close the dialog but report nothing.
     */
    public void setListener(CleanApkListener listener){
		this.listener = listener;
	}
	
}
