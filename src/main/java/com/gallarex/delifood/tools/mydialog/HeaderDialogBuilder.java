/*
 * Builds an AlertDialog whose body is one inflated layout holding a header (icon, title,
 * container, shadow) and two content text views. The constructor looks the views up once and keeps
 * them in fields, and the chainable setters then change those views directly. setIcon and setTitle
 * are sent to the header versions, so callers of the standard builder API still fill the custom
 * header. Content text goes to both content views, and showJustifiedContent chooses which one is
 * shown.
 */
package com.gallarex.delifood.tools.mydialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarex.delifood.R;

/**
 * a tool to make custom dialog boxes easier
 */
public final class HeaderDialogBuilder extends AlertDialog.Builder {
    boolean enabled = false;

    ContentTextViewJustified justifiedContentView;
    ContentTextView contentView;
    TextView titleView;
    ImageView iconView;
    LinearLayout containerLayout;
    View topShadowView;

    public HeaderDialogBuilder(Context context) {
        super(context, R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.header_dialog_content, null);

        justifiedContentView = (ContentTextViewJustified) view.findViewById(R.id.content_justified);
        contentView = (ContentTextView) view.findViewById(R.id.content);
        titleView = (TextView) view.findViewById(R.id.title);
        // Only the centered view gets link handling, so links in the text can be clicked there but
        // not in the justified view.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        iconView = (ImageView)view.findViewById(R.id.icon);
        containerLayout = (LinearLayout)view.findViewById(R.id.layout);
        topShadowView = view.findViewById(R.id.top_shadow);

        // attach the custom view directly to the builder's dialog params
        setView(view);
    }

    public final HeaderDialogBuilder setHeaderBackgroundColor(int color) {
        containerLayout.setBackgroundColor(color);
        return this;
    }

    public final HeaderDialogBuilder setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    /**
     * Overrides the inherited setIcon(Drawable) so that it also shows the custom header.
     */
    @Override
    public final AlertDialog.Builder setIcon(Drawable drawable) {
        return setHeaderIcon(drawable);
    }

    public final HeaderDialogBuilder setHeaderIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);

        // The first icon or title call shows the container and shadow if they are GONE, and
        // nothing in this class hides them again.
        if(containerLayout.getVisibility() == View.GONE) {
            containerLayout.setVisibility(View.VISIBLE);
        }

        if(topShadowView.getVisibility() == View.GONE) {
            topShadowView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * Overrides the inherited setTitle(CharSequence) in the same way, so the text goes to the custom
     * title view.
     */
    @Override
    public final AlertDialog.Builder setTitle(CharSequence charSequence) {
        return setHeaderTitle(charSequence);
    }

    public final HeaderDialogBuilder setHeaderTitle(CharSequence charSequence) {
        titleView.setText(charSequence);
        titleView.setVisibility(View.VISIBLE);

        if(containerLayout.getVisibility() == View.GONE) {
            containerLayout.setVisibility(View.VISIBLE);
        }

        if(topShadowView.getVisibility() == View.GONE) {
            topShadowView.setVisibility(View.VISIBLE);
        }

        // The padding depends on the icon already being visible, so call setHeaderIcon before
        // setHeaderTitle to get it; for example, an xdpi of 320 gives 8 * 2 = 16 pixels of top
        // padding.
        if(iconView.getVisibility() == View.VISIBLE) {
            titleView.setPadding(0, Math.round(8 * (getContext().getResources().getDisplayMetrics().xdpi / 160)), 0, 0);
        }

        return this;
    }

    /**
     * Hides the centered view and shows the justified one, and this class has no call that
     * switches back.
     */
    public final HeaderDialogBuilder showJustifiedContent() {
        if(contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
        }

        if(justifiedContentView.getVisibility() == View.GONE) {
            justifiedContentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Both views get the same text, so the shown one has it whether showJustifiedContent is called
     * before or after this.
     */
    public final HeaderDialogBuilder setContentText(CharSequence text) {
        contentView.setText(text);
        justifiedContentView.setText(text);

        return this;
    }
}
