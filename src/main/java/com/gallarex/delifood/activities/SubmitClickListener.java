/*
 * Handles the comment dialog's submit button. It requires a logged-in session and non-empty text,
 * and otherwise shows a snackbar on activity_comment_root. A valid comment is packed into JSON
 * with the session user id, restaurant id, rating and text, then posted with ApiClient.postAsync.
 * The server's message is shown in an info dialog. All input comes from the fields CommentFragment
 * set when it opened the dialog.
 */
package com.gallarex.delifood.activities;

import android.content.DialogInterface;
import android.view.View;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class SubmitClickListener implements View.OnClickListener {

    final CommentFragment fragment;
    SubmitClickListener(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {

        if (ApiResponseParser.getInstance().loggedIn) {

            // Only the exact empty string is rejected; text made only of spaces is still posted.
            if(!fragment.commentInput.getText().toString().equals("")) {
                JSONObject commentData = new JSONObject();
                try {
                    commentData.put(fragment.getString(R.string.api_submit_comment_user_id_parameter), ApiResponseParser.getInstance().session.id);
                    commentData.put(fragment.getString(R.string.api_submit_comment_restaurant_id_parameter), fragment.restaurant.restaurantId);
                    // getRating returns a float such as 3.5, which is stored as a JSON number.
                    commentData.put(fragment.getString(R.string.api_submit_comment_rate_parameter), fragment.ratingBar.getRating());
                    commentData.put(fragment.getString(R.string.api_submit_comment_text_parameter), fragment.commentInput.getText().toString());
                } catch (JSONException e) {
                    // A failed put is only logged; the request is still posted with whatever keys
                    // were added before the failure.
                    e.printStackTrace();
                }
                ResponseCallback commentResponseCallback = new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = null;
                        try {
                            // The body must be an object holding response.msg. ApiClient returns
                            // an empty string on any network failure, which fails parsing here and
                            // leads to the offline error.
                            json = new JSONObject(response);

                            Dialogs.showDialog(fragment.activity, fragment.activity.getString(R.string.info), json.getJSONObject("response").getString("msg"), fragment.activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } catch (JSONException e) {
                            Dialogs.showOfflineError(fragment.activity);
                            e.printStackTrace();
                        }


                    }
                };

                ApiClient.postAsync(commentResponseCallback, LoadingDialog.show(fragment.activity), ApiClient.commentSubmitUrl, commentData, fragment.activity);
            }else{

                Dialogs.showSnackbar(fragment.activity, fragment.getString(R.string.please_enter_a_comment), R.id.activity_comment_root, 2000);

            }

        } else {

            Dialogs.showSnackbar(fragment.activity, fragment.getString(R.string.you_have_to_login_first), R.id.activity_comment_root, 2000);

        }
    }
}
