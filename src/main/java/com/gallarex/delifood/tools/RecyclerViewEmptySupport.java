package com.gallarex.delifood.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    // Shows the empty view instead of the list while the adapter has no items.
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // Without an empty view, the list's visibility is left untouched.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the adapter it watched, so that it is never registered twice.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        super.setAdapter(adapter);
        if(adapter != null)
            adapter.registerAdapterDataObserver(dataObserver);

        // Runs the check once right away so visibility matches the new adapter without waiting for
        // a change.
        dataObserver.onChanged();
    }

    /**
     * This does not re-run the check, so set it before setAdapter or the views keep their
     * visibility until onChanged() next runs.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
