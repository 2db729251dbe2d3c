/*
 * Backs a sectioned, pinned-header list where each section is an ItemGroup whose header shows a
 * CleanRecord and whose rows show AppEntry items, each with a checkbox. Clicking a row checkbox
 * flips that entry and recomputes the group's three-way checkState from its items. Clicking a
 * header checkbox sets the whole group to checked or unchecked and pushes that onto every item.
 * Both paths refresh the list and then call the optional OnCheckChangedListener. getSelectedModels
 * takes the selected entries out of the groups it shares with the caller, lowering each group's
 * size and dropping groups left empty.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.ItemGroup;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Section index s always means sections.get(s), so any change to the list's order or length shifts
 * which group a section number refers to.
 */
public class SelectableSectionAdapter extends SectionedListAdapter2 {

    /**
     * Called only after a checkbox click has updated the selection flags and checkStates and
     * requested a redraw. It takes no arguments, so a receiver re-reads totals through
     * getSelectedSize or hasSelectedItem.
     */
    public interface OnCheckChangedListener {
        public void checkChanged();
    }

    private List<ItemGroup> sections = null;
    private Context context = null;
    private OnCheckChangedListener listener = null;

    /**
     * The list reference is stored as given, so later changes by the caller show up here, and
     * getSelectedModels removes groups from the caller's own list.
     */
    public SelectableSectionAdapter(Context context, List<ItemGroup> sections) {
        this.sections = sections;
        this.context = context;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Rows come from the display list, while the selection code below walks getItems() or
        // items, so the row count follows only the display list.
        return sections.get(section).getDisplayItems().size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 is the convention for the section's own ItemGroup; the header view and both
        // click handlers use it to reach the group.
        if (position == -1) {
            return sections.get(section);
        }
        return sections.get(section).getDisplayItems().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        // The cast is unchecked, so each display item must wrap an AppEntry or the getContent()
        // result fails at the assignment.
        ContentNode<AppEntry> node = (ContentNode<AppEntry>) getItem(section, position);
        final AppEntry am = node.getContent();
        // A recycled row is reused as it is; only a missing one is inflated, with no parent
        // attached.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_selectable_apk, null);
        }
        ImageView icon = (ImageView) convertView
                .findViewById(R.id.apk_app_icon);
        // The fileKind picks the icon source. Type 1 loads from path and caches the result
        // on the entry, so later binds skip the load.
        if (am.fileKind==1) {
            if(am.icon ==null){
                am.icon = ViewUtils.getApkIcon(context,am.path);
            }
            if(am.icon !=null){
                icon.setImageDrawable(am.icon);
            }else{
                icon.setImageResource(R.drawable.common_signin_btn_text_dark);
            }
        }else if(am.fileKind==3){
            icon.setImageResource(R.drawable.apk_type_icon);
        }else if(am.fileKind==4){
            icon.setImageResource(R.drawable.log_type_icon);
        }else if(am.fileKind==2){
            icon.setImageResource(R.drawable.left_file_type_icon);
        }else if(am.fileKind==0){
            // Type 0 loads the file at path as an image scaled to 40dp. Any failure is only
            // printed, so the row still binds.
            AQuery aq = new AQuery(convertView);
            try {
                aq.id(R.id.apk_app_icon).image(new File(am.path), ViewUtils.dpToPx(context,40));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }else{
            icon.setImageResource(R.drawable.ignore_uninstall_button);
        }

        TextView name = (TextView) convertView
                .findViewById(R.id.apk_app_name);
        name.setText(am.fileName);
        TextView desc = (TextView) convertView
                .findViewById(R.id.apk_app_desc);
        // The description is the formatted version text, a separator, and the kind label, e.g.
        // "<version text> | APK" for kind 1.
        String location = String.format(context.getResources()
                .getString(R.string.string_app_version_name),
                am.versionName);
        String descString = location + " | " + getTypeLabel(am.fileKind);
        desc.setText(descString);

        ((TextView) convertView.findViewById(R.id.apk_device_storage))
                .setText(SizeFormatter.valueToDiskSize(node.getContent().size));

        TextView checkBox = (TextView) convertView
                .findViewById(R.id.apk_check_box);
        // A recycled row may carry the previous entry's checkbox, so both states are always set.
        if (am.selected) {
            checkBox.setBackgroundResource(R.drawable.bg_checkbox_checked);
        } else {
            checkBox.setBackgroundResource(R.drawable.bg_checkbox_unchecked);
        }

        View llCheckbox = convertView.findViewById(R.id.ll_checkbox);
        // The tag holds the entry and section bound on this call, and the handler reads them back
        // from the clicked view rather than from the surrounding method.
        llCheckbox.setTag(new Object[]{am, section});
        llCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                final Object[] tagArray = (Object[]) view.getTag();
                final int index = (Integer) tagArray[1];
                final AppEntry am = (AppEntry) tagArray[0];
                // The lookup starts at the ll_checkbox view, so apk_check_box must sit inside it
                // in the layout.
                final View check = view.findViewById(R.id.apk_check_box);
                am.selected = !am.selected;
                if (am.selected) {
                    check.setBackgroundResource(R.drawable.bg_checkbox_checked);
                } else {
                    check.setBackgroundResource(R.drawable.bg_checkbox_unchecked);
                }

                ItemGroup subList = (ItemGroup)getItem(index, -1);
                boolean allSelected = true;
                boolean noSelected = true;
                // Every item in the group is counted, including any not in the display list. An
                // empty group leaves both flags true and takes the all-selected branch, state 2.
                for (ContentNode<AppEntry> n : subList.items) {
                    if (n.getContent().selected) {
                        noSelected = false;
                    } else {
                        allSelected = false;
                    }
                }
                // checkState: 0 = none, 1 = partly, 2 = all selected
                if (allSelected) {
                    subList.getContent().checkState = 2;
                    // The group's state is kept equal to the record's checkState (0, 1 or 2), so the
                    // header and the group agree.
                    subList.checkState = 2;
                } else if (noSelected){
                    subList.getContent().checkState = 0;
                    subList.checkState = 0;
                } else {
                    subList.getContent().checkState = 1;
                    subList.checkState = 1;
                }

                // Redrawing also rebinds the header, which is how its checkbox picks up the group
                // state set above.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.checkChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView,
                                     ViewGroup parent) {

        // The header reads the group and its record through the same -1 lookup the rows' handler
        // uses.
        ItemGroup itemGroup = (ItemGroup)getItem(section,-1);
        CleanRecord record = itemGroup.getContent();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_selectable_apk_header, null);
        }

        final TextView path = (TextView) convertView.findViewById(R.id.tv_path);
        path.setText(record.path);
        final TextView storage = (TextView)convertView.findViewById(R.id.tv_storage);
        // record.totalSize is the byte total shown for this group. getSelectedModels lowers it as
        // entries are removed.
        storage.setText(SizeFormatter.valueToDiskSize(record.totalSize));

        ImageView iv_folder_arraw = (ImageView)convertView.findViewById(R.id.iv_folder_arraw);

        // This drawable is replaced below by the one chosen from opened, so opened decides the
        // icon that stays on screen.
        if (record.done) {
            iv_folder_arraw.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.icon_yes_delete));
        } else {
            iv_folder_arraw.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.icon_no_delete));
        }

        if (itemGroup.opened) {
            // The divider shows only for an opened group that still has items; a closed or empty
            // group hides it.
            if(itemGroup.getItems().size() >0){
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }else{
                convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            }
            iv_folder_arraw.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.icon_yes_delete));
        } else {
            convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            iv_folder_arraw.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.icon_no_delete));
        }

        final TextView checkBox = (TextView) convertView.findViewById(R.id.apk_check_box);
        // Any state other than 0 or 2 draws the part-checked box, so state 1 and unknown values
        // look the same.
        if (record.checkState == 0) {
            checkBox.setBackgroundResource(R.drawable.bg_checkbox_unchecked);
        } else if(record.checkState == 2){
            checkBox.setBackgroundResource(R.drawable.bg_checkbox_checked);
        }else{
            checkBox.setBackgroundResource(R.drawable.bg_checkbox_part_checked);
        }

        View llCheckbox = convertView.findViewById(R.id.ll_checkbox);
        llCheckbox.setTag(new Object[]{record, section});
        llCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                final Object[] tagArray = (Object[]) view.getTag();
                final int index = (Integer) tagArray[1];
                final CleanRecord record = (CleanRecord) tagArray[0];
                final View check = view.findViewById(R.id.apk_check_box);
                //增加点击效果为勾选-->取消-->勾选
                if (record.checkState != 2) {
                    // Partial state 1 counts as not fully checked, so it moves to 2; a second
                    // click then gives 0.
                    record.checkState = 2;
                } else {
                    record.checkState = 0;
                }

                if (record.checkState == 0) {
                    check.setBackgroundResource(R.drawable.bg_checkbox_unchecked);
                } else if(record.checkState == 2){
                    check.setBackgroundResource(R.drawable.bg_checkbox_checked);
                }else{
                    check.setBackgroundResource(R.drawable.bg_checkbox_part_checked);
                }

                ItemGroup subList = (ItemGroup)getItem(index, -1);
                // The checkState is always 2 or 0 here, so one of the loops below always rewrites every
                // item to match.
                subList.checkState = record.checkState;
                if (record.checkState == 2) {
                    for (ContentNode<AppEntry> n : subList.items) {
                        n.getContent().selected = true;
                    }
                } else if (record.checkState == 0){
                    for (ContentNode<AppEntry> n : subList.items) {
                        n.getContent().selected = false;
                    }
                }
                // Redrawing rebinds each row, so the per-item checkboxes show the selected flags
                // just written.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.checkChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        // listener field inherited from the base adapter
        return subViewClickListener;
    }

    @Override
    public int getClickSubViewResId() {
        // The id matches the ll_checkbox view that both bind methods give click handlers to.
        return R.id.ll_checkbox;
    }

    /**
     * Returns the selected nodes in section order and removes them from both lists of their group.
     * Call it once per removal; a second call without new selections returns an empty list.
     */
    public List<ContentNode<AppEntry>> getSelectedModels() {
        List<ContentNode<AppEntry>> selectedAM = new ArrayList<>();
        List<ItemGroup> empty = new ArrayList<>();
        for (ItemGroup sub : sections) {
            // An explicit iterator is used so items can be removed while the list is being walked.
            Iterator<ContentNode<AppEntry>> t = sub.getItems().iterator();
            while (t.hasNext()) {
                ContentNode<AppEntry> node = t.next();
                AppEntry am = node.getContent();
                if (am.selected) {
                    selectedAM.add(node);
                    t.remove();
                    // The node is also taken out of the display list so the row count shrinks with
                    // the group.
                    sub.getDisplayItems().remove(node);

                    sub.getContent().totalSize -=  am.size;
                    sub.getContent().checkState = 0;
                    // For example, a group showing 5000 that loses entries of 1200 and 800 ends at
                    // 3000. Every item left is unselected, so both checkStates drop to 0.
                    sub.checkState = 0;
                }
            }
            
            // Groups emptied here are only collected; removing them from sections inside this
            // for-each would change the list being iterated.
            if (sub.getItems().size() == 0) {
            	empty.add(sub);
            }
        }
        
        for (ItemGroup s : empty) {
        	sections.remove(s);
        }
        // One redraw after all removals updates both the rows and the lowered header sizes.
        notifyDataSetChanged();
        return selectedAM;
    }

    /**
     * Adds the size of each selected entry and skips null lists, groups, nodes and entries along
     * the way. E.g. a group with selected entries of 1200 and 300 and an unselected 800 gives
     * 1500. It returns 0 when nothing is selected.
     */
    public long getSelectedSize() {
        long size = 0;
        if (sections!=null){
            for (ItemGroup sub : sections) {
                if (sub!=null){
                    for (ContentNode<AppEntry> node : sub.getItems()) {
                        if (node!=null){
                            AppEntry am = node.getContent();
                            if (am!=null&&am.selected) {
                                size += am.size;
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Stops at the first selected entry, using the inner break and then the outer check. Empty
     * sections give false. Unlike getSelectedSize it has no null checks.
     */
    public boolean hasSelectedItem() {
        boolean selected = false;
        for (ItemGroup sub : sections) {
            for (ContentNode<AppEntry> node : sub.getItems()) {
                AppEntry am = node.getContent();
                if (am.selected) {
                    selected = true;
                    break;
                }
            }

            if (selected) {
                break;
            }
        }
        return selected;
    }

    /**
     * True for both a null list and an empty one, so it can be checked before any method that
     * walks sections.
     */
    public boolean isNull() {
        return sections == null || sections.size() == 0;
    }

    /**
     * Returns the type label of an item by its fileKind.
     */
    private String getTypeLabel(int fileKind) {
        // A fileKind not handled below yields an empty label.
        String lable = "";
        switch (fileKind) {
            case 0:
                lable = context.getResources().getString(R.string.common_app);
                break;
            case 1:
                // Kind 1 uses fixed text, while the other handled kinds come from string
                // resources.
                lable = "APK";
                break;
            case 2:
                lable = context.getResources().getString(R.string.app_log);
                break;
            case 3:
                lable = context.getResources().getString(R.string.app_left_file);
                break;
            case 4:
                lable = context.getResources().getString(R.string.app_picture);
                break;
        }
        return lable;
    }

    /**
     * Only one listener is held; each call replaces the last, and passing null stops the
     * callbacks, since both handlers check for null.
     */
    public void setListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }


}
