/*
 * A callback that BottomBar calls each time a tab becomes selected, including once when the
 * listener is registered.
 */
package com.gallarex.delifood.bottombar;

public interface OnTabSelectListener {
    /**
     * tabId is the selected tab's view id (R.id.tab_main1 and so on).
     */
    void onTabSelected(int tabId);
}
