/*
 * Lists the session's orders, read live from the ApiResponseParser singleton, as ListView rows of
 * FoldingCell views in reverse list order. getView maps list position p to order index count - p -
 * 1, fills a title group and a content group of views, and fills a nested RecyclerView with the
 * order's dishes through OrderDetailsAdapter. selectedPositions holds the order indexes of
 * unfolded cells. The close button toggles one of them and calls notifyDataSetChanged, and the
 * next getView on a reused cell folds or unfolds it to match the set.
 */
package com.gallarex.delifood.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.tools.RippleView;
import com.ramotion.foldingcell.FoldingCell;

import java.util.HashSet;

public final class OrderListAdapter extends BaseAdapter {

  /**
   * Holds order indexes (count - position - 1), not list positions; being a set, it keeps each
   * index at most once.
   */
  private HashSet<Integer> selectedPositions = new HashSet<>();
  private    LayoutInflater inflater;
  private    Context        context;

  public OrderListAdapter(Context context) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Flips membership of one order index but does not refresh the list, so callers follow it with
   * notifyDataSetChanged, as the close button does.
   */
  public void toggleSelection(int pos) {
    if (selectedPositions.contains(pos)) {
      selectedPositions.remove(pos);
    } else {
      selectedPositions.add(pos);
    }
  }

  // Data
  @Override public int getCount() {
    return ApiResponseParser.getInstance().session.orders.size();
  }

  /**
   * Unlike getView, this and getItemId index the session list by the raw position, without the
   * reversal.
   */
  @Override public Object getItem(int position) {
    return ApiResponseParser.getInstance().session.orders.get(position);
  }

  @Override public long getItemId(int position) {
    return ApiResponseParser.getInstance().session.orders.get(position).orderId;
  }

  @Override public int getItemViewType(int position) {
    // A distinct view type per position makes the ListView hand back only a convertView built for
    // this same position.
    return position;
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    // Read once so every index in this call, and in the click listener below, uses the same count;
    // with 3 orders, position 0 binds order 2 and position 2 binds order 0.
    final int count = ApiResponseParser.getInstance().session.orders.size();
    final FoldingCell cell;

    OrderViewHolder viewHolder;
    if (convertView == null) {

      // Inflated with no parent, so the cell is not attached here; the ListView adds the returned
      // view itself.
      cell = (FoldingCell) inflater.inflate(R.layout.custom_order_item, null);
      // binding view parts to view holder
      viewHolder = new OrderViewHolder(cell);
      // The holder is kept on the tag so later reuse of this cell skips the findViewById lookups.
      cell.setTag(viewHolder);
    } else {
      cell = (FoldingCell) convertView;
      // Only reused cells are folded or unfolded here; a newly inflated cell keeps whatever state
      // its layout starts in.
      if (selectedPositions.contains(count - position - 1)) {
        cell.unfold(true);
      } else {
        cell.fold(true);
      }
      viewHolder = (OrderViewHolder) convertView.getTag();
    }

    viewHolder.titleDate.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getFormattedDate());
    viewHolder.titleDiscount.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getFormattedDiscount());
    viewHolder.titleFinalPrice.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).calculateTotal(true));
    viewHolder.titleStatus.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getStatusText());

    viewHolder.date.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getFormattedDate());
    viewHolder.discount.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getFormattedDiscount());
    viewHolder.finalPrice.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).calculateTotal(true));
    viewHolder.totalPrice.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getFormattedSubtotal(true));
    viewHolder.shippingCost.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).restaurant.shippingCost);
    viewHolder.status.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).getStatusText());
    viewHolder.restaurantName.setText(
        ApiResponseParser.getInstance().session.orders.get(count - position - 1).restaurant.name);

    // A new adapter and layout manager are set on every bind, so a reused cell's nested list shows
    // this order's dishes rather than the previous order's.
    OrderDetailsAdapter orderDetailsAdapter = new OrderDetailsAdapter(
        context, ApiResponseParser.getInstance().session.orders.get(count - position - 1).items);
    viewHolder.orderedFoods.setLayoutManager(new LinearLayoutManager(context));
    viewHolder.orderedFoods.setAdapter(orderDetailsAdapter);
    // The listener is replaced on each bind and captures this call's count and position, so it
    // toggles the order index shown in this cell and then rebinds all rows.
    viewHolder.closeButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
      @Override public void onRippleComplete() {
        toggleSelection(count - position - 1);
        notifyDataSetChanged();
      }
    });
    return cell;
  }

  /**
   * Tied to the order count so that every position-based view type stays in range; at least 1,
   * which a list requires, when there are no orders.
   */
  @Override public int getViewTypeCount() {
    return Math.max(1, getCount());
  }

  // View lookup cache
  private static class OrderViewHolder {

    /**
     * The four title* views are found by custom_order_item_title ids and the rest by
     * custom_order_item_content ids; getView writes date, discount, final price and status to both
     * groups.
     */
    TextView   titleDate;
    TextView   titleDiscount;
    TextView   titleFinalPrice;
    TextView   titleStatus;
    TextView   restaurantName;
    TextView   date;
    TextView   totalPrice;
    TextView   discount;
    TextView   finalPrice;
    RecyclerView orderedFoods;
    RippleView closeButton;
    TextView   shippingCost;
    TextView   status;

    public OrderViewHolder(View view) {
      restaurantName = (TextView) view.findViewById(R.id.custom_order_item_content_tv_restaurant_name);
      date = (TextView) view.findViewById(R.id.custom_order_item_content_tv_date);
      totalPrice = (TextView) view.findViewById(R.id.custom_order_item_content_tv_totalprice);
      discount = (TextView) view.findViewById(R.id.custom_order_item_content_tv_discount);
      finalPrice = (TextView) view.findViewById(R.id.custom_order_item_content_tv_finalprice);
      orderedFoods = (RecyclerView) view.findViewById(R.id.custom_order_item_content_rv_ordered_foods);
      closeButton = (RippleView) view.findViewById(R.id.custom_order_item_content_rp_close);
      shippingCost = (TextView) view.findViewById(R.id.custom_order_item_content_tv_shipping_cost);
      status = (TextView) view.findViewById(R.id.custom_order_item_content_tv_status);
      titleDate = (TextView) view.findViewById(R.id.custom_order_item_title_tv_date);
      titleDiscount = (TextView) view.findViewById(R.id.custom_order_item_title_tv_discount);
      titleFinalPrice = (TextView) view.findViewById(R.id.custom_order_item_title_tv_finalprice);
      titleStatus = (TextView) view.findViewById(R.id.custom_order_item_title_tv_status);
    }
  }
}
