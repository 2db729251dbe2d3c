/*
 * Pages through CheckedPath images full screen. instantiateItem inflates a PhotoView page, decodes
 * the image at screen width, rotates it by its EXIF orientation and, if the decode gives nothing,
 * falls back to loading through AQuery. A tap on the photo posts a MessageBean on the default
 * EventBus. The page view itself is the key object, so destroyItem removes it and isViewFromObject
 * compares by identity.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.util.BitmapUtils;
import com.fentedex.util.DensityUtil;
import com.mopub.mobileads.base.R;
import com.androidquery.AQuery;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.event.MessageBean;
import com.dalrotor.removal.for_.android.view.photoview.PhotoView;
import com.dalrotor.removal.for_.android.view.photoview.PhotoViewAttacher;

import java.util.List;

import de.greenrobot.event.EventBus;

public class PhotoPagerAdapter extends PagerAdapter {
	
	private Context context;
	
	private List<CheckedPath> items;

	public PhotoPagerAdapter( Context context, List<CheckedPath> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view = View.inflate(context, R.layout.adapter_full_portrait, null);
		AQuery aq = new AQuery(view);
		PhotoView iv = (PhotoView) view.findViewById(R.id.iv_photo);
        final String url = items.get(position).getPath();
        try {
        	// Decodes at screen width first. If that returns null, the path is handed to AQuery
        	// with the default picture as placeholder.
        	Bitmap bitmap= BitmapUtils.getBitmapByWidth(url,DensityUtil.getScreenWidth(context), 0);
			// Placeholder bitmap passed to AQuery below as the preset used while the path loads.
			Bitmap bitmap2 = aq.getCachedImage(R.drawable.fb_default_picture);
			if (url != null) {
            	if (bitmap!=null){
            	    try {             
            	    	// Only 90, 180 and 270 rotations are applied. The default 0, other
            	    	// orientation values and any EXIF read error leave the bitmap as decoded.
            	    	ExifInterface exif = new ExifInterface(url);
            	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            	        switch(orientation) {
            	            case ExifInterface.ORIENTATION_ROTATE_90:
            	            	bitmap = BitmapUtils.rotateImage(bitmap, 90);
            	                break;
            	            case ExifInterface.ORIENTATION_ROTATE_180:
            	            	bitmap = BitmapUtils.rotateImage(bitmap, 180);
            	                break;
            	            case ExifInterface.ORIENTATION_ROTATE_270:
            	            	bitmap = BitmapUtils.rotateImage(bitmap, 270);
            	                break;
            	        }
            	    } catch(Exception e) {}
            		aq.id(iv).image(bitmap);
            	}else{
            		// Memory caching is off and file caching is on for this load.
            		aq.id(iv).image(url, false, true, 399, 0, bitmap2, 0);
            	}
			}
		} catch (Exception e) {
			// If anything above throws, the path is handed straight to the PhotoView as a Uri.
			if (url != null) {
                  iv.setImageURI(Uri.parse(url));
            }
		}
		iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Posts a new MessageBean on every tap, so handling is left to whatever subscribes
				// to that event.
				EventBus.getDefault().post(new MessageBean());
			}
		});
		// The page must be added to the container before it is returned, as PagerAdapter requires.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so identity is enough.
		return view == object;
	}

	
	
}
