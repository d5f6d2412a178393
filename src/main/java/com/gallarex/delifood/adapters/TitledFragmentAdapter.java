/*
 * Serves pager pages and their titles from two lists that addFragment fills together, so index i
 * of each list belongs to the same page; getItem, getCount and getPageTitle read them by position.
 */
package com.gallarex.delifood.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TitledFragmentAdapter extends FragmentPagerAdapter {

  private final List<Fragment>    fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  public TitledFragmentAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override public Fragment getItem(int position) {
    return fragments.get(position);
  }

  /**
   * Appending to both lists in one call keeps them the same length.
   */
  public void addFragment(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  @Override public int getCount() {
    return fragments.size();
  }

  @Override public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
