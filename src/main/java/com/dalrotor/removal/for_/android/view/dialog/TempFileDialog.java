/*
 * Dialog for a group of temporary files. It sums their on-disk lengths, lists every path, and
 * shows file-count and type text, with clean and cancel buttons. Clean passes the item and both
 * positions to the optional TempFileListener and then dismisses; cancel only dismisses.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

import java.io.File;

public class TempFileDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private ContentNode<ClearItem> item;
    private int position = 0;
    private int subPosition = 0;

    public interface TempFileListener {
        public void onCleanTempFile(ContentNode<ClearItem> item, int position, int subPosition);
    }

    TempFileListener listener;

    public TempFileDialog(Context context, ContentNode<ClearItem> item, int position, int subPosition) {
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
                    listener.onCleanTempFile(item, position, subPosition);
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
        setContentView(R.layout.dialog_temp_file);

        ClearItem cleanItem = item.getContent();
        TextView size = (TextView) findViewById(R.id.size);
        // The total is recomputed from the files rather than read from the item. File.length
        // returns 0 for a missing path, so missing files add nothing.
        long totalSize = 0;
        String totalPaths = "";
        for (String singlePath : cleanItem.paths) {
            totalSize += new File(singlePath).length();
            // Concatenation builds the newline-separated path list, which ends with a newline.
            totalPaths += singlePath + "\n";
        }
        size.setText(Html.fromHtml(getContext().getString(R.string.temp_dialog_subtitle, SizeFormatter.valueToDiskSize(totalSize))));
        TextView paths = (TextView) findViewById(R.id.paths);
        paths.setText(totalPaths);
        TextView subtitle = (TextView) findViewById(R.id.temp_subtitle);
        // The badge string gets the path count as text and a fixed "0" as its second argument,
        // then sits inside the outer subtitle string before the HTML parse.
        subtitle.setText(Html.fromHtml(getContext().getString(R.string.mixed_dialog_subtitle, getContext().getString(R.string.temp_dialog_badge, cleanItem.paths.size() + "", "0"))));
        TextView type = (TextView) findViewById(R.id.tish);
        // One string resource is nested inside another before Html.fromHtml renders the markup.
        type.setText(Html.fromHtml(getContext().getString(R.string.ram_clean_details, (getContext().getString(R.string.temp_dialog_tish)))));
        TextView name = (TextView) findViewById(R.id.title);
        name.setText(cleanItem.name);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);

    }

    public void setListener(TempFileListener listener) {
        this.listener = listener;
    }
}
