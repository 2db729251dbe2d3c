/*
 * Abstract base for pager pages that accept a page-change listener and report whether their card
 * function is open.
 */
package com.dalrotor.removal.for_.android.card;

import android.support.v4.app.Fragment;

import com.dalrotor.removal.for_.android.model.listener.MainPagerChangerListener;

public abstract class MainPagerFragment extends Fragment {
    public abstract void setMainPagerChangerListener(MainPagerChangerListener listener);

    public abstract boolean determineMainPagerCardFunctionOpen();
}
