/*
 * Shows a restaurant's comments in a list and lets the user write a new one. When the view is
 * created, it looks up the restaurant in RestaurantRepository and fetches its comments through
 * ApiClient. Once the response is parsed, it either attaches a CommentAdapter or, if the failure
 * message matches the offline text, replaces the host activity with NoConnectionActivity. Tapping
 * the add button opens a dialog. The dialog's text field, rating bar and submit button are stored
 * in package fields, where SubmitClickListener and RatingChangeListener read them.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.CommentAdapter;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.ElasticButton;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

public final class CommentFragment extends Fragment {
    private ParentTab parentTab;
    private int restaurantId;
    /**
     * SubmitClickListener reads commentInput, ratingBar, activity and restaurant directly. The
     * first two are reassigned each time a dialog opens, so a submit always reads the most
     * recently opened dialog.
     */
    EditText commentInput;
    private RecyclerView commentsList;
    RatingBar ratingBar;
    private FloatingActionButton addCommentButton;
    private ElasticButton submitButton;
    Activity activity;
    Restaurant restaurant;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured so that the callbacks below can reach the host activity; onViewCreated assigns
        // it again.
        activity =getActivity();
        View rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        return rootView;
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The restaurant id is read through NumberFormatter under the RESTAURANT_ID_KEY string,
        // not from fragment arguments.
        restaurantId = NumberFormatter.getInt(getContext(), getString(R.string.RESTAURANT_ID_KEY));

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        commentsList = (RecyclerView) rootView.findViewById(R.id.activity_comments_tv_recycle_comments);
        addCommentButton = (FloatingActionButton) rootView.findViewById(R.id.fab_addcomment);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built on every tap, so the fragment stops referring to the views
                // of any earlier dialog.
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_write_comment);

                dialog.setCancelable(true);

                commentInput = (EditText) dialog.findViewById(R.id.activity_comments_et_comment);

                submitButton = (ElasticButton) dialog.findViewById(R.id.activity_comments_btn_submit);


                ratingBar= (RatingBar) dialog.findViewById(R.id.activity_comments_ratingbar);
                // Starts at 2.5, so a user who submits without touching the bar sends 2.5 as the
                // rate.
                ratingBar.setRating((float)2.5);

                submitButton.setOnClickListener(new SubmitClickListener(CommentFragment.this));
                ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(CommentFragment.this));
                dialog.show();
            }
        });
        activity =getActivity();
        parentTab= (ParentTab) getActivity().getIntent().getSerializableExtra(getString(R.string.PARENT_KEY));

        restaurant=RestaurantRepository.getInstance().getRestaurant(restaurantId);
        ResponseCallback commentResponseCallback=new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The branch below depends on the loadSuccess and errorMessage values the
                // restaurant holds after parseComments has run on this body.
                restaurant.parseComments(response);

                if (restaurant.loadSuccess) {
                    // The adapter is given only the restaurant id, not the response text.
                    CommentAdapter commentAdapter=new CommentAdapter(getActivity(),restaurantId);

                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
                    commentsList.setLayoutManager(linearLayoutManager);
                    commentsList.setAdapter(commentAdapter);
                }else if(restaurant.errorMessage.equals(AppStrings.offlineMessage)){
                    Activity _activity=activity;
                    Intent intent = new Intent(_activity, NoConnectionActivity.class);
                    intent.putExtra("parent", RestaurantActivity.class);
                    _activity.startActivity(intent);
                    _activity.overridePendingTransition(R.anim.fadeonnorp,R.anim.fadeoffnorp);
                    // finish removes the current activity, so going back from NoConnectionActivity
                    // does not land on it.
                    _activity.finish();

                }

            }
        };
        // For a restaurantId of 42, the GET goes to commentsUrl followed by 42, ending in
        // res_id=42. ApiClient dismisses the loading dialog before the callback runs.
        ApiClient.fetchAsync(commentResponseCallback, LoadingDialog.show(getActivity()), ApiClient.commentsUrl + restaurant.restaurantId,getActivity());

    }
}
