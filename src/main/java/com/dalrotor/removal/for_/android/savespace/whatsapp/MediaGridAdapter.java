/*
 * Binds scanned media sections to a pinned-header list in which each row holds columnCount
 * thumbnail cells and each section has a header with its own checkbox. getCountForSection and
 * getItemView turn a section's display items into rows, using the index row*columnCount+column.
 * Clicks on a cell's checkbox or a header's checkbox keep the item checked flags and the section
 * checkState in step, then redraw the list and tell the SelectionListener. The selection queries
 * read each section's items list rather than its display items, and getSelectedModels also removes
 * selected items and emptied sections from the list held here.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.DetailSimilarImageActivity;
import com.dalrotor.removal.for_.android.model.adapter.SectionedListAdapter2;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItemModel;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows each section's display items as rows of columnCount cells. A section header's checkState is 0
 * for none checked, 1 for mixed and 2 for all checked.
 */
public class MediaGridAdapter extends SectionedListAdapter2{

    /**
     * Cells per row; used both for the row count and as the weight sum of each row layout.
     */
    private int columnCount = 3;
    
    /**
     * Held by reference from the constructor, so getSelectedModels edits the caller's list.
     */
    private List<MediaItemModel> sections = null;
    
    private Context context = null;
    
    /**
     * Told after every checkbox change made by a cell or header click; may be null.
     */
    private SelectionListener listener = null;
    
    private ListView listView = null;

    public MediaGridAdapter(Context context, ArrayList<MediaItemModel> sections, ListView listView) {
        super();
        this.sections = sections;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getClickSubViewResId() {
        // Id of the header view that getSectionHeaderView gives its click listener.
        return R.id.click_sub_view;
    }

    @Override
    public int getCountForSection(int section) {
        // Rounds up: 7 display items in 3 columns give 2 full rows plus one row for the leftover
        // item, so 3; 0 items give 0 rows.
        int size = sections.get(section).getDisplayItems().size();
        if(size%columnCount>0){
            return size/columnCount+1;
        }else
        return size/columnCount;
    }

    @Override
    public Object getItem(int section, int row) {
        // Row -1 stands for the section itself, which the header and the click handlers use to
        // reach the MediaItemModel.
        if (row == -1) {
            return sections.get(section);
        } else {
            return sections.get(section).getDisplayItems().get(row);
        }
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getItemView(final int section, final int row, View convertView, ViewGroup parent) {
        final View groupConteneView;
        // A row is built only when there is no view to reuse; a reused convertView is cast to
        // LinearLayout and read for columnCount children below, so it must be a row built in this
        // branch.
        if (convertView == null) {
            LinearLayout groupView = new LinearLayout(context);
            groupView.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            groupView.setLayoutParams(layoutParam);
            groupView.setWeightSum(columnCount);
            groupView.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0));

            for (int i=0; i<columnCount; i++) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View imageView = inflater.inflate(R.layout.media_item, null);
                imageView.setPadding(ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                if (params == null) {
                    // Width 0 with weight 1, against a weight sum of columnCount, splits the row
                    // into equal cells.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                } else {
                    // check weight
                    boolean recheck = (!(params.weight == 1 && params.width == 0 && params.height == LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The inflated layout may bring its own params; they are forced to the same
                    // equal-share values.
                    if (recheck) {
                        params.width = 0;
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        params.weight = 1;
                        imageView.setLayoutParams(params);
                    }
                }
                groupView.addView(imageView);
            }
            groupConteneView = groupView;

        } else {
            groupConteneView = convertView;
        }

        // Padding is reset on every bind so a reused row doesn't keep the extra top or bottom
        // padding given to a section's first or last item.
        groupConteneView.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0));
        for (int i=0; i<columnCount; i++) {
            final int columnIndex = i;

            final View subView = ((LinearLayout) groupConteneView).getChildAt(columnIndex);
            // A fresh holder is filled from the cell's child views on each bind; nothing is cached
            // on the view.
            final ViewHolder holder = new ViewHolder();
            holder.thumbnail = (ImageView) subView.findViewById(R.id.image);
            holder.checkBox = (TextView) subView.findViewById(R.id.checkbox);
            holder.checkContainer = subView.findViewById(R.id.checkbox_container);
            holder.checkContainer.setVisibility(View.VISIBLE);
            holder.playIcon = (ImageView) subView.findViewById(R.id.video_icon);
            holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.file_item_bkg));
            
