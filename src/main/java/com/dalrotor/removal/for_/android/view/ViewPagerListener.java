package com.dalrotor.removal.for_.android.view;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own. Implementing it means implementing ViewPager.OnPageChangeListener.
 */
public interface ViewPagerListener extends ViewPager.OnPageChangeListener {

}
