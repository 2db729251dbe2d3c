/*
 * Asks the user to confirm deleting a list of photos, showing their count, total size and up to
 * four thumbnails. A toggle stored in the shared "dialogStatus" preference, which defaults to
 * true, sets the status icon and the OK button's colour. The toggle's value at the moment OK is
 * tapped is passed to DeletePicListener along with the photo list. onCreate loads the preference
 * from the hosting Activity's application before binding, and onClick relies on it having been
 * loaded. Changes are committed immediately, so the toggle carries over to later dialogs.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.BitmapUtils;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.model.bean.PhotoItem;

import java.util.List;

public class PicCleanDialog extends Dialog implements View.OnClickListener{

    public interface DeletePicListener{
        public  void onDeletePic(List<PhotoItem> pics,boolean deleteable);
    }
	/**
	 * Passed to the listener as is; when it is null or empty, no count, size or thumbnails are
	 * filled in.
	 */
	private List<PhotoItem> pics;
	private Context context;
	private DeletePicListener listener;
	/**
	 * Set in onCreate and read in onClick, so clicks are handled only after onCreate has run.
	 */
	private SharedPreferences preferences;
    private TextView statusView;
    ButtonFillet cleanButton;
	public PicCleanDialog(Context context,List<PhotoItem> pics) {
		super(context,2131492885);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.pics = pics;
		this.context = context;
	}
	
	private void bindPics(){
		AQuery vq = new AQuery(context);
		// A null or empty list skips all binding but still wires the cancel toggle below.
		if(pics!=null && pics.size()>0){
			LinearLayout picLayout = (LinearLayout)findViewById(R.id.llay_pic);
		    // Sizes are summed into an int before formatting; for example, 1,500,000 and 2,500,000
		    // bytes give 4,000,000.
		    int totalSize =0;
		    for(PhotoItem picItem:pics){ 
		    	totalSize += picItem.getSize(); 	
		    }
			
			TextView tvCount = (TextView)findViewById(R.id.tv_count);
			// The formatted string is parsed as HTML so markup in the resource renders as styled
			// text.
			tvCount.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.pic_count), pics.size())));
			TextView tvTotalSize = (TextView)findViewById(R.id.tv_total_size);
			tvTotalSize.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.pic_total_size),SizeFormatter.valueToDiskSize(totalSize))));
			
			int checkCount = 0;
			for(int i=0;i<pics.size();i++){
				checkCount++;
				// Thumbnails fill the layout's children by index, so llay_pic needs an ImageView
				// child for each picture shown.
				ImageView iv = (ImageView)picLayout.getChildAt(i);
				Bitmap bitmap = pics.get(i).getBitmap();
				String path = pics.get(i).getFilePath();
                if(bitmap!=null) {
                    try {
                        // The EXIF orientation tag selects a 90, 180 or 270 degree rotation; any
                        // other value, or an exception while reading the file, leaves the bitmap
                        // as it is.
                        ExifInterface exif = new ExifInterface(path);
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, 0);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = BitmapUtils.rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = BitmapUtils.rotateImage(bitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = BitmapUtils.rotateImage(bitmap, 270);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {

                    }
                    vq.id(iv).image(bitmap);
                }else{

                    // With no bitmap in memory, AQuery loads the file at the given path with a 48
                    // dp target width and shows the cached gray bitmap while it loads.
                    Bitmap defBmp = vq.getCachedImage(R.drawable.bg_plp_default_gray);
                    vq.id(iv).image(path,false,true, ViewUtils.dpToPx(context, 48), 0, defBmp,0);
                }
                // Only the first four pictures are shown
                if(checkCount == 4)
                    break;
			}
		}
        findViewById(R.id.cancel).setOnClickListener(this);
	}

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.fillet_ok:
                if(listener!=null){
                    // Passes the toggle's current stored value, so the listener learns whether the
                    // box was on when OK was tapped.
                    if(preferences.getBoolean("dialogStatus", true)) {
                       listener.onDeletePic(pics,true);
                    }else {
                       listener.onDeletePic(pics,false);
                    }
                }
                dismiss();
                break;
            case R.id.titlebar_back_img:
                dismiss();
                break;
            case R.id.cancel:
                // Flips the stored value and updates the UI to match: turning it off shows the
                // unselected drawable and a red button, and turning it on shows the checked
                // drawable and the colour stored under "color", which defaults to 0.
                if (preferences.getBoolean("dialogStatus", true)) {
                    statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_defaultlauncher_selected));
                    // commit writes synchronously, so the new value is stored before the next
                    // click reads it.
                    preferences.edit().putBoolean("dialogStatus", false).commit();
                    cleanButton.setBackgroundColor(0xffff0000);
                }else{
                    statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_status_checked));
                    preferences.edit().putBoolean("dialogStatus", true).commit();
                    cleanButton.setBackgroundColor((Integer) InstallPrefsCache.get(ApplicationEx.getInstance(), "color",new Integer(0)));
                }
                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_speed_layout);
        this.statusView = (TextView)findViewById(R.id.dialog_status);
        this.cleanButton = (ButtonFillet)findViewById(R.id.fillet_ok);
        // Requires the context passed in to be an Activity whose application is ApplicationEx,
        // because the preference is taken from there.
        this.preferences = ((ApplicationEx)((Activity)context).getApplication()).getGlobalSettingPreference() ;
        findViewById(R.id.titlebar_back_img).setOnClickListener(this);
        findViewById(R.id.fillet_ok).setOnClickListener(this);
        // The default of true means a first-time user sees the checked state and the stored
        // colour.
        if(preferences.getBoolean("dialogStatus", true)) {
            statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_status_checked));
            cleanButton.setBackgroundColor((Integer) InstallPrefsCache.getByTransfer(ApplicationEx.getInstance(), "color",new Integer(0)));
        }else {
            statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_defaultlauncher_selected));
            cleanButton.setBackgroundColor(0xffff0000);
        }
   		// Runs after setContentView so every view that bindPics looks up already exists.
   		bindPics();
	}
    public void setListener(DeletePicListener listener){
        this.listener = listener;
    }
	
}
