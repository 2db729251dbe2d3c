/*
 * Confirmation dialog for clearing clipboard content, built either for one AppInfo2 entry or for a
 * whole ContentNode group of ClearItem. The constructor a caller uses sets fromGroup, which picks
 * both the text shown in onCreate and the overload of onClipboardClean that confirm calls, with
 * the position given at construction passed back unchanged. Cancel only dismisses.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

public class ClipboardCleanDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only in single-item mode; it stays null in group mode.
     */
    private AppInfo2 clipboardItem;
    private int position;
    private ClipboardListener listener;
    private int groupPosition;
    /**
     * Set only in group mode; it stays null in single-item mode.
     */
    private ContentNode<ClearItem> clipboardGroup;
    /**
     * Fixed by the constructor. Each constructor fills only its own mode's fields.
     */
    private boolean fromGroup = false;
    private Context context;

    public void setListener(ClipboardListener listener) {
        this.listener = listener;
    }

    /**
     * Single-item mode: the position is returned unchanged to the listener on confirm.
     */
    public ClipboardCleanDialog(Context context, int postion, AppInfo2 clipboardItem) {
        super(context, R.style.GeneralDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.position = postion;
        this.clipboardItem = clipboardItem;
        this.context = context;
        fromGroup = false;
    }

    /**
     * Group mode: the group position and node are returned to the listener on confirm.
     */
    public ClipboardCleanDialog(Context context, int groupPosition, ContentNode<ClearItem> group) {
        super(context, R.style.GeneralDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.groupPosition = groupPosition;
        this.clipboardGroup = group;
        this.context = context;
        fromGroup = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_confirm:
                if (listener != null) {
                    // The overload is chosen by static type: a ContentNode argument selects the
                    // group method and an AppInfo2 argument selects the item method.
                    if (fromGroup)
                        listener.onClipboardClean(groupPosition, clipboardGroup);
                    else
                        listener.onClipboardClean(position, clipboardItem);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_clipboard_clean);
        TextView content = (TextView) findViewById(R.id.content);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.clear_all_clipbord);

        // Group mode shows the group's ClearItem text, and item mode shows the entry's
        // clipboardText.
        if (fromGroup)
            content.setText(clipboardGroup.getContent().text);
        else
            content.setText(clipboardItem.clipboardText);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

    }

    public interface ClipboardListener {
        void onClipboardClean(int position, AppInfo2 clipboardItem);

        void onClipboardClean(int groupPosition, ContentNode<ClearItem> clipboardGroup);
    }
}
