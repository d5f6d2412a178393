/*
 * Builds titleless, non-cancelable dialogs holding a NewtonCradleLoading view, and tracks each one
 * in a static list from creation by show until dismiss. The constructor is private, so show is the
 * only way to create one. dismiss removes the entry, closes a showing dialog and stops the
 * loader's ball animations.
 */
package com.gallarex.delifood.tools;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.gallarex.delifood.R;
import com.victor.loading.newton.NewtonCradleLoading;

import java.util.ArrayList;
import java.util.List;

public final class LoadingDialog {

    private static int instanceCount = 0;
    private int id;

    public Dialog dialog;
    public NewtonCradleLoading loadingView;
    public static List<LoadingDialog> instances;

    private LoadingDialog(final Activity activity) {
        // Ids count up from 0 in creation order through the counter shared by all instances.
        id = instanceCount++;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_loading_view);
        dialog.setCancelable(false);
        // A transparent window background leaves only the loading layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView = (NewtonCradleLoading) dialog.findViewById(R.id.newton_cradle_loading);
        loadingView.setLoadingColor(activity.getResources().getColor(R.color.yellow_texts));
    }

    static {
        instances = new ArrayList<>();
    }

    public static LoadingDialog show(final Activity activity) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        // An instance stays in instances until dismiss is called.
        instances.add(loadingDialog);
        return loadingDialog;
    }

    public final void dismiss() {
        // Removal comes before the showing check, so the entry leaves the list even when the
        // dialog is not showing.
        instances.remove(this);
        final Dialog instance = dialog;
        // Closes nothing unless the dialog is showing, so a second call is a no-op.
        if (instance != null && instance.isShowing()) {
            instance.dismiss();

            loadingView.started = false;
            loadingView.firstBall.clearAnimation();
            loadingView.secondBall.clearAnimation();
            loadingView.thirdBall.clearAnimation();
            loadingView.fourthBall.clearAnimation();
            loadingView.fifthBall.clearAnimation();
        }
    }
}
