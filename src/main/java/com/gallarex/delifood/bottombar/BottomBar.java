/*
 * A horizontal bar of four equal-width tabs built in code from the parallel arrays TAB_IDS and
 * TAB_TITLES. currentPosition is the only selection state: selecting clears the old tab's selected
 * flag, sets the new one and reports its view id to the listener. Each tab is a FrameLayout with a
 * centered title and a round badge in its top end corner that setBadgeCount shows or hides.
 */
package com.gallarex.delifood.bottombar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarex.delifood.R;

/**
 * The app's tab bar: home, categories, basket and account, left to right. Selecting a tab, by a
 * tap or in code, tells the listener the tab's id; a tab can show a count badge.
 */
public class BottomBar extends LinearLayout {

    /**
     * TAB_IDS and TAB_TITLES must have the same length and order, since index i of each makes one
     * tab and the tabs array is sized from TAB_IDS.
     */
    private static final int[] TAB_IDS = {R.id.tab_main1, R.id.tab_category1, R.id.tab_shop1, R.id.tab_account1};
    private static final int[] TAB_TITLES = {R.string.tab_main, R.string.tab_category, R.string.tab_shop, R.string.tab_account};

    private final BottomBarTab[] tabs = new BottomBarTab[TAB_IDS.length];
    private int currentPosition = 0;
    /**
     * Field initializers run before the constructor body, so the tabs built there take this
     * starting color; later changes go through setBadgeBackgroundColor.
     */
    private int badgeColor = 0xFFD84315;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so that each click listener keeps its own index.
            final int position = i;
            tabs[i] = new BottomBarTab(context, TAB_IDS[i], context.getString(TAB_TITLES[i]));
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
            // A width of 0 with weight 1 splits the bar's width equally among the four tabs.
            addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the first tab without reporting it, since no listener exists yet;
        // setOnTabSelectListener reports it later.
        tabs[0].setSelected(true);
    }

    /**
     * The listener is told of the tab selected now, and of each later selection.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        // Called at once with the current tab's id, so the caller learns the starting tab without
        // a click; a null listener throws NullPointerException here.
        listener.onTabSelected(TAB_IDS[currentPosition]);
    }

    /**
     * animate is accepted for the callers; the bar does not animate.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        // The old tab is cleared first, so selecting the tab already current clears and sets it
        // again and still reports its id to the listener.
        tabs[currentPosition].setSelected(false);
        currentPosition = position;
        tabs[position].setSelected(true);
        if (listener != null)
            listener.onTabSelected(TAB_IDS[position]);
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs[position];
    }

    public BottomBarTab getCurrentTab() {
        return tabs[currentPosition];
    }

    public void setBadgeBackgroundColor(int color) {
        badgeColor = color;
        // The cast holds because each BottomBarTab constructor gives its badge a GradientDrawable
        // background.
        for (BottomBarTab tab : tabs)
            ((GradientDrawable) tab.badge.getBackground()).setColor(color);
    }

    public final class BottomBarTab extends FrameLayout {
        final TextView title;
        final TextView badge;

        BottomBarTab(Context context, int id, String text) {
            super(context);
            setId(id);
            setBackgroundResource(R.drawable.bottom_bar_tab);
            title = new TextView(context);
            title.setText(text);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(0xFFFFFFFF);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            badge = new TextView(context);
            badge.setTextColor(0xFFFFFFFF);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(badgeColor);
            badge.setBackground(circle);
            badge.setVisibility(GONE);
            // 20 dp converted to pixels; at density 2 the badge is 40 by 40 pixels.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        /**
         * 0 hides the badge.
         */
        public void setBadgeCount(int count) {
            badge.setText(String.valueOf(count));
            // Only 0 hides the badge, so a negative count is shown as it is.
            badge.setVisibility(count == 0 ? GONE : VISIBLE);
        }
    }
}
