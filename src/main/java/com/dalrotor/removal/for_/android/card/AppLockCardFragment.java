/*
 * Shows a main-pager card that promotes the app lock feature and opens its setup flow when tapped.
 * onCreateView inflates the card layout, and onActivityCreated then fills in its text, icons and
 * themed background and attaches the click handler, so it relies on that view already existing. A
 * tap logs an event, resets a static entry-source field, starts ApplockStep1Activity and, if a
 * listener was set through setMainPagerChangerListener, asks it to remove the card.
 * determineMainPagerCardFunctionOpen reports whether app lock is already on.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.listener.MainPagerChangerListener;

public class AppLockCardFragment extends MainPagerFragment {

    /**
     * Stays null until setMainPagerChangerListener is called, so the click handler checks it
     * before use.
     */
    private MainPagerChangerListener cardListener;

    @Override
    public boolean determineMainPagerCardFunctionOpen() {
        // With no context the fragment is not attached, so the card is reported as off without
        // querying AppLockUtil.
        if (getContext() == null) {
            return false;
        }

        return AppLockUtil.isApplockOpen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) getView().findViewById(R.id.tv_action_name)).setText(getResources().getString(2131230795));
        ((TextView) getView().findViewById(R.id.tv_card_description)).setText(getResources().getString(2131231143));
        ((ImageView) getView().findViewById(R.id.iv_action_icon)).setImageDrawable(getResources().getDrawable(2130837870));

        getView().findViewById(R.id.iconfont).setBackgroundDrawable(
            FontIconDrawable.inflate(getContext(), 2131034151));
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.linearLayout3);
        layout.setBackgroundDrawable(ThemeUtils.getMainPageThemDrawableRadius(getContext()));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventLogger2.countMainPagePromptFlurry(getContext(), 1, "AppLock");

                // Set before the activity starts, so the app lock screens launched from here read
                // 0 as their entry source.
                ApplicationEx.appLockEntrySource = 0;
                Intent applockIntent = new Intent(getActivity(), ApplockStep1Activity.class);
                AppLockCardFragment.this.startActivity(applockIntent);

                // The card is removed only after the activity has been started; without a listener
                // it stays in the pager.
                if (cardListener != null) {
                    cardListener.removeCard();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2130903264, container, false);
    }

    @Override
    public void setMainPagerChangerListener(MainPagerChangerListener mainPagerChangerListener){
        cardListener = mainPagerChangerListener;
    }
}
