/*
 * Dialog for a thumbnail entry that shows its formatted size and single path, with clean and
 * cancel buttons. Clean passes the item and both positions to the optional ThumbnailListener, then
 * the dialog dismisses; cancel only dismisses.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

public class ThumbnailDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;

    private ContentNode<ClearItem> item;
    /**
     * position and subPosition are stored only to be handed back to the listener.
     */
    private int position = 0;
    private int subPosition = 0;

    public interface ThumbnailListener {
        public void onCleanThumbnail(ContentNode<ClearItem> item, int position, int subPosition);
    }

    ThumbnailListener listener;

    public ThumbnailDialog(Context context, ContentNode<ClearItem> item, int position, int subPosition) {
        super(context, R.style.dialog_style);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.position = position;
        this.subPosition = subPosition;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                if (listener != null) {
                    // The listener is called before dismiss; with no listener the button just
                    // closes the dialog.
                    listener.onCleanThumbnail(item, position, subPosition);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_thumbnail);

        ClearItem cleanItem = item.getContent();
        TextView size = (TextView) findViewById(R.id.size);
        // Size comes from the item's stored value, not from reading the disk.
        size.setText(getContext().getString(R.string.cache_dialog_subtitle, SizeFormatter.valueToDiskSize(cleanItem.size)));

        TextView paths = (TextView) findViewById(R.id.paths);
        // The thumbnails are posted as one item: the .thumbnails folder.
        paths.setText(getContext().getString(R.string.cache_dialog_paths, cleanItem.path));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);

    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }
}
