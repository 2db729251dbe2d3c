/*
 * Shows a list of AppItem rows with a cancel control in a full-screen PopupWindow placed at the
 * bottom of the anchor's window. The item list is shared with the adapter, so addItems and
 * clearItem change it in place and tell the adapter to redraw. The showing flag is set when the
 * menu is shown and cleared by dismiss, by the window's dismiss listener and by the menu key. A
 * row click reports its index through ItemClickListener, which ListPopup also uses, and then
 * closes the menu.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.AppItem;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu implements AdapterView.OnItemClickListener {

    private List<AppItem> items = new ArrayList<>();
    private PopupWindow popupWindow;
    private Context context;
    private PopupAdapter adapter = null;
    private ListView listView;
    private ItemClickListener ItemClickListener;

    public void setOnItemClickListener(ItemClickListener ItemClickListener) {
        this.ItemClickListener = ItemClickListener;

    }

    /**
     * Receives the zero-based position of the clicked row in the current item list.
     */
    public interface ItemClickListener {
        public void onItemClick(int index);
    }


    private boolean showing = false;
    private LayoutInflater inflater;

    private View contentView = null;

    public boolean getShowing() {
        return this.showing;
    }

    public PopupMenu(Context context, List<AppItem> dataList) {
        this.context = context;
        this.items.addAll(dataList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.popup_menu, null);

        // Lets the content view hold focus so the menu key reaches onKey.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                // Consumes only the menu key while shown; all other keys return false.
                if ((arg1 == KeyEvent.KEYCODE_MENU) && showing) {
                    showing = false;
                    dismiss();
                    return true;
                } else
                    return false;

            }
        });

        listView = (ListView) contentView.findViewById(2131559703);

        adapter = new PopupAdapter(context, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        View cancel = contentView.findViewById(R.id.cancel);
        // The cancel view closes the menu without calling the item listener.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // Fills the parent in both directions, and the ColorDrawable(0) below serves as the window
        // background.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
            }
        });

    }

    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    public void addItems(List<AppItem> dataList) {
        items.addAll(dataList);
        // The row count follows the list at once, since the adapter reads the same list through
        // PopupMenu.this.items.
        adapter.notifyDataSetChanged();
    }

    public void clearItem() {
        items.clear();
        // After clearing, getCount returns zero and no rows are drawn until addItems runs.
        adapter.notifyDataSetChanged();
    }

    public void showAsDropDown(View parent) {
        // Despite the method name, showAtLocation places the window at the bottom of the anchor's
        // window, with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // 使其聚焦
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // Pushes the focus and outside-touch settings to the window that is already shown.
        popupWindow.update();
        showing = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (ItemClickListener != null)
            ItemClickListener.onItemClick(position);

        // The listener runs before the menu closes, so it still sees getShowing() return true.
        dismiss();
    }

    private final class PopupAdapter extends BaseAdapter {
        private List<AppItem> items;

        private Context context;

        public PopupAdapter(Context context, List<AppItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return PopupMenu.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return PopupMenu.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // The adapter's own items field is the same list object as PopupMenu.this.items, so
            // this read and getCount agree.
            AppItem item = items.get(position);
            if (convertView == null) {
                LayoutInflater cinflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                convertView = cinflater.inflate(R.layout.popup_menu_item, null);
                holder = new ItemViewHolder();
                convertView.setTag(holder);

                holder.icon = (ImageView) convertView.findViewById(R.id.imageview);

                holder.title = (TextView) convertView.findViewById(R.id.textview);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // An icon resource of zero or less hides the icon and clears its drawable, so a
            // recycled row does not show an earlier item's icon.
            if (item.getIcon_res() > 0) {
                holder.icon.setVisibility(View.VISIBLE);

                holder.icon.setImageDrawable(FontIconDrawable.inflate(context, item.getIcon_res()));
            } else {
                holder.icon.setImageDrawable(null);
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setText(item.getName());

            return convertView;
        }

        private final class ItemViewHolder {
            ImageView icon;
            TextView title;
        }
    }
}
