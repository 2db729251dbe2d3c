/*
 * Card page in the home pager that promotes power boost. It shows icons of the apps from
 * CardManager's list in three bound image views with a count message. Tapping the card opens
 * PowerBoostActivity and asks the listener to remove the card. onActivityCreated binds the views
 * before filling them.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.manager.CardManager;
import com.dalrotor.removal.for_.android.model.listener.MainPagerChangerListener;

import java.util.ArrayList;
import java.util.List;

public class PowerBoostCardFragment extends MainPagerFragment{

    private List<ImageView> iconViews;
    private MainPagerChangerListener listener;

    /**
     * The package at index i goes into the i-th view bound by bindIconViews, so binding must come
     * first. When the list is null, the icons and text stay as inflated.
     */
    private void showBoostAppIcons(){
        AppUtils2 appUtil = new AppUtils2(getActivity());
        List<String> addList = CardManager.getAddPowerBoostPackageName();
        if ( addList != null) {
            for ( int i = 0 ; i < addList.size() ; i++){
                ImageView iconView = iconViews.get(i);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(appUtil.getAppIcon(addList.get(i)));
            }
            TextView boostText = (TextView)getView().findViewById(R.id.content);
            // The number in the HTML string resource comes from getPowerBoostAppSize, not from the
            // length of the icon list.
            boostText.setText(Html.fromHtml(getString(R.string.card_power_boost_other_app, String.valueOf(CardManager.getPowerBoostAppSize()))));
        }
    }

    private void bindIconViews(){
        ImageView icon1 = (ImageView)getView().findViewById(R.id.antivirus_view1);
        ImageView icon2 = (ImageView)getView().findViewById(R.id.antivirus_view2);
        ImageView icon3 = (ImageView)getView().findViewById(R.id.antivirus_view3);
        iconViews.add(icon1);
        iconViews.add(icon2);
        iconViews.add(icon3);
    }

    @Override
    public boolean determineMainPagerCardFunctionOpen() {
        // Any nonzero lastpowerboosttime counts as a boost already run, and MainFragment's
        // onResume removes the card when this returns true.
        return ApplicationEx.getInstance().getGlobalSettingPreference().getLong("lastpowerboosttime",0)!=0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView next = (TextView)getView().findViewById(R.id.next_page);
        RelativeLayout powerboost = (RelativeLayout)getView().findViewById(R.id.card_power_boost);

        iconViews = new ArrayList<ImageView>();

        bindIconViews();
        showBoostAppIcons();

        next.setTextColor(ThemeUtils.getThemColor());
        next.setBackgroundDrawable(ThemeUtils.getMainPageThemDrawable(getContext()));

        powerboost.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                EventLogger2.countMainPagePromptFlurry(getContext(), 1, "PowerBoost Cleaner");

                Intent boost = new Intent(getActivity(), PowerBoostActivity.class);
                startActivity(boost);

                // The listener stays null until MainFragment sets it; until then the tap opens
                // PowerBoostActivity and the card stays in the pager.
                if( listener != null){
                    listener.removeCard();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_power_boost,container,false);
    }

    @Override
    public void setMainPagerChangerListener(MainPagerChangerListener l){
        this.listener = l;
    }


}
