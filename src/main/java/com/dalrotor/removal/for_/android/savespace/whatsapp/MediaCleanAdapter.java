/*
 * Binds a list of MediaItemModel sections to a pinned-header list. Each section header shows a
 * CleanRecord's path, total size, an expand indicator and a three-state check box. Each row shows
 * one MediaItem's type icons, name, length and check box. Row and header clicks change the checked
 * flags on the shared MediaItem and CleanRecord objects, update the section state, redraw with
 * notifyDataSetChanged and then call the optional CheckChangedListener. getSelectedSize and
 * hasSelectedItem only read those flags, while getSelectedModels removes the checked items from
 * the sections. Rows are drawn from getDisplayItems, while the check logic and the totals walk
 * items or getItems.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.model.adapter.SectionedListAdapter2;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItemModel;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sectioned list of media files. Each section's CleanRecord.checkState holds its check state: 0 none, 1
 * some, 2 all.
 */
public class MediaCleanAdapter extends SectionedListAdapter2 {

    /**
     * The constructor stores the caller's list by reference, so the sections that
     * getSelectedModels drops are removed from the caller's list as well.
     */
    private List<MediaItemModel> sections = null;
    private Context context = null;
    /**
     * This is optional: while it is null, clicks still update the flags and redraw without telling
     * anyone.
     */
    private CheckChangedListener listener = null;

    /**
     * The context is kept so that rows can be inflated and font icon drawables loaded later.
     */
    public MediaCleanAdapter(Context context, ArrayList<MediaItemModel> sections) {
        this.sections = sections;
        this.context = context;

    }

    @Override
    public int getClickSubViewResId() {
        // The same id also finds the click target inside both the row views and the header views.
        return R.id.clean_item;
    }

    @Override
    public int getCountForSection(int arg0) {
        // The row count uses getDisplayItems, the same list getItem indexes, so counts and lookups
        // stay in step.
        return sections.get(arg0).getDisplayItems().size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 is used in this class to return the section model itself; the header code
        // and both click handlers call getItem(s, -1) to reach the MediaItemModel.
        if (position==-1){
            return sections.get(section);
        }
        return sections.get(section).getDisplayItems().get(position);
    }

