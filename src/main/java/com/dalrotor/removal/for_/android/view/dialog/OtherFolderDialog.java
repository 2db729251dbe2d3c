/*
 * Dialog for one folder entry that shows its name, formatted size and folder count, with a
 * collapsible list of its paths. Tapping the header row toggles the list and swaps the arrow icon,
 * tracked by the expanded flag. Clean reports the item and both positions to the optional
 * OtherFolderListener and then dismisses; cancel only dismisses. The list starts collapsed every
 * time onCreate runs.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

public class OtherFolderDialog extends Dialog implements android.view.View.OnClickListener {

    private ContentNode<ClearItem> item;
    private Context context;
    private int position = 0;
    private int subPosition = 0;
    /**
     * True while the path list is visible. Reset to false in onCreate so it matches the hidden
     * container.
     */
    private boolean expanded = false;
    /**
     * Bound in onCreate. onClick uses it only for the header row, which gets a click listener only
     * when there are paths.
     */
    private ImageView arrowView;

    public interface OtherFolderListener {
        public void onCleanOtherFolder(ContentNode<ClearItem> item, int position, int subPosition);
    }

    OtherFolderListener listener;

    public OtherFolderDialog(Context context, ContentNode<ClearItem> item, int position, int subPosition) {
        super(context, R.style.dialog_style);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.context = context;
        this.position = position;
        this.subPosition = subPosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherFolder:
                // A right arrow means collapsed and a down arrow means expanded; the flag flips
                // after the views are updated.
                if (expanded) {
                    arrowView.setImageDrawable(FontIconDrawable.inflate(context, R.xml.ic_arrow_right));
                    View paths = findViewById(R.id.other_folder_detail_container);
                    paths.setVisibility(View.GONE);
                } else {
                    arrowView.setImageDrawable(FontIconDrawable.inflate(context, R.xml.ic_arrow_down));
                    View paths = findViewById(R.id.other_folder_detail_container);
                    paths.setVisibility(View.VISIBLE);
                }
                expanded = !expanded;
                break;
            case R.id.btn_clean:
                if (listener != null) {
                    listener.onCleanOtherFolder(item, position, subPosition);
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
        setContentView(R.layout.dialog_other_folder);

        ClearItem cleanItem = item.getContent();

        expanded = false;
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(cleanItem.name);

        TextView size = (TextView) findViewById(R.id.folder_size);
        size.setText(getContext().getString(R.string.cache_dialog_subtitle, Formatter.formatFileSize(getContext(), cleanItem.size)));

        TextView subtitle = (TextView) findViewById(R.id.folder_count);
        int pathSize = cleanItem.paths.size();

        // Uses the plural string for more than one path and the singular one otherwise, so 0 paths
        // also get the singular form.
        subtitle.setText(pathSize > 1 ? getContext().getString(R.string.other_folder_dialog_folders, pathSize) : getContext().getString(R.string.other_folder_dialog_folder, pathSize));

        StringBuilder stringBuilder = new StringBuilder();

        // Builds a newline-separated list of every path, with no cap.
        for (String singlePath : cleanItem.paths) {
            stringBuilder.append(singlePath + "\n");
        }

        TextView paths = (TextView) findViewById(R.id.paths);
        paths.setText(stringBuilder);

        View paths_container = findViewById(R.id.other_folder_detail_container);
        // Hidden at start to match expanded = false.
        paths_container.setVisibility(View.GONE);

        arrowView = (ImageView) findViewById(R.id.arrow);
        // With no paths there is nothing to expand, so the arrow is hidden and the header gets no
        // click listener.
        if (cleanItem.paths.size() > 0) {
            arrowView.setImageDrawable(FontIconDrawable.inflate(context, R.xml.ic_arrow_right));
            findViewById(R.id.otherFolder).setOnClickListener(this);
        } else {
            arrowView.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);

    }

    public void setListener(OtherFolderListener listener) {
        this.listener = listener;
    }
}
