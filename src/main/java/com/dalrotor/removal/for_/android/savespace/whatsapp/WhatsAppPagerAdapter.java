/*
 * Serves a fixed list of file fragments as pager pages, one per position, each titled with its
 * fragment's name.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WhatsAppPagerAdapter extends FragmentPagerAdapter {

	List<WhatsAppFilesFragment> fragments = null;

	public WhatsAppPagerAdapter(FragmentManager fm, List<WhatsAppFilesFragment> fragmentsFiles) {
		super(fm);
		fragments = fragmentsFiles;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public WhatsAppFilesFragment getItem(int position) {
		// Returns the stored instance instead of creating a new fragment.
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getName();
	}
}
