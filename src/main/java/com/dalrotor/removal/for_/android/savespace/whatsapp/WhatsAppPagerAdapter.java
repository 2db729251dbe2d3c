package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.support.v4.app.l;
import android.support.v4.app.o;

import java.util.List;

public class WhatsAppPagerAdapter extends o {

	List<WhatsAppFilesFragment> fragments = null;

	/**
	 * The list is used as given and must not be null, because getCount reads its size.
	 */
	public WhatsAppPagerAdapter(l fm, List<WhatsAppFilesFragment> fragmentsFiles) {
		super(fm);
		fragments = fragmentsFiles;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public WhatsAppFilesFragment getItem(int position) {
		// Returns the pre-built instance, so a position always maps to the same fragment object.
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getName();
	}
}
