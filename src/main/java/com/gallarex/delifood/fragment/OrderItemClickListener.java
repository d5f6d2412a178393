package com.gallarex.delifood.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.gallarex.delifood.adapters.OrderListAdapter;
import com.ramotion.foldingcell.FoldingCell;

/**
 * Folds or unfolds a tapped order row and tells the adapter which order changed.
 */
final class OrderItemClickListener implements AdapterView.OnItemClickListener {


    private OrdersFragment fragment;
    private OrderListAdapter adapter;

    OrderItemClickListener(OrdersFragment fragment, OrderListAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row view must be a FoldingCell, otherwise this cast throws.
        FoldingCell cell = (FoldingCell) view;

        if (cell.isUnfolded()) {
            cell.fold(false);
        } else {
            cell.unfold(false);
        }

        // The toggle is recorded by order index, as the adapter reads it, as well as on the cell itself.
        adapter.toggleSelection(adapter.getCount() - position - 1);
    }
}
