package com.gallarex.delifood.adapters;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds fragments in the order they were added, so position N returns the Nth fragment added.
 */
public final class TabFragmentAdapter extends p {

  private final List<h> fragments = new ArrayList<>();

  public TabFragmentAdapter(m fm) {
    super(fm);
  }

  @Override public h a(int position) {
    return fragments.get(position);
  }

  /**
   * Each call raises the count by one; asking for a position not yet added throws
   * IndexOutOfBoundsException.
   */
  public void addFragment(h fragment) {
    fragments.add(fragment);
  }

  @Override public int b() {
    return fragments.size();
  }
}
