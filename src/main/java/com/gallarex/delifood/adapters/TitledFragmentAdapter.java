package com.gallarex.delifood.adapters;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists. addFragment appends to both, so the title at index N
 * belongs to fragment N.
 */
public final class TitledFragmentAdapter extends p {

  private final List<h>    fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  public TitledFragmentAdapter(m fm) {
    super(fm);
  }

  @Override public h a(int position) {
    return fragments.get(position);
  }

  public void addFragment(h fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  @Override public int b() {
    return fragments.size();
  }

  /**
   * Returns the title passed with the fragment at this position; an index with no fragment throws
   * IndexOutOfBoundsException.
   */
  @Override public CharSequence b(int position) {
    return titles.get(position);
  }
}
