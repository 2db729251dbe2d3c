/*
 * Lays out groups of FileItems as a sectioned list in which each list row holds three grid cells,
 * and each group has a header with a day count, an expand arrow and a select-all checkbox.
 * getCountForSection turns a group's item count into a row count by rounding up after dividing by
 * 3. getItemView maps row r, column i to item index r*3+i and hides cells past the end. Cells load
 * thumbnails through ImageLoader or show fixed artwork by type, toggle each item's checked flag,
 * and open the file by type. The header's select-all sets every item's flag and redraws the list,
 * while single-cell toggles are reported through OnCheckChangedListener.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.BitmapUtils;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.activity.DetailSimilarImageActivity;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.holder.FileGroup;
import com.dalrotor.removal.for_.android.model.holder.FileItem;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The item index math in this class uses a literal 3, so it must stay equal to columnCount for
 * cells and items to line up.
 */
public class FileGridAdapter extends SectionedListAdapter2 {
	
	/** 列数 */
	private int columnCount = 3;
	
	/** 数据源 */
	private List<FileGroup> sections = null;
	
	private Context context = null;
	/** 列表控件 */
	private ListView listView = null;
	/** 子项点击监听 */
	protected PinnedHeaderListView.SubViewClickListener subViewClickListener = null;
	
	/**
	 * @param sections
	 *            数据源
	 */
	public FileGridAdapter(List<FileGroup> sections, Context context, ListView listView) {
		this.sections = sections;
		this.context = context;
		this.listView = listView;
	}
	
