/*
 * Shows photo groups as ListView rows, each holding a grid of that group's photos. The outer
 * adapter binds one row per group and gives the row's grid a PhotoAdapter, which makes a thumbnail
 * for each photo and shows its checked and best-picture flags. The PhotoItem objects are shared
 * state. Tapping a cell flips its checked flag in place and posts an event. Tapping an image
 * starts DetailSimilarImageActivity with the group's paths, checked flags, title and the tapped
 * index.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.BitmapUtils;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.DetailSimilarImageActivity;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.bean.PhotoGroup;
import com.dalrotor.removal.for_.android.model.bean.PhotoItem;
import com.dalrotor.removal.for_.android.model.event.UnusedModelK;
import com.dalrotor.removal.for_.android.view.MyGridView;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimilarImageAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the caller makes appear after
	 * notifyDataSetChanged; a null list gives zero rows.
	 */
	private List<PhotoGroup> items;
	private ListView listView;
	
	
	public SimilarImageAdapter(Context context, List<PhotoGroup> groups, ListView listView) {

		this.context = context;
		this.items = groups;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public PhotoGroup getItem(int position) {
		// A position past the end yields null, and getView then returns the row without binding
		// it.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoGroup group = getItem(position);

		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = inflater.inflate(R.layout.details_similar_photoes, null);
			holder.grid = (MyGridView) convertView.findViewById(R.id.grid_lay);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder in the tag, so the grid lookup runs only once per
			// inflated row.
			holder = (GridHolder)convertView.getTag();
		}
		
		if (group != null) {
			// If getTimeName throws, the title stays empty and is passed on that way.
			String title = "";
			try {
				title = group.getTimeName();
			} catch (Exception ex) {
			}
			if (holder.grid != null) {				
				// The grid's tag holds the photo list object it last showed, compared by identity.
				// The same list only needs a refresh, but a row recycled from group 0 to group 3
				// gets a new PhotoAdapter built with position 3.
				if (holder.grid.getTag() == group.getSamePics()) {
					PhotoAdapter adapter = (PhotoAdapter)holder.grid.getAdapter();
					adapter.notifyDataSetChanged();
					
				} else {
					PhotoAdapter adapter = new PhotoAdapter(context, group.getSamePics(), position,title);
					holder.grid.setTag(group.getSamePics());
					holder.grid.setAdapter(adapter);
				}
			}
		}
		return convertView;
	}
	
	public static class GridHolder {
		private MyGridView grid;
	}

	public static class PhotoAdapter extends BaseAdapter{

		Context context;
		List<PhotoItem> photos;
		/**
		 * Holds the group's row index. getView's own position parameter shadows it, so the code
		 * there works with the photo index instead.
		 */
		int position = 0;
		String title;
		public PhotoAdapter(Context context, List<PhotoItem> photos, int position,String title) {
			this.context = context;
			this.photos = photos;
			this.position = position;
			this.title = title;
		}

		@Override
		public int getCount() {
			return photos != null ? photos.size() : 0;
		}

		@Override
		public PhotoItem getItem(int position) {
			return position < photos.size() ? photos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final PhotoItem photo = getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater)context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
								R.layout.cleanmaster_similar_photo_grid_item, null);
				holder.check = (TextView) convertView.findViewById(R.id.gridcell_select);
				holder.image = (ImageView)convertView.findViewById(R.id.gridcell_image);
				holder.container = (RelativeLayout)convertView.findViewById(R.id.gridcell_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			AQuery aq = new AQuery(convertView);
			if (photo != null) {
				final String path = photo.getFilePath();
				try {
					// The placeholder is loaded up front and used both while loading is deferred
					// and as AQuery's preset image.
					Bitmap preset = aq.getCachedImage(R.drawable.similar_photo_preview);
					if (path != null) {
						// When AQuery reports that loading should wait for this position, such as
						// during fast scrolling, only the placeholder is set.
						if (aq.shouldDelay(position, convertView, parent, path)) {
							aq.id(holder.image).image(preset);
						} else {
							// A bitmap the PhotoItem already holds is shown directly, rotated by
							// its EXIF orientation; any other orientation value, such as normal or
							// mirrored, leaves it unrotated.
							Bitmap bmp = photo.getBitmap();
							if (bmp != null) {
								try {
									// If a rotation throws, bmp keeps the unrotated bitmap because
									// the assignment never runs.
									switch(photo.getOrientation()) {
									case ExifInterface.ORIENTATION_ROTATE_90: {
										bmp = BitmapUtils.rotateImage(bmp, 90f);
										break;
									}
									case ExifInterface.ORIENTATION_ROTATE_180: {
										bmp = BitmapUtils.rotateImage(bmp, 180f);
										break;
									}
									case ExifInterface.ORIENTATION_ROTATE_270: {
										bmp = BitmapUtils.rotateImage(bmp, 270f);
										break;
									}
									}
								} catch (Exception ex) {
									
								}
								aq.id(holder.image).image(bmp);
								
							} else {
								// Otherwise AQuery loads the file from its path with memory and
								// file caching, a target width of 64 dp converted to pixels, and
								// the placeholder as preset.
								aq.id(holder.image).image(path, true, true, ViewUtils.dpToPx(context, 64), 0, preset, 0);
							}

						}

					}
				} catch (Throwable t) {
					// Catching Throwable means a failed decode, even an OutOfMemoryError, is only
					// logged, and the cell still gets its listeners and checkbox state below.
					t.printStackTrace();
					
				}
				final ImageView imageView = holder.image;
				// Each bind of a recycled cell rewrites both the tag and the listener, so a tap
				// acts on the photo index from the latest bind.
				holder.container.setTag(position);
				holder.container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index = (Integer)v.getTag();
						PhotoItem item = getItem(index);
						// Toggles the model flag and repaints only the checkbox background, then
						// posts UnusedModelK on the default EventBus so subscribers learn that the
						// selection changed.
						if (item.isChecked()) {
							item.setChecked(false);
							v.findViewById(R.id.gridcell_select).setBackgroundResource(R.drawable.showapp_list_checkbox);
						} else {
							item.setChecked(true);
							v.findViewById(R.id.gridcell_select).setBackgroundResource(R.drawable.showapp_list_checkbox_checked);
						}
						EventBus.getDefault().post(new UnusedModelK());
					}
					
				});;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File f = new File(path);
						// Opens the detail screen only when the path names an existing regular
						// file.
						if (f != null && f.isFile()) {
							Intent intent = new Intent(parent.getContext(), DetailSimilarImageActivity.class);
							// Sends a path and checked-flag pair for every photo in this group, in
							// grid order.
							List<CheckedPath> list = new ArrayList<CheckedPath>();
							for (PhotoItem item : photos) {
								CheckedPath cp = new CheckedPath(item.getFilePath(), item.isChecked());
								list.add(cp);
							}
							intent.putExtra("image_title_time", title);
							intent.putExtra("image_data", (Serializable)list);
							// This is the tapped cell's index within the group, taken from
							// getView's parameter, not the group's row field.
							intent.putExtra("image_position", position);
							intent.putExtra("action", "com.powerclean.fentedex.similar.picture");
							SharedPreferences proPrefs = context.getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE);
							// The language falls back to DEFAULT when the preference is absent.
							String lang = proPrefs.getString("lion_language", "DEFAULT");
							intent.putExtra("image_language", lang);
							parent.getContext().startActivity(intent);
						}
					}
				});
				// The checkbox and the best-picture marker are set on every bind, because a
				// recycled cell would otherwise keep the previous photo's state.
				if(photo.isChecked()){
					holder.check.setBackgroundResource(R.drawable.showapp_list_checkbox_checked);
				}else{
					holder.check.setBackgroundResource(R.drawable.showapp_list_checkbox);
				}
				if (photo.isBestPicture()) {
					AQuery selectView = aq.id(R.id.gridcell_selected);
					selectView.visible();
				} else {
					AQuery selectView = aq.id(R.id.gridcell_selected);
					selectView.visibility(View.GONE);
				}
			}
			return convertView;
		}

		public static class ViewHolder {
			private RelativeLayout container;
			private ImageView image;
			private TextView check;
		}
	}
}
