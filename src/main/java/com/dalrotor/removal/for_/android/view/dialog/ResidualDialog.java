/*
 * Dialog for a ResidualItem that shows its name, an HTML-formatted subtitle, its size and every
 * path, with clean, cancel and add-to-whitelist buttons. Clean and whitelist pass the item and
 * position to the optional ResidualListener and then dismiss; cancel only dismisses. Views are
 * filled once in onCreate.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.ResidualItem;

public class ResidualDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private ResidualItem item;
    private int position = 0;

    public interface ResidualListener {
        public void onCleanResidual(ContentNode<ClearItem> item, int position);

        public void onResidualAddWhiteList(ContentNode<ClearItem> item, int position);
    }

    ResidualListener listener;

    public ResidualDialog(Context context, ContentNode<ClearItem> item, int position) {
        super(context, R.style.dialog_style);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The node must be a ResidualItem; any other ContentNode makes this cast throw
        // ClassCastException.
        this.item = (ResidualItem) item;
        this.position = position;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                if (listener != null) {
                    // The stored ResidualItem goes back to the listener as the ContentNode it
                    // arrived as.
                    listener.onCleanResidual(item, position);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.add_to_whitelist:
                if (listener != null) {
                    // After the whitelist callback the dialog also closes.
                    listener.onResidualAddWhiteList(item, position);
                }
                dismiss();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_residual);

        ClearItem clearItem = item.getContent();

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(clearItem.name);
        TextView subtitle = (TextView) findViewById(R.id.count);
        // The item name is put into the string before Html.fromHtml runs, so markup in the
        // resource and in the name are both rendered as styling.
        subtitle.setText(Html.fromHtml(getContext().getString(R.string.residual_dialog_subtitle, clearItem.name)));
        TextView size = (TextView) findViewById(R.id.size);
        size.setText(getContext().getString(R.string.cache_dialog_subtitle, SizeFormatter.valueToDiskSize(clearItem.size)));

        TextView paths = (TextView) findViewById(R.id.paths);

        StringBuilder stringBuilder = new StringBuilder();

        // Every path from getPathList is listed, one per line, with no cap.
        for (String singlePath : item.getPathList()) {
            stringBuilder.append(singlePath + "\n");
        }

        paths.setText(stringBuilder);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);
        findViewById(R.id.add_to_whitelist).setOnClickListener(this);

        // Exceptions from setting the question icon are swallowed so the dialog still opens.
        try {
            ImageView issueWarning = (ImageView) findViewById(R.id.issueWarning);

            issueWarning.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.ic_question));
        } catch (Exception e) {

        }

    }

    public void setListener(ResidualListener listener) {
        this.listener = listener;
    }
}
