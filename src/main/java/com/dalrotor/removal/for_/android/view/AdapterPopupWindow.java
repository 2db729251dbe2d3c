/*
 * Shows a SortMenuAdapter list in a wrap-content popup and reports clicks by row position. The
 * constructor builds the view, so setAdatper and setItemListener can be called at any time after
 * it. Every call to dismiss posts a BooleanFlag(false) on the default EventBus, and that includes
 * the call made on an item click.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.SortMenuAdapter;
import com.dalrotor.removal.for_.android.model.event.BooleanFlag;

import de.greenrobot.event.EventBus;

public class AdapterPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private SortMenuAdapter adapter;
    private ListView listView;
    private Context context;
    private SortMenuAdapter.SortMenuItemListener itemListener;

    public AdapterPopupWindow(Context context) {
        super(context);
        this.context=context;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_adapter, null);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new BooleanFlag(false));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes and posts its flag event before the listener hears of the click. With a
        // null listener, a click only closes the popup.
        dismiss();
        if(itemListener!=null)
            itemListener.onItemClick(position);
    }

    public void setAdatper(SortMenuAdapter adatper) {
        this.adapter=adatper;
        // The list holds the adapter directly, so a later call replaces what is shown.
        listView.setAdapter(adapter);
    }

    public void setItemListener(SortMenuAdapter.SortMenuItemListener itemListener) {
        this.itemListener=itemListener;
    }
}
