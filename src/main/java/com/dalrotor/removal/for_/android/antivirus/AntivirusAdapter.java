/*
 * Shows scan results in a pinned-header list, one section per ScanResultModel and one row per app
 * node taken from that model's display items, and lets the user tick single rows or whole
 * sections. A row tap flips one app's checked flag and then works out the section's tri-state
 * checkState again from all of the section's items. A header tap sets every item in the section to
 * all or none. Both paths call notifyDataSetChanged and then the optional CheckChangeListener, so
 * the owner can read getSelectedCount or getSelectedModels. The items list is the one passed in,
 * and remove edits it in place.
 */
package com.dalrotor.removal.for_.android.antivirus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;
import com.dalrotor.removal.for_.android.antivirus.model.ScanSettings;
import com.dalrotor.removal.for_.android.antivirus.model.ScanResultModel;
import com.dalrotor.removal.for_.android.model.adapter.SectionedListAdapter2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class AntivirusAdapter extends SectionedListAdapter2 {
    /**
     * Sections in display order; a section index is an index into this list.
     */
    private List<ScanResultModel> items = null;
    /**
     * May stay null; both click handlers check it before calling it.
     */
    private CheckChangeListener listener = null;
    private Context context = null;

    /**
     * Fired after a row or header tap has changed checked state and the list has been told to
     * refresh.
     */
    public interface CheckChangeListener {
        void checkChanged();
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes to it show up after
     * notifyDataSetChanged; context is used to inflate rows and header icons.
     */
    public AntivirusAdapter(Context context, ArrayList<ScanResultModel> s) {
        super();
        this.items = s;
        this.context = context;
    }

    @Override
    public int getClickSubViewResId() {
        // The tappable check area in both the row and the header layout; both views look it up by
        // this id to attach their click handler.
        return R.id.ll_cancel_choose;
    }

    @Override
    public int getCountForSection(int section) {
        // Row count comes from getDisplayItems(), while the check handlers and the counting
        // methods below walk items / getItems().
        ScanResultModel model = this.items.get(section);
        return model.getDisplayItems().size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 stands for the section itself and returns its ScanResultModel, which the
        // header view and both click handlers use; any other position indexes the display items.
        if (position == -1) {
            return this.items.get(section);
        } else {
            ScanResultModel model = this.items.get(section);
            return model.getDisplayItems().get(position);
        }
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        // The display item is expected to be a ContentNode wrapping an AppScanResult; the
        // unchecked cast fails at runtime for anything else.
        ContentNode<AppScanResult> node = (ContentNode<AppScanResult>) getItem(
                section, position);
        AppScanResult item = node.getContent();
        // A recycled row is reused as is; the icon, name, check background and tag are all set
        // again below so nothing from the previous row shows.
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_anti_virus_apk,
                    null);
        }

        ImageView appIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        ImageView doDelete = (ImageView) convertView.findViewById(R.id.icon);

        // Icon is looked up by package name at 40 dp converted to pixels, with the platform's
        // default app icon as the placeholder.
        ImageLoader.getInstance().loadAppIcon(item.getPkgName(),ViewUtils.dpToPx(ApplicationEx.getInstance(), 40),android.R.drawable.sym_def_app_icon, appIcon);

        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_name.setText(item.getAppName());

        TextView filePath = (TextView) convertView
                .findViewById(R.id.title);

        TextView state = (TextView) convertView.findViewById(R.id.rb_state);
        if (item.isChecked()) {
            state.setBackgroundResource(R.drawable.list_item_button_chose);
        } else {
            state.setBackgroundResource(R.drawable.list_item_button_chose_not);
        }

        View subView = convertView
                .findViewById(getClickSubViewResId());
        // The handler reads item and section from the tag, which is overwritten on every bind, so
        // a recycled view acts on the row it currently shows.
        subView.setTag(new Object[]{item, section});
        subView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                Object _object[] = (Object[]) v.getTag();
                int section = (Integer) _object[1];
                AppScanResult item = (AppScanResult) _object[0];
                // findViewById searches the clicked view and its children, so the rb_state button
                // must sit inside the check area in the layout.
                View _v = v.findViewById(R.id.rb_state);
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    _v.setBackgroundResource(R.drawable.list_item_button_chose);
                } else {
                    _v.setBackgroundResource(R.drawable.list_item_button_chose_not);
                }
                ScanResultModel model = (ScanResultModel) getItem(section, -1);

                // Every item in the section is checked: any unchecked item clears allSelect and
                // any checked item clears noneSelect. For example, 3 items with 1 checked clear
                // both, giving checkState 1 (partial); an empty section clears neither and gives
                // 2.
                boolean allSelect = true;
                boolean noneSelect = true;

                for (ContentNode<AppScanResult> n : model.items) {
                    if(!n.getContent().isChecked()) {
                        allSelect = false;
                    } else {
                        noneSelect = false;
                    }
                }

                if (allSelect) {
                    model.getContent().checkState = 2;
                } else if (noneSelect) {
                    model.getContent().checkState = 0;
                } else {
                    model.getContent().checkState = 1;
                }

                // Refreshing redraws the header with the new checkState; the listener is then told so
                // totals can update.
                AntivirusAdapter.this.notifyDataSetChanged();

                if (AntivirusAdapter.this.listener != null) {
                    listener.checkChanged();
                }
            }


        });
        return convertView;
    }

    @Override
    public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        return new PinnedHeaderListView.SubViewClickListener() {

            @Override
            public void onSubViewClicked(View v, PinnedHeaderListView.SubViewHolder holder, int section) {

            }
        };
    }

    @Override
    public int getSectionCount() {
        // One section per model; remove drops a model once its last item is gone, which lowers
        // this count.
        return this.items.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        ScanResultModel model = (ScanResultModel) getItem(
                section, -1);
        // The ScanSettings supplies the header text, the arrow flag and the tri-state checkState.
        ScanSettings setting = model.getContent();
        if (convertView == null) {
            convertView = ((LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_anti_virus_apk_group, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.section);
        tv_name.setText(setting.text);

        ImageView state = (ImageView) convertView.findViewById(R.id.tv_state);
        if (setting.selected) {
            state.setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.fonticon_search_arrow_up));
        } else {
            state.setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.fonticon_search_arrow_down));
        }
        // Applied after the selected check, so model.opened decides the arrow finally shown: up
        // when open, down when closed.
        if (model.opened) {
            state.setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.fonticon_search_arrow_up));
        } else {
            state.setBackgroundDrawable(FontIconDrawable.inflate(this.context, R.xml.fonticon_search_arrow_down));
        }

        TextView count = (TextView) convertView
                .findViewById(R.id.rb_state);
        // checkState is a tri-state: 0 none, 1 partial, 2 all checked.
        if (setting.checkState == 0) {
            count.setBackgroundResource(R.drawable.list_item_button_chose_not);
        } else if (setting.checkState == 2) {
            count.setBackgroundResource(R.drawable.list_item_button_chose);
        } else if (setting.checkState == 1) {
            count.setBackgroundResource(R.drawable.list_item_button_chose_half);
        }

        View subView = convertView
                .findViewById(getClickSubViewResId());
        // Same tag scheme as the rows, holding the ScanSettings and the section index.
        subView.setTag(new Object[]{setting, section});
        subView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                Object _object[] = (Object[]) v.getTag();
                int section = (Integer) _object[1];
                ScanSettings item = (ScanSettings) _object[0];
                View _v = v.findViewById(R.id.rb_state);
                // A header tap takes none or partial to all, and only all back to none, so the
                // result is always 0 or 2.
                if (item.checkState != 2) {
                    item.checkState = 2;
                } else {
                    item.checkState = 0;
                }
                if (item.checkState == 0) {
                    _v.setBackgroundResource(R.drawable.list_item_button_chose_not);
                } else if (item.checkState == 2) {
                    _v.setBackgroundResource(R.drawable.list_item_button_chose);
                } else {
                    _v.setBackgroundResource(R.drawable.list_item_button_chose_half);
                }
                ScanResultModel model = (ScanResultModel) getItem(section, -1);
                // The model's own checkState is kept equal to the header's.
                model.checkState = item.checkState;
                // Every item in the section is given the header's state, so the row handler's next
                // recount agrees with it.
                if (item.checkState == 2) {
                    for (ContentNode<AppScanResult> n : model.items) {
                        n.getContent().setChecked(true);
                    }
                } else if (item.checkState == 0) {
                    for (ContentNode<AppScanResult> n : model.items) {
                        n.getContent().setChecked(false);
                    }
                }
                AntivirusAdapter.this.notifyDataSetChanged();
                if (AntivirusAdapter.this.listener != null) {
                    listener.checkChanged();
                }
            }


        });
        return convertView;
    }

    /**
     * Counts checked app results across all sections, skipping null models, nodes and contents;
     * returns 0 when items is null.
     */
    public int getSelectedCount() {
        int sum = 0;
        if (this.items != null) {
            for (ScanResultModel m : this.items) {
                if (m != null) {
                    for (ContentNode<AppScanResult> n : m.getItems()) {
                        if (n != null) {
                            AppScanResult j = n.getContent();
                            if (j != null && j.isChecked())
                                sum++;
                        }
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Returns the node objects themselves, in section order then item order, so they can be passed
     * back to remove.
     */
    public List<ContentNode<AppScanResult>> getSelectedModels() {
        List<ContentNode<AppScanResult>> list = new ArrayList<ContentNode<AppScanResult>>();
        for (ScanResultModel m : this.items) {
            List<ContentNode<AppScanResult>> sub = m.getItems();
            for (ContentNode<AppScanResult> j : sub) {
                if (j.getContent().isChecked()) {
                    list.add(j);
                }
            }
        }
        return list;
    }

    public int getTotalCount() {
        int sum = 0;
        for (ScanResultModel m : this.items) {
            // Counts every item, checked or not, from each model's items list.
            sum += m.items.size();
        }
        return sum;
    }

    /**
     * Removes the node from the first model that holds it and stops there; if that model is then
     * empty, its whole section is dropped. The list is edited only right before the break, so the
     * for-each loop never steps past the change. The list is refreshed even when no model held the
     * node.
     */
    public void remove(ContentNode<AppScanResult> item) {
        boolean ok = false;
        for (ScanResultModel m : this.items) {
            ok = m.remove(item);
            if (ok) {
                if (m.getItems().size() == 0) {
                    this.items.remove(m);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(CheckChangeListener listener) {
        this.listener = listener;
    }
}
