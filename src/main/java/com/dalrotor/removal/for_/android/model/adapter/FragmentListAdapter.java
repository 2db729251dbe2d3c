/*
 * Backs a ViewPager with a caller-supplied list of fragments, one page per entry, and makes every
 * page count as changed whenever the data set is refreshed.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentListAdapter(android.support.v4.app.FragmentManager fm,List<Fragment> fragments,Context context) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	// -2 (POSITION_NONE): every page is treated as changed and recreated on refresh
	@Override
	public int getItemPosition(Object object) {
	   return -2;
	}

	@Override
	public Fragment getItem(int position) {
		
		// FragmentPagerAdapter asks for a fragment only when none is already attached for this
		// position; the same instance from the list is returned.
		return fragments.get(position);
	}

}
