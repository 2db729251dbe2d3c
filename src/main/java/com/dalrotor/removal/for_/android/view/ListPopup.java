/*
 * Shows a list of AppItem rows in a wrap-content PopupWindow anchored below a view, sized once to
 * its widest row. The constructor copies the items, builds the list and window, and measures the
 * width; showAsDropDown shows the popup and dismiss hides it. The showing flag is set on show and
 * cleared by dismiss, by the window's dismiss listener and by the menu key. A row click reports
 * its position to the PopupMenu.ItemClickListener and then closes the popup.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.AppItem;

import java.util.ArrayList;
import java.util.List;

public class ListPopup implements AdapterView.OnItemClickListener {
    /**
     * Holds its own copy of the caller's list, and the adapter reads this same list. Nothing here
     * changes the list after construction, so the width set in the constructor stays valid.
     */
    private List<AppItem> items = new ArrayList<AppItem>();

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;

    private ItemAdapter adapter = null;
    private PopupMenu.ItemClickListener ItemClickListener;

    public void setOnItemClickListener(PopupMenu.ItemClickListener ItemClickListener) {
        this.ItemClickListener = ItemClickListener;
    }

    private boolean showing = false;
    private View contentView = null;

    private LayoutInflater inflater;

    public boolean getShowing() {
        return this.showing;
    }

    public ListPopup(Context context, List<AppItem> dataList) {
        this.context = context;
        this.items.addAll(dataList);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.popup_window, null);

        // Needed so the content view can hold focus and receive the menu key in onKey.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                // Only the menu key while shown is consumed; every other key returns false and
                // passes on.
                if ((arg1 == KeyEvent.KEYCODE_MENU) && showing) {
                    showing = false;
                    dismiss();
                    return true;
                } else
                    return false;

            }
        });

        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new ItemAdapter(this.context, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyle);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                showing = false;
            }
        });
        // Must run after setAdapter, since it measures rows through the list's adapter; with no
        // adapter, the width stays wrap-content.
        setPopupWindowOnChildren(listView);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }

    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    public void showAsDropDown(View parent, int xoff, int yoff) {
        popupWindow.showAsDropDown(parent, xoff, yoff);
        // 使其聚焦
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // Applies the focus and outside-touch settings, which were made after the window was
        // already shown.
        popupWindow.update();
        showing = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ItemClickListener != null)
            ItemClickListener.onItemClick(position);

        // Unlike AdapterPopupWindow, the listener runs before the popup closes.
        dismiss();
    }

    // sizes the popup to the widest list item
    public void setPopupWindowOnChildren(ListView listView) {
        // Each row is built fresh with no recycled view and measured with an unspecified size, so
        // its width is what its content asks for. Example: rows 120 and 200 wide and a
        // dpToPx(context, 8) result of 16 give a popup width of 200 + 16 + 1 = 217.
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int maxWidth = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                int width = listItem.getMeasuredWidth();
                if (width > maxWidth)
                    maxWidth = width;
            }
            popupWindow.setWidth(maxWidth + ViewUtils.dpToPx(context, 8) + 1);
        }
    }

    private final class ItemAdapter extends BaseAdapter {
        private List<AppItem> items;

        private Context context;

        public ItemAdapter(Context context, List<AppItem> items) {
            this.items = items;
            this.context = context;

        }

        /**
         * Counts the outer list, which is the same object that getView reads through the adapter's
         * own field.
         */
        public int getCount() {
            return ListPopup.this.items.size();
        }

        public Object getItem(int position) {
            return ListPopup.this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            AppItem item = items.get(position);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.popup_window_item, null);
                holder = new ItemViewHolder();
                convertView.setTag(holder);

                holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
                holder.title = (TextView) convertView.findViewById(R.id.textview);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Only a positive icon resource shows an icon. Otherwise the icon is hidden and its
            // drawable cleared, so a recycled row keeps no old icon.
            if (item.getIcon_res() > 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(FontIconDrawable.inflate(context, item.getIcon_res()));
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.icon.setImageDrawable(null);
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