	/**
	 * A new holder is built for each cell on every bind and is never stored in a tag, so it only
	 * groups the views found for that bind.
	 */
	class GridItemHolder {
		ImageView thumbnail;
		ImageView typeIcon;
		TextView checkView;
		View content;
	}
	/**
	 * A null bitmap passes through as null, so a failed decode is not rotated.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap,int rotateDegree) {
		if (bitmap!=null) {
			return BitmapUtils.rotateImage(bitmap, rotateDegree);
		}
		return null;
	}
	/**
	 * The run callback builds the bitmap. Type 1 takes a frame from the media file, and type 0
	 * decodes the file scaled to width 140 and applies the item's stored rotation. Any other type
	 * returns the bitmap it was given.
	 */
	private void loadThumbnail(ImageView imageView,final FileItem fileItem){
		try {
			ImageLoader.getInstance().loadImage(fileItem.getFilePath(), R.drawable.fb_default_camera,imageView, new ImageLoader.ImageLoadCallback(){
				@Override
				public void onImageLoader(ImageView view, String url, Bitmap bitmap) {
					view.setImageBitmap(bitmap);
				}

				@Override
				public Bitmap run(String imgUrl, Bitmap bitmap) {
					if (fileItem.getType() == 1) {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try {
						      // If the frame cannot be read, the error is swallowed and the bitmap
						      // passed in is returned unchanged.
						      retriever.setDataSource(imgUrl);  
						      bitmap = retriever.getFrameAtTime();  
						} catch (Exception e) {
						} finally {
							try {
								// Released in finally so the retriever is freed even when
								// setDataSource throws.
								retriever.release();
							} catch (Exception e) {
							}
						}
					}
					else if (fileItem.getType() == 0) {
						bitmap = BitmapUtils.getBitmapByWidth(fileItem.getFilePath(), 140, 0);
						if (fileItem.getRotate()!=0) {
							bitmap = rotateBitmap(bitmap,fileItem.getRotate());
						}
					}
					return bitmap;
				}
				
			});
		} catch (Throwable e) {
			
			// If loadImage itself throws, the default camera picture is shown at once.
			imageView.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.fb_default_camera)).getBitmap());
		}
	}
	@Override
	public View getItemView(int section, final int row, View convertView, ViewGroup parent) {
		// 创建容器
		LinearLayout layout = null;
		// 创建子项View
		if (convertView == null) {
			// Builds a new row as a horizontal LinearLayout with weightSum columnCount, and each
			// child has width 0 and weight 1, so the three cells share the width equally.
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			layout.setWeightSum(columnCount);
			layout.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0));
			
			for(int i = 0; i < columnCount; ++i) {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View child = inflater.inflate(R.layout.item_grid, null);
				
				child.setPadding(ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4));
				// A view inflated with a null parent normally has no layout params, so the first
				// branch usually supplies them. The second branch forces any existing params to
				// the same equal-width shape.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
				if(params == null) {
					params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					child.setLayoutParams(params);
				}
				else if(params.weight != 1 || params.width != 0 || params.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
					params.width = 0;
					params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					params.weight = 1;
					child.setLayoutParams(params);
				}
				layout.addView(child);
			}
		}
		else {
			// 容器是LinearLayout
			layout = (LinearLayout) convertView;
		}
		// Padding is reset on every bind because a reused row may still carry the extra top or
		// bottom padding set below for a group's first or last item.
		layout.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0));
		
		for(int i = 0; i < columnCount; ++i) {
			View itemView = layout.getChildAt(i);
			final GridItemHolder holder = new GridItemHolder();
			holder.thumbnail = (ImageView)itemView.findViewById(R.id.iv_thumbnail);
			holder.checkView = (TextView)itemView.findViewById(R.id.txt_select_flag);
			holder.content = itemView.findViewById(R.id.content);
			holder.typeIcon = (ImageView)itemView.findViewById(R.id.icon);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.checkView.setVisibility(View.VISIBLE);
			// Item index is row*3+i. For example, with 7 items, row 2 covers indices 6, 7 and 8.
			// Cell 0 shows item 6, and cells 1 and 2 are past the end, so they are made INVISIBLE
			// to keep their width and lose their click listener.
			if(sections.get(section).getFileContent().size() <= (row*3+i)) {
				holder.thumbnail.setVisibility(View.INVISIBLE);
				holder.checkView.setVisibility(View.GONE);
				holder.typeIcon.setVisibility(View.GONE);
				itemView.setOnClickListener(null);
				continue;
			}
			// The row holding the group's first item gets 4dp of top padding. If the group has
			// only one item, the check below also matches and replaces it with 0dp top and 4dp
			// bottom.
			if (row*3+i == 0) {
				layout.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0));
			}
			if (row*3+i == sections.get(section).getFileContent().size()-1) {
				layout.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 4));
			}
			final FileItem fileItem = sections.get(section).getFileContent().get(row*3+i);
			final BitmapDrawable defaultDrawable= (BitmapDrawable) context.getResources().getDrawable(R.drawable.fb_default_camera);
			holder.thumbnail.setTag(fileItem.getFilePath());
			// Only types 0 and 1 load a real thumbnail. Type 1 also shows the video overlay icon,
			// while types 2, 3 and 4 show a fixed background with an orange font icon.
			if (fileItem.getType() == 1) {
				holder. typeIcon.setVisibility(View.VISIBLE);
				try {
					loadThumbnail(holder.thumbnail, fileItem);
					holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.videoicon));
					
				} catch (Throwable e) {
					holder.thumbnail.setImageBitmap(defaultDrawable.getBitmap());
				}
			}
			else if (fileItem.getType() == 0) {
				try {
					loadThumbnail(holder.thumbnail, fileItem);
					holder. typeIcon.setVisibility(View.GONE);
				} catch (Throwable e) {
					holder.thumbnail.setImageBitmap(defaultDrawable.getBitmap());
				}
			}
			else if (fileItem.getType() == 2) {
				holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_bg));
				FontIconDrawable drawable = FontIconDrawable.inflate(context, R.xml.audio_icon);
				drawable.setTextColor(context.getResources().getColor(R.color.textfont_orange));
				holder.typeIcon.setImageDrawable(drawable);
				holder. typeIcon.setVisibility(View.VISIBLE);
			}else if (fileItem.getType() == 3) {
				holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.apk_bg));
				FontIconDrawable drawable = FontIconDrawable.inflate(context, R.xml.apk_icon);
				drawable.setTextColor(context.getResources().getColor(R.color.textfont_orange));
				holder.typeIcon.setImageDrawable(drawable);
				holder. typeIcon.setVisibility(View.VISIBLE);
			}else if (fileItem.getType() == 4) {
				holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.other_bg));
				FontIconDrawable drawable = FontIconDrawable.inflate(context, R.xml.recycle_icon);
				drawable.setTextColor(context.getResources().getColor(R.color.textfont_orange));
				holder.typeIcon.setImageDrawable(drawable);
				holder. typeIcon.setVisibility(View.VISIBLE);
			}
			if (fileItem.isChecked()) {
				holder.checkView.setBackgroundResource(R.drawable.ico_checkbox_selected);
			}else {
				holder.checkView.setBackgroundResource(R.drawable.ico_checkbox_default);
			}
			// The shared click listener reads the item from this tag, so the view can be reused
			// without capturing a stale item.
			holder.checkView.setTag(new Object[]{fileItem,section});
			holder.checkView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object[] view = (Object[]) v.getTag();
					int sectionNumber = (Integer) view[1];
					FileItem item = (FileItem) view[0];
					// findViewById matches the view itself when its id is equal, so txt is the
					// clicked check view.
					View txt= v.findViewById(R.id.txt_select_flag);
					// Only this item's flag flips. The group's checked state is not recalculated
					// here, and the listener is told so its owner can react.
					item.setChecked(!item.isChecked());
					if (item.isChecked()) {
						txt.setBackgroundResource(R.drawable.ico_checkbox_selected);
					}else {
						txt.setBackgroundResource(R.drawable.ico_checkbox_default);
					}
					if (checkChangedListener!=null) {
						checkChangedListener.checkChanged();
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (fileItem.getType() == 1) {
						Intent intent = new Intent("android.intent.action.VIEW");
		                intent.addCategory("android.intent.category.DEFAULT");
		                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                Uri uri = Uri.fromFile(new File(fileItem.getFilePath()));
		                intent.setDataAndType(uri, "video/*");
		                try {
	                        context.startActivity(intent);
	                    } catch (Exception e) {
	                    	ToastUtils.showToast((Activity) context, context.getString(R.string.open_file_failed));
	                    }
					}
					else if (fileItem.getType() == 0) {
						// Opens the image in DetailSimilarImageActivity as a one-element list with
						// the path marked unchecked and the title hidden.
						Intent intent = new Intent(context,DetailSimilarImageActivity.class);
						List<CheckedPath> data = new ArrayList<CheckedPath>();
						data.add(new CheckedPath(fileItem.getFilePath(),false));
						intent.putExtra("image_data", (Serializable)data);
						intent.putExtra("isShowTitle", false);
						try{
							context.startActivity(intent);
						}catch(Exception exp){
							ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.open_file_failed));
						}
					}else if ((fileItem.getType() == 2)||(fileItem.getType() == 3)) {
						Intent intent = new Intent("android.intent.action.VIEW");
		                intent.addCategory("android.intent.category.DEFAULT");
		                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                Uri uri = Uri.fromFile(new File(fileItem.getFilePath()));
		                intent.setDataAndType(uri, "audio/*");
		                try {
	                        context.startActivity(intent);
	                    } catch (Exception e) {
	                    	ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.open_file_failed));
	                    }
					}else if (fileItem.getType() == 4) {
						Intent intent = new Intent("android.intent.action.VIEW");
		                intent.addCategory("android.intent.category.DEFAULT");
		                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                Uri uri = Uri.fromFile(new File(fileItem.getFilePath()));
		                // The MIME type is chosen from the lower-cased extension. For example,
		                // "Report.PDF" becomes "report.pdf" and maps to application/pdf. ".doc"
		                // does not match names ending in ".docx", and any extension not listed
		                // falls through to text/plain.
		                if (fileItem.getFilePath().toLowerCase().endsWith(".doc")) {
                			intent.setDataAndType(uri, "application/msword");
                		}else if (fileItem.getFilePath().toLowerCase().endsWith(".docx")) {
                			intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".xls")) {
                			intent.setDataAndType(uri, "application/vnd.ms-excel");
                		}else if (fileItem.getFilePath().toLowerCase().endsWith(".xlsx")) {
                			intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".ppt")) {
                			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".chm")) {
                			intent.setDataAndType(uri, "application/x-chm");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".pdf")) {
                			intent.setDataAndType(uri, "application/pdf");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".rtf")) {
                			intent.setDataAndType(uri, "application/rtf");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".pptx")) {
                			intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".epub")) {
                			intent.setDataAndType(uri, "application/epub+zip");
                		}
                		else if (fileItem.getFilePath().toLowerCase().endsWith(".csv")) {
                			intent.setDataAndType(uri, "text/csv");
                		}else {
                			intent.setDataAndType(uri, "text/plain");
                		}
		                try {
	                        context.startActivity(intent);
	                    } catch (Exception e) {
	                    	ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.open_file_failed));
	                    }
					}
				}
			});
		}
		
		return layout;
	}

	@Override
	public int getCountForSection(int section) {
		int count = sections.get(section).getFileContent().size();
		// Rounds up to whole rows. For example, 7 items give 7/3 = 2 plus 1 for the remainder, so
		// 3 rows, and 6 items give 2 rows.
		return count%3>0?(count/3)+1:(count/3);
	}

	@Override
	public Object getItem(int section, int row) {
		// A row of -1 returns the group itself. Otherwise row is used directly as an item index,
		// not as a grid row from getItemView.
		if(row == -1)
			return sections.get(section);
		else 
			return sections.get(section).getFileContent().get(row);
	}

	@Override
	public long getItemId(int section, int row) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public int getClickSubViewResId() {
		return 2131558728;
	}

	@Override
	public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
		return subViewClickListener;
	}

	@Override
	public void setOnSubViewClickListener(PinnedHeaderListView.SubViewClickListener onClickListener) {
		subViewClickListener = onClickListener;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		FileGroup group = sections.get(section);
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_header, null);
		}
		final TextView titleView = (TextView)convertView.findViewById(R.id.txt_title);
		// Computes a day offset from the group's stored date. curDate is today at 00:00:00, both
		// times are turned into whole seconds, and the difference is divided by 86400 with
		// truncation toward zero, then 7 is added.
		Calendar checkDate = group.getStoreDate();
		Calendar curDate = Calendar.getInstance(); // 当前日历对象 
		curDate.set(Calendar.HOUR_OF_DAY, 0);
		curDate.set(Calendar.MINUTE, 0);
		curDate.set(Calendar.SECOND, 0);
		long valueTime  = checkDate.getTime().getTime();
		int checkValue = (int) (valueTime/1000) ;  
		long curTime2 = curDate.getTime().getTime();  
		
		int curValue = (int) (curTime2/1000) ;
		// For example, a stored date two days before today's midnight gives -172800 s, which is -2
		// days, so space is 5. A date ten hours after today's midnight gives 0 days, so space is
		// 7.
		int space =((checkValue-curValue)/3600/24) + 7;
		
		// Values below 4 use the month_title color, and all others use recycle_title_tip.
		if (space<4) {
			titleView.setTextColor(context.getResources().getColor(R.color.month_title));
		}else {
			titleView.setTextColor(context.getResources().getColor(R.color.recycle_title_tip));
		}
		
		titleView.setText(Html.fromHtml(context.getResources().getString(R.string.recycle_loop_title,space )));
		
		ImageView arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
		if(group.isExpanded()) {
			arrow.setImageDrawable(FontIconDrawable.inflate(context, R.xml.minus_icon));
		}
		else {
			arrow.setImageDrawable(FontIconDrawable.inflate(context, R.xml.add_icon));
		}
		
		final TextView checkView = (TextView)convertView.findViewById(R.id.txt_select_all);
		// Tri-state checkbox: 2 means all checked, 0 means none, and any other value shows the
		// partial icon.
		if (group.getChecked()==2) {
			checkView.setBackgroundResource(R.drawable.ico_checkbox_selected);
		}else if(group.getChecked() == 0) {
			checkView.setBackgroundResource(R.drawable.ico_checkbox_all);
		}else {
			checkView.setBackgroundResource(R.drawable.ico_checkbox_middle);
		}
			
		checkView.setTag(new Object[]{group,section});
		checkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object[] view = (Object[]) v.getTag();
				int section = (Integer) view[1];
				FileGroup group = (FileGroup) view[0];
				// Any state other than 2, including partial, becomes 2, and 2 becomes 0.
				if (group.getChecked()!=2) {
					group.setChecked(2);
				}else {
					group.setChecked(0);
				}
				if (group.getChecked()==2) {
					checkView.setBackgroundResource(R.drawable.ico_checkbox_selected);
				}else if(group.getChecked() == 0) {
					checkView.setBackgroundResource(R.drawable.ico_checkbox_all);
				}
				
				// Applies the new state to every item from getList. notifyDataSetChanged then
				// redraws the cells, and checkChangedListener is not called on this path.
				List<FileItem> list = group.getList();
				if (group.getChecked()==2) {
					
					for (FileItem fileItem : list) {
						fileItem.setChecked(true);
					}
				}else if(group.getChecked() == 0) {
					for (FileItem fileItem : list) {
						fileItem.setChecked(false);
					}
				}
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	public static interface OnCheckChangedListener{
		public void checkChanged();
	}
	/**
	 * Called after each single-cell toggle. If it is null, nothing is notified.
	 */
	private OnCheckChangedListener checkChangedListener  = null;
	public void setListener(OnCheckChangedListener listener){
		this.checkChangedListener = listener;
	}
}
