/*
 * Shows the opening days, working hours, optional break hours and description of the restaurant
 * whose id is stored under RESTAURANT_ID_KEY. The id is read through NumberFormatter and the
 * restaurant is taken from the shared RestaurantRepository, so both must be set before this
 * fragment's view is created. Each listed open day gets the open colour. The break times are
 * hidden when either one is "00:00".
 */
package com.gallarex.delifood.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.api.detail.WeekDay;
import com.gallarex.delifood.tools.NumberFormatter;

public final class RestaurantInfoFragment extends Fragment {

    Restaurant restaurant;
    int restaurantId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        restaurantId = NumberFormatter.getInt(getContext(), getString(R.string.RESTAURANT_ID_KEY));
        // The repository must already hold this restaurant, since its fields are read directly
        // below.
        restaurant = RestaurantRepository.getInstance().getRestaurant(restaurantId);

        TextView tvSat = (TextView) view.findViewById(R.id.activity_restaurant_tv_sat);
        TextView tvSun = (TextView) view.findViewById(R.id.activity_restaurant_tv_sun);
        TextView tvMon = (TextView) view.findViewById(R.id.activity_restaurant_tv_mon);
        TextView tvTue = (TextView) view.findViewById(R.id.activity_restaurant_tv_tue);
        TextView tvWed = (TextView) view.findViewById(R.id.activity_restaurant_tv_wed);
        TextView tvThu = (TextView) view.findViewById(R.id.activity_restaurant_tv_thu);
        TextView tvFri = (TextView) view.findViewById(R.id.activity_restaurant_tv_fri);
        TextView tvOpenTime = (TextView) view.findViewById(R.id.activity_restaurant_tv_open_time);
        TextView tvCloseTime = (TextView) view.findViewById(R.id.activity_restaurant_tv_close_time);
        TextView tvOpenTime2 = (TextView) view.findViewById(R.id.activity_restaurant_tv_open_time2);
        TextView tvCloseTime2 = (TextView) view.findViewById(R.id.activity_restaurant_tv_close_time2);

        TextView tvDesc = (TextView) view.findViewById(R.id.activity_restaurant_tv_desc);

        // Order matters: index 0 is Saturday and index 6 is Friday, matching the switch cases
        // below.
        TextView[] textViews = {tvSat, tvSun, tvMon, tvTue, tvWed, tvThu, tvFri};

        // Days not listed in openDays keep the colour set by the layout.
        int open_color = getActivity().getResources().getColor(R.color.week_day_open);

        // Highlight the days on which the restaurant is open
        for (WeekDay i : restaurant.openDays)
            switch (i) {
                case sat: {
                    textViews[0].setTextColor(open_color);
                    break;
                }
                case sun: {
                    textViews[1].setTextColor(open_color);
                    break;
                }
                case mon: {
                    textViews[2].setTextColor(open_color);
                    break;
                }
                case tue: {
                    textViews[3].setTextColor(open_color);
                    break;
                }
                case wed: {
                    textViews[4].setTextColor(open_color);
                    break;
                }
                case thu: {
                    textViews[5].setTextColor(open_color);
                    break;
                }
                case fri: {
                    textViews[6].setTextColor(open_color);
                    break;
                }
            }

        // Keeps only the first five chars, e.g. "08:30:00" becomes "08:30", so each string must
        // hold at least five chars.
        tvOpenTime.setText(restaurant.workStart.substring(0, 5));
        tvCloseTime.setText(restaurant.workEnd.substring(0, 5));

        // A break is shown only when both ends differ from "00:00", e.g. 14:00 to 16:00; if either
        // end is "00:00", the second time pair and its separator are hidden.
        if (!restaurant.getBreakStart().equals("00:00") && !restaurant.getBreakEnd().equals("00:00")) {
            tvOpenTime2.setText(restaurant.getBreakStart());
            tvCloseTime2.setText(restaurant.getBreakEnd());
        } else {
            tvOpenTime2.setVisibility(View.GONE);
            tvCloseTime2.setVisibility(View.GONE);
            // The separator between the break times is looked up only when it has to be hidden.
            TextView tvTo2 = (TextView) view.findViewById(R.id.activity_restaurant_tv_to2);
            tvTo2.setVisibility(View.GONE);
        }


        tvDesc.setText(restaurant.description);


    }
}
