/*
 * Static helpers that look views up by id in the given activity to set text, visibility,
 * listeners, images, looping animations and tab fonts, plus wrappers for dialogs, snackbars and
 * toasts. Every dialog is built by HeaderDialogBuilder, and showError, showOfflineError,
 * showLoginRequired and showHint are layered on showDialog and showConfirmDialog. Each view helper
 * expects the id to be in the activity's current layout, since findViewById returns null otherwise
 * and the call then throws.
 */
package com.gallarex.delifood.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.bottombar.BottomBar;
import com.gallarex.delifood.tools.mydialog.HeaderDialogBuilder;
import com.squareup.picasso.Picasso;

/**
 * The app's small view helpers and its dialogs, snackbars and toasts; one method a purpose.
 */
public final class Dialogs {

    /**
     * The cast needs the view to be a TextView or a subclass of it, such as Button.
     */
    public static void setText(Activity activity, int viewId, CharSequence text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /**
     * Hidden views take no room (GONE).
     */
    public static void setVisible(Activity activity, int viewId, boolean visible) {
        activity.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setOnClick(Activity activity, int viewId, View.OnClickListener listener) {
        activity.findViewById(viewId).setOnClickListener(listener);
    }

    /**
     * Underlined text that acts as a link.
     */
    public static void setClickableText(Activity activity, int viewId, CharSequence text, View.OnClickListener listener) {
        TextView textView = (TextView) activity.findViewById(viewId);
        textView.setText(text);
        // The OR adds the underline and keeps the other paint flags already on the view.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(listener);
    }

    /**
     * The placeholder shows until the image arrives, and stays when it cannot be loaded.
     */
    public static void loadImage(Activity activity, int viewId, int placeholderId, String url) {
        // The null callback means the caller gets no notice of success or failure.
        Picasso.with(activity).load(url).placeholder(placeholderId).into((ImageView) activity.findViewById(viewId), null);
    }

    /**
     * Plays the animations one after another on the view, starting over after the last.
     */
    public static void setAnimations(Activity activity, int viewId, final Animation[] animations) {
        final View view = activity.findViewById(viewId);
        // Needs at least one animation: an empty array skips the loop and then throws at
        // animations[0].
        for (int i = 0; i < animations.length; i++) {
            // The modulo wraps the last index to 0, so [a, b, c] chains a to b, b to c and c back
            // to a; a single animation restarts itself.
            final Animation next = animations[(i + 1) % animations.length];
            // Replaces any listener already set on each Animation, so sharing these objects with
            // other code drops that code's listener.
            animations[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(next);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        view.startAnimation(animations[0]);
    }

    /**
     * Gives every tab title of the layout the font under assets/.
     */
    public static void applyFont(Activity activity, TabLayout tabLayout, String fontPath) {
        // A new Typeface is loaded from the assets on every call.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        // Casts the TabLayout's first child and each of its children to ViewGroup; only TextViews
        // directly inside a tab get the font.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView)
                    ((TextView) tab.getChildAt(j)).setTypeface(typeface);
            }
        }
    }

    /**
     * durationMillis: how long the snackbar stays on the view rootId.
     */
    public static void showSnackbar(Activity activity, String text, int rootId, int durationMillis) {
        // LENGTH_INDEFINITE is only a starting value, since setDuration then sets durationMillis;
        // 2000 keeps the snackbar for two seconds.
        Snackbar snackbar = Snackbar.make(activity.findViewById(rootId), text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(durationMillis);
        snackbar.show();
    }

    public static void showToast(Activity activity, String text) {
        // Always LENGTH_LONG; there is no way to ask for a short toast.
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    public static void showDialog(Activity activity, String title, String message, String button) {
        // Passes a null listener, so the button only closes the dialog.
        showDialog(activity, title, message, button, null);
    }

    /**
     * listener may be null: the button then only closes the dialog.
     */
    public static void showDialog(Activity activity, String title, String message, String button, DialogInterface.OnClickListener listener) {
        new HeaderDialogBuilder(activity)
                .setHeaderTitle(title)
                .setContentText(message)
                .setPositiveButton(button, listener)
                .show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String yes, String no,
                                         DialogInterface.OnClickListener onYes) {
        // Passes a null onNo, so the negative button only closes the dialog.
        showConfirmDialog(activity, title, message, yes, no, onYes, null);
    }

    /**
     * onNo may be null: "no" then only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String yes, String no,
                                         DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        new HeaderDialogBuilder(activity)
                .setHeaderTitle(title)
                .setContentText(message)
                .setPositiveButton(yes, onYes)
                .setNegativeButton(no, onNo)
                .show();
    }

    /**
     * For requests that got no readable answer.
     */
    public static void showOfflineError(Activity activity) {
        showError(activity, AppStrings.offlineMessage);
    }

    public static void showError(Activity activity, String message) {
        // The title and the button text come from the error and ok string resources.
        showDialog(activity, activity.getString(R.string.error), message, activity.getString(R.string.ok));
    }

    /**
     * Offers the account tab (the fourth) to sign in.
     */
    public static void showLoginRequired(Activity activity, final BottomBar bottomBar) {
        showConfirmDialog(activity, activity.getString(R.string.info), activity.getString(R.string.login_required),
                activity.getString(R.string.login), activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 3 is the fourth entry of BottomBar's TAB_IDS; selecting it reports
                        // that tab's id to the bar's listener, and the true for animate has no
                        // effect.
                        bottomBar.selectTabAtPosition(3, true);
                    }
                });
    }

    /**
     * Explains a control: the view shakes while its hint is shown. Callers keep it to one time.
     */
    public static void showHint(Activity activity, int viewId, String title, String content) {
        // The one-second shake starts before the dialog opens, so it plays while the dialog is
        // showing.
        YoYo.with(Techniques.Tada).duration(1000).playOn(activity.findViewById(viewId));
        showDialog(activity, title, content, activity.getString(R.string.ok));
    }
}