    @Override
    public long getItemId(int section, int position) {

        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        // The unchecked cast relies on the display list holding only ContentNode<MediaItem>
        // wrappers.
        ContentNode<MediaItem> node = (ContentNode<MediaItem>) getItem(section, position);
        MediaItem app = node.getContent();
        // A recycled view keeps its old contents, so every field below is set again on each call,
        // including clearing the type icon for types without a file drawable.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.clean_item, null);
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.typeIcon);
        ImageView tag_index = (ImageView)convertView.findViewById(R.id.icon);
        // AUDIO, DOCUMENT and VOICE each get a file drawable plus a font icon tinted BLUE1; any
        // other type gets no type icon and the picture tag drawable.
        if (app.type == MediaType.AUDIO){
            imageView.setImageResource(R.drawable.file_rec);
            FontIconDrawable fid = FontIconDrawable.inflate(context, R.xml.icon_video);
            fid.setTextColor(context.getResources().getColor(R.color.BLUE1));
            tag_index.setImageDrawable(fid);
        } else if (app.type == MediaType.DOCUMENT){
            imageView.setImageResource(R.drawable.file_doc);
            FontIconDrawable fid = FontIconDrawable.inflate(context, R.xml.icon_file);
            fid.setTextColor(context.getResources().getColor(R.color.BLUE1));
            tag_index.setImageDrawable(fid);
        } else if (app.type == MediaType.VOICE){
            imageView.setImageResource(R.drawable.file_sound);
            FontIconDrawable fid = FontIconDrawable.inflate(context, R.xml.icon_voice);
            fid.setTextColor(context.getResources().getColor(R.color.BLUE1));
            tag_index.setImageDrawable(fid);
        } else {
            imageView.setImageDrawable(null);
            tag_index.setImageResource(R.drawable.tag_pic);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(app.name);


        title = (TextView) convertView.findViewById(R.id.size_info);
        // The size_info field is hidden on every row.
        title.setVisibility(View.GONE);

        title = (TextView) convertView.findViewById(R.id.time);
        // The time field shows the item's length formatted as a disk size.
        title.setText(SizeFormatter.valueToDiskSize(node.getContent().length));

        TextView checkBox = (TextView) convertView.findViewById(R.id.check_box);
        // The check box follows the shared MediaItem flag, so a change made by a header click
        // shows here on the next redraw.
        if (app.checked) {
            checkBox.setBackgroundResource(R.drawable.checked);
        } else {
            checkBox.setBackgroundResource(R.drawable.unchecked);
        }

        View clickView = convertView.findViewById(R.id.clean_item);
        // The tag carries the item and its section index, so the handler reads them from the
        // clicked view rather than from this call's locals.
        clickView.setTag(new Object[]{node.getContent(), section});
        clickView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {

                Object[] objs = (Object[]) v.getTag();
                int s = (Integer) objs[1];
                MediaItem app = (MediaItem) objs[0];

                View checkBox = v.findViewById(R.id.check_box);

                // This flips the shared flag that getSelectedSize, hasSelectedItem and
                // getSelectedModels read later.
                app.checked = !app.checked;

                if (app.checked) {
                    checkBox.setBackgroundResource(R.drawable.checked);
                } else {
                    checkBox.setBackgroundResource(R.drawable.unchecked);
                }

                MediaItemModel model = (MediaItemModel) getItem(s, -1);
                // Both flags start true and each item clears one of them. For example, one checked
                // and one unchecked item leave both false, which gives state 1. An empty items
                // list leaves both true, and the checkAll branch wins, giving 2.
                boolean checkAll = true;
                boolean unCheckAll = true;
                for (ContentNode<MediaItem> item : model.items) {
                    if (!item.getContent().checked) {
                        checkAll = false;
                    } else {
                        unCheckAll = false;
                    }
                }

                // section checkState: 2 = all checked, 0 = none checked, 1 = partly checked
                if (checkAll) {
                    model.getContent().checkState = 2;
                } else if (unCheckAll) {
                    model.getContent().checkState = 0;
                } else {
                    model.getContent().checkState = 1;
                }

                // A redraw is needed so the header's check box picks up the recomputed section
                // state.
                notifyDataSetChanged();

                // The listener runs after all flags are updated, so a size total read inside it
                // already includes this click.
                if (listener != null) {
                    listener.checkChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        // subViewClickListener is not declared in this class; it comes from the superclass.
        return subViewClickListener;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public View getSectionHeaderView(int arg0, View convertView, ViewGroup parent) {
        MediaItemModel cleanSouce = (MediaItemModel) getItem(arg0, -1);
        CleanRecord record = cleanSouce.getContent();

        // Header views are inflated with the parent's context, while rows use the stored context.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.clean_header_view, null);
        }


        TextView title = (TextView) convertView.findViewById(R.id.header_title);
        title.setText(record.path);

        TextView time = (TextView) convertView.findViewById(R.id.header_time);
        time.setText(SizeFormatter.valueToDiskSize(record.totalSize));
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        // This icon is always replaced by the opened branch below, so opened decides the final
        // indicator.
        if (record.done) {
            indicator.setBackgroundDrawable(FontIconDrawable.inflate(context , R.xml.icon_group_apply_up));
        } else {
            indicator.setBackgroundDrawable(FontIconDrawable.inflate(context , R.xml.icon_group_apply_down));
        }

        // The expend_view is visible only when the section is open and has at least one item.
        if (cleanSouce.opened) {
            if (cleanSouce.getItems().size() > 0) {
                convertView.findViewById(R.id.expend_view).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.expend_view).setVisibility(View.INVISIBLE);
            }
            indicator.setBackgroundDrawable(FontIconDrawable.inflate(context , R.xml.icon_group_apply_up));
        } else {
            convertView.findViewById(R.id.expend_view).setVisibility(View.INVISIBLE);
            indicator.setBackgroundDrawable(FontIconDrawable.inflate(context , R.xml.icon_group_apply_down));
        }

        TextView checkBox = (TextView) convertView.findViewById(R.id.check_box);

        // A checkState outside 0 to 2 sets no background, so a recycled header keeps its previous
        // one.
        if (record.checkState == 0) {
            checkBox.setBackgroundResource(R.drawable.unchecked);
        } else if (record.checkState == 2) {
            checkBox.setBackgroundResource(R.drawable.checked);
        } else if (record.checkState == 1) {
            checkBox.setBackgroundResource(R.drawable.drawer_checked);
        }

        View clickView = convertView.findViewById(R.id.clean_item);
        clickView.setTag(new Object[]{record, arg0});
        clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object[] objs = (Object[]) v.getTag();
                int s = (Integer) objs[1];
                CleanRecord app = (CleanRecord) objs[0];

                View checkBox = v.findViewById(R.id.check_box);

                // A header click toggles between all and none: state 0 or 1 becomes 2, and 2
                // becomes 0. Within this class, state 1 is set only by row clicks.
                if (app.checkState != 2) {
                    app.checkState = 2;
                } else {
                    app.checkState = 0;
                }

                if (app.checkState == 0) {
                    checkBox.setBackgroundResource(R.drawable.unchecked);
                } else if (app.checkState == 2) {
                    checkBox.setBackgroundResource(R.drawable.checked);
                } else {
                    checkBox.setBackgroundResource(R.drawable.drawer_checked);
                }

                MediaItemModel source = (MediaItemModel) getItem(s, -1);
                // The section model's checkState mirrors the record's.
                source.checkState = app.checkState;

                // Every item in items takes the header's new state, so the rows and the box agree
                // after the redraw.
                if (app.checkState == 2) {
                    for (ContentNode<MediaItem> child : source.items) {
                        child.getContent().checked = true;
                    }
                } else if (app.checkState == 0) {
                    for (ContentNode<MediaItem> child : source.items) {
                        child.getContent().checked = false;
                    }
                }

                notifyDataSetChanged();

                if (listener != null) {
                    listener.checkChanged();
                }

            }
        });

        return convertView;
    }

    /**
     * Sums length over checked items in getItems(); null sections, nodes and items are skipped.
     * This sum is the value the clean button shows.
     */
    public long getSelectedSize() {
        // Example: one section with checked items of 1200 and 800 and an unchecked item of 500
        // returns 2000.
        long size = 0;

        if (sections != null) {
            for (MediaItemModel model : sections) {
                if (model != null) {
                    for (ContentNode<MediaItem> node : model.getItems()) {
                        if (node != null) {
                            MediaItem app = node.getContent();
                            if (app != null && app.checked) {
                                size += app.length;
                            }
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * Not read-only. Checked items are removed from both item lists, their length is subtracted
     * from the record totalSize, and the section is reset to unchecked. Example: totalSize 5000 with checked
     * items of 1200 and 800 leaves 3000. A second call returns an empty list.
     */
    public List<MediaItem> getSelectedModels() {
        List<MediaItem> models = new ArrayList<MediaItem>();

        // Emptied sections are collected and removed after the loop, because removing from
        // sections while iterating over it would throw ConcurrentModificationException.
        List<MediaItemModel> removeSections = new ArrayList<MediaItemModel>();
        for (MediaItemModel section : sections) {
            // Iterator.remove drops items in the middle of the loop; the same node is also removed
            // from the display list by equality.
            Iterator<ContentNode<MediaItem>> itItem = section.getItems().iterator();
            while (itItem.hasNext()) {
                ContentNode<MediaItem> node = itItem.next();
                MediaItem app = node.getContent();
                if (app.checked) {
                    models.add(app);
                    itItem.remove();
                    section.getDisplayItems().remove(node);
                    section.getContent().totalSize -= app.length;
                    // Removing any item resets both section states to 0, even when unchecked items
                    // remain.
                    section.getContent().checkState = 0;
                    section.checkState = 0;
                }
            }

            // A section with no items left is dropped, so getSectionCount shrinks and isNull can
            // become true.
            if (section.getItems().size() == 0) {
                removeSections.add(section);
            }
        }
        for (MediaItemModel section : removeSections) {
            sections.remove(section);
        }
        notifyDataSetChanged();
        return models;
    }

    public int getTotalCount() {
        int count = 0;
        // Counts all items in every section, checked or not; the result is 0 once every section
        // has been emptied and removed.
        for (MediaItemModel section : sections) {
            count += section.items.size();
        }
        return count;
    }

    public void setListener(CheckChangedListener listener) {
        this.listener = listener;
    }


    public interface CheckChangedListener {
        public void checkChanged();
    }

    public boolean hasSelectedItem() {
        boolean hasSelected = false;

        // The search stops at the first checked item. The outer break is needed because the inner
        // break leaves only the inner loop.
        for (MediaItemModel section : sections) {
            for (ContentNode<MediaItem> node : section.getItems()) {
                if (node.getContent().checked) {
                    hasSelected = true;
                    break;
                }
            }
            if (hasSelected) {
                break;
            }
        }

        return hasSelected;
    }


    /**
     * Returns true for a null or empty section list, including the case where getSelectedModels
     * has removed every section.
     */
    public boolean isNull() {
        if (sections == null) {
            return true;
        }

        if (sections.size() == 0) {
            return true;
        }

        return false;
    }


}
