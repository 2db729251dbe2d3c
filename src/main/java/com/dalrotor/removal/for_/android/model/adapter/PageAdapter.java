/*
 * Supplies a FragmentPagerAdapter from a prebuilt list of DownloadedFilesFragment pages, using
 * each page's getName as its title.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalrotor.removal.for_.android.card.DownloadedFilesFragment;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
  List<DownloadedFilesFragment> pages=null;
  public PageAdapter(FragmentManager fm,List<DownloadedFilesFragment> mPages) {
    super(fm);
    pages=mPages;
  }
  @Override
  public int getCount() {
    return pages.size();
  }
  
  @Override
  public DownloadedFilesFragment getItem(int position) {
    // FragmentPagerAdapter asks for an item only when that page's fragment is not already
    // attached, so returning the prebuilt instance works.
    return pages.get(position);
  }
  @Override
  public CharSequence getPageTitle(int position) {
    return pages.get(position).getName();
  }
}
