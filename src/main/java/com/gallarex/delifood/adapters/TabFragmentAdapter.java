/*
 * Serves pager pages from a list of fragments in the order addFragment appended them, and getCount
 * is the list size. addFragment does not notify the pager, so fragments are added before the
 * adapter is attached, or followed by notifyDataSetChanged.
 */
package com.gallarex.delifood.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabFragmentAdapter extends FragmentPagerAdapter {

  private final List<Fragment> fragments = new ArrayList<>();

  public TabFragmentAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override public Fragment getItem(int position) {
    return fragments.get(position);
  }

  public void addFragment(Fragment fragment) {
    fragments.add(fragment);
  }

  @Override public int getCount() {
    return fragments.size();
  }
}