            // Cell index: row 2, column 1 with 3 columns gives 7. A cell whose index reaches past
            // the display items is hidden in the else branch.
            if (sections.get(section).getDisplayItems().size() > row * columnCount + columnIndex) {
                // Extra top padding for the section's first item and extra bottom padding for its
                // last one.
                if (row * columnCount + columnIndex == 0){
                    groupConteneView.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0));
                }
                if (row * columnCount + columnIndex == sections.get(section).getDisplayItems().size()-1){
                    groupConteneView.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 0), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 4));                    
                }
                
                ContentNode<MediaItem> node = sections.get(section).getDisplayItems().get(row * columnCount + columnIndex);
                final MediaItem path = node.getContent();
                // Only video and image items get a thumbnail here; other types leave the thumbnail
                // as it is.
                if (path.type == MediaType.VIDEO) {
                	holder.thumbnail.setVisibility(View.VISIBLE);
                	holder.playIcon.setVisibility(View.VISIBLE);
    				try {
    					// run builds the bitmap for the path and onImageLoader puts it on the
    					// view; the catch shows the placeholder if loadImage itself throws.
    					ImageLoader.getInstance().loadImage(path.path, R.drawable.forbackup_photo, holder.thumbnail, new ImageLoader.ImageLoadCallback() {
    						@Override
    						public Bitmap run(String name, Bitmap bitmap) {
    							try {
    								// The thumbnail is a frame taken by MediaMetadataRetriever,
    								// which is released in finally; on any failure the bitmap
    								// handed in is returned.
    								MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    								 try {
    								 retriever.setDataSource(name);
    								 return retriever.getFrameAtTime();
    								 } finally {
    								 try {
    									retriever.release();
    								} catch (Exception e) {}
    								 }
    							} catch (Exception e) {
    								return bitmap;
    							}
    						}

    						@Override
    						public void onImageLoader(ImageView view, String name, Bitmap bitmap) {
    							view.setImageBitmap(bitmap);
    						}
    					});
    				} catch (Throwable e) {
    					BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.forbackup_photo);
    					holder.thumbnail.setImageBitmap(drawable.getBitmap());
    				}
                } else if (path.type == MediaType.IMAGE) {
                	holder.thumbnail.setVisibility(View.VISIBLE);
                	holder.playIcon.setVisibility(View.GONE);
    				try {
    					ImageLoader.getInstance().loadImage(path.path, R.drawable.forbackup_photo, holder.thumbnail, new ImageLoader.ImageLoadCallback() {
    						@Override
    						public Bitmap run(String name, Bitmap bitmap) {
    							try {
    								int maxWidth = ViewUtils.dpToPx(context, 64);
    								BitmapFactory.Options options = new BitmapFactory.Options();
    								// A bounds-only decode reads the size first. A width over 64dp
    								// sets the sample size to the rounded ratio: 64dp at 3x
    								// density is 192px, so a 4000px-wide image gives round(20.8) =
    								// 21, and the second decode returns a scaled-down bitmap.
    								options.inJustDecodeBounds = true;
    								BitmapFactory.decodeFile(name, options);
    								int targetHeight = options.outHeight;
    								if (options.outWidth > maxWidth) {
    									options.inSampleSize = Math.round(options.outWidth/(float) maxWidth);
    									options.outWidth = maxWidth;
    									options.outHeight /= options.inSampleSize;
    								}
    								options.inJustDecodeBounds = false;
    								return BitmapFactory.decodeFile(name, options);
    							} catch (Exception e) {
    								return bitmap;
    							}
    						}

    						@Override
    						public void onImageLoader(ImageView view, String name, Bitmap bitmap) {
    							view.setImageBitmap(bitmap);
    						}
    					});
    				} catch (Throwable e) {
    					BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.forbackup_photo);
    					holder.thumbnail.setImageBitmap(drawable.getBitmap());
    				}

                }
                if (path.checked) {
                    holder.checkBox.setBackgroundResource(R.drawable.check_filled);
                } else {
                    holder.checkBox.setBackgroundResource(R.drawable.check_unfilled);
                }

                // Item and section go into the tag so the listener reads them from the clicked
                // view rather than from this bind's locals.
                holder.checkContainer.setTag(new Object[] {
                        path, section
                });
                holder.checkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object[] Obj = (Object[]) v.getTag();
                        int section = (Integer) Obj[1];
                        MediaItem path = (MediaItem) Obj[0];
                        View checkbox = v.findViewById(R.id.checkbox);
                        path.checked = !path.checked;

                        if (path.checked) {
                            checkbox.setBackgroundResource(R.drawable.check_filled);
                        } else {
                            checkbox.setBackgroundResource(R.drawable.check_unfilled);
                        }
                        MediaItemModel group = (MediaItemModel) getItem(section, -1);
                        // The section state is recomputed over all items, not just display items:
                        // all checked gives 2, none gives 0 and a mix gives 1. An empty items list
                        // leaves both flags true and gives 2.
                        boolean allChecked = true;
                        boolean allUnchecked = true;
                        for (ContentNode<MediaItem> node : group.items) {
                            if (!node.getContent().checked) {
                                allChecked = false;
                            } else {
                                allUnchecked = false;
                            }
                        }
                        if (allChecked) {
                        	group.getContent().checkState = 2;
                        } else if (allUnchecked) {
                        	group.getContent().checkState = 0;
                        } else {
                        	group.getContent().checkState = 1;
                        }
                        // Redraws so the header checkbox shows the new section state.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.checkChanged();
                        }
                    }
                });

                final int subIndex = columnIndex;
                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the node captured when this cell was bound.
                        MediaItem file=node.getContent();
                        
                        if (file.type == MediaType.VIDEO) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            /* 调用系统自带的播放器 */
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(file.path)), "video/*");
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast((Activity) context, context.getString(R.string.app_uninstall));
                            }
                        } else if (file.type == MediaType.IMAGE) {
                        	Intent intent = new Intent(context,DetailSimilarImageActivity.class);
                        	// Every item of the section goes to the viewer with its checked flag,
                        	// and the start position is the clicked cell's index among the display
                        	// items.
                        	ArrayList<CheckedPath> imagePaths = new ArrayList<CheckedPath>();
                        	MediaItemModel group = sections.get(section);
                        	for (ContentNode<MediaItem> node : group.getItems()) {
                        		MediaItem item = node.getContent();
                        		CheckedPath checkedPath = new CheckedPath(item.path, item.checked);
                                imagePaths.add(checkedPath);
                        	}
                        	intent.putExtra("action", "com.powerclean.fentedex.specialclean.picture");
                            intent.putExtra("image_data", imagePaths);
                            intent.putExtra("image_position", row * columnCount + subIndex);
                            SharedPreferences sharedPreferences = context.getSharedPreferences(
            						"com.dalrotor.removal.for.android_preferences", Activity.MODE_PRIVATE);
            				// The language setting from the app's preferences, "DEFAULT" when
            				// unset, is passed on to the viewer.
            				String language = sharedPreferences.getString("lion_language", "DEFAULT");
                            intent.putExtra("image_language", language);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.app_uninstall));
                            }	
                        }
                    }
                });

            } else {
                // Cells past the last item stay in the layout, keeping the column widths, but are
                // hidden and made unclickable.
                holder.thumbnail.setVisibility(View.INVISIBLE);
                holder.checkContainer.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);

                subView.setOnClickListener(null);
            }


        }
        return groupConteneView;
    
    }

    @Override
    public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        // Returns the listener field inherited from SectionedListAdapter2.
        return this.subViewClickListener;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        // Header data comes from the section's CleanRecord: path is the title, totalSize gives the
        // size text, and done, opened and checkState pick the icons.
        MediaItemModel mediaItemModel = (MediaItemModel) getItem(section, -1);
        CleanRecord mediaGroup = mediaItemModel.getContent();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.common_list_item_view2, null);
        }

        TextView categoryName = (TextView) convertView.findViewById(R.id.tv_name);
        categoryName.setText(mediaGroup.path);
        TextView categorySize = (TextView) convertView.findViewById(R.id.tv_date);
        // The header size shows the group's totalSize field as a disk size. getSelectedModels lowers
        // that field as items are removed.
        categorySize.setText(SizeFormatter.valueToDiskSize(mediaGroup.totalSize));
        ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        if (mediaGroup.done) {
        	arrow.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.el_doneok));
		} else {
			arrow.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.el_nodone));
		}

        // This branch sets the arrow again, so opened, not done, decides the icon that shows.
        if (mediaItemModel.opened) {
            // The iv_next icon shows only for an opened section with at least one item.
            if (mediaItemModel.getItems().size() > 0) {
                convertView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
            }
            arrow.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.el_doneok));
        } else {
            convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
            arrow.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.el_nodone));
        }
        TextView checkbox = (TextView) convertView.findViewById(R.id.checkbox);
        // A checkState other than 0, 1 or 2 leaves the checkbox drawable of a reused view
        // unchanged.
        if (mediaGroup.checkState == 0) {
            checkbox.setBackgroundResource(R.drawable.checkbox_unchecked);
        } else if (mediaGroup.checkState == 2) {
            checkbox.setBackgroundResource(R.drawable.check_filled);
        } else if (mediaGroup.checkState == 1) {
            checkbox.setBackgroundResource(R.drawable.rectangle);
        }

        View clickView = convertView.findViewById(R.id.click_sub_view);
        // The tag carries the record and section for the listener, as with the cell checkbox.
        clickView.setTag(new Object[] {
        		mediaGroup, section
        });

        clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object[] obj = (Object[]) v.getTag();
                int section = (Integer) obj[1];
                CleanRecord group = (CleanRecord) obj[0];
                TextView checkbox = (TextView) v.findViewById(R.id.checkbox);
                // A click moves 0 or 1 to 2 and 2 to 0, so a mixed section becomes fully checked.
                if (group.checkState != 2) {
                    group.checkState = 2;
                } else {
                    group.checkState = 0;
                }
                if (group.checkState == 0) {
                    checkbox.setBackgroundResource(R.drawable.checkbox_unchecked);
                } else if (group.checkState == 2) {
                    checkbox.setBackgroundResource(R.drawable.check_filled);
                } else {
                    checkbox.setBackgroundResource(R.drawable.rectangle);
                }
                MediaItemModel model = (MediaItemModel) getItem(section, -1);
                // checkState mirrors the header's checkState so both stay in step.
                model.checkState = group.checkState;
                // After the toggle the state is always 2 or 0, so every item is set to match it.
                if (group.checkState == 2) {
                    for (ContentNode<MediaItem> m : model.items) {
                        m.getContent().checked = true;
                    }
                } else if (group.checkState == 0) {
                    for (ContentNode<MediaItem> m : model.items) {
                        m.getContent().checked = false;
                    }

                }
                // Redraws the cells so their checkboxes match the new flags, then tells the
                // listener.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.checkChanged();
                }

            }
        });
        return convertView;
    }

    public boolean isNull() {
        // Null and empty both count as nothing to show.
        if (this.sections == null || this.sections.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sum in bytes of every checked item across all sections.
     */
    public long getSelectedSize() {
        long selectedSize = 0;
        // Null sections, nodes and contents are skipped; with no sections the result is 0.
        if (this.sections != null) {
            for (MediaItemModel section : this.sections) {
                if (section != null) {
                    for (ContentNode<MediaItem> mediaItemNode : section.getItems()) {
                        if (mediaItemNode != null) {
                            MediaItem item = mediaItemNode.getContent();
                            if (item != null && item.checked) {
                                // The length field holds the file's byte length, as filled in
                                // by the scan.
                                selectedSize += item.length;
                            }
                        }
                    }
                }
            }
        }
        return selectedSize;
    }

    public int getTotalCount() {
        int count = 0;
        for (MediaItemModel section : this.sections) {
            // Counts items, not display items, and expects sections to be non-null.
            count += section.items.size();
        }
        return count;
    }

    /**
     * Views of one cell, looked up again on each bind.
     */
    class ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        TextView checkBox;
        View checkContainer;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Called after each checkbox change made by a click, so the owner can refresh totals.
     */
    public interface SelectionListener {
        void checkChanged();
    }

    /**
     * Removes every checked item from its section's items and display items and returns the
     * removed items. Each removal lowers the section's totalSize by the item's length: 600 bytes
     * with a 200-byte item removed leaves 400. Both checkState copies are reset to 0, since only
     * unchecked items remain.
     */
    public List<MediaItem> getSelectedModels() {
        List<MediaItem> selectedFilesInfo = new ArrayList<>();
        List<MediaItemModel> emptyGroup = new ArrayList<>();

        for (MediaItemModel section : sections) {
            // The iterator's remove lets items be dropped during the loop without a
            // ConcurrentModificationException.
            Iterator<ContentNode<MediaItem>> models = section.getItems().iterator();
            while (models.hasNext()) {
                ContentNode<MediaItem> model = models.next();
                MediaItem info = model.getContent();
                if (info.checked) {
                    selectedFilesInfo.add(info);
                    // remove selected file
                    models.remove();
                    section.getDisplayItems().remove(model);
                    // update the group's size and check state
                    section.getContent().totalSize -= info.length;
                    section.getContent().checkState = 0;
                    section.checkState = 0;
                }
            }
            // Sections left with no items are collected and removed after the loop, since removing
            // from sections inside the for-each would break its iteration.
            if (section.getItems().size() == 0) {
            	emptyGroup.add(section);
            }
        }

        for (MediaItemModel model : emptyGroup) {
        	sections.remove(model);
        }
        
        // Redraws so the removed items and emptied sections disappear from the list.
        notifyDataSetChanged();

        return selectedFilesInfo;
    }

    public boolean hasSelectedItem() {
        boolean hasSelected = false;
        for (MediaItemModel sectionInfo : sections) {
            for (ContentNode<MediaItem> modelNode : sectionInfo.getItems()) {
                MediaItem model = modelNode.getContent();
                if (model.checked) {
                    hasSelected = true;
                    // Stops at the first checked item; the outer break then ends the section loop
                    // as well.
                    break;
                }
            }
            if (hasSelected) {
                break;
            }
        }
        return hasSelected;
    }

}
