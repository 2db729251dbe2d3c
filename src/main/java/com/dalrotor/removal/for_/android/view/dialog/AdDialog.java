/*
 * Shows one ad in a modal alert dialog. onCreate inflates the ad layout and fills the title,
 * description and cover image from the AdData passed to the constructor. It routes clicks on the
 * close icon and the ad box to onClick. The back key is swallowed, so the dialog closes only
 * through one of those two clicks.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.FacebookSdk;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.AdUtils;
import com.dalrotor.removal.for_.android.R;

public class AdDialog extends AlertDialog implements View.OnClickListener{

    /**
     * May be null; then the layout stays unfilled and the ad box gets no click listener, leaving
     * only the close icon active.
     */
    private AdData adData;

    public AdDialog(Context context, AdData adData) {
        // A theme id of 0 lets AlertDialog use its default theme.
        this(context, 0,adData);
    }

    public AdDialog(Context context,int themeResId, AdData adData) {
        super(context, themeResId);
        this.adData=adData;
    }
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_icon:
                dismiss();
                break;
            case R.id.ad_content_box:
                // Passes the click URL to AdUtils with the application context from the Facebook
                // SDK rather than the dialog's context, then closes.
                AdUtils.clickShuffleAds(FacebookSdk.getApplicationContext(), adData.clickUrl);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_admob);
       TextView title=(TextView)findViewById(R.id.ad_title);
        TextView desc=(TextView)findViewById(R.id.ad_desc);
        findViewById(R.id.close_icon).setOnClickListener(this);
        ImageView adImageView=(ImageView)findViewById(R.id.ad_img);
        AQuery aq=new AQuery(adImageView);
        if(adData!=null){
            findViewById(R.id.ad_content_box).setOnClickListener(this);
            title.setText(adData.title);
            desc.setText(adData.description);
            // AQuery loads the cover URL with memory and file caching and no target width, using
            // the placeholder drawable as its fallback image.
            aq.image(adData.coverUrl,true,true,0,R.drawable.ad_placeholder);
        }

    }
}
