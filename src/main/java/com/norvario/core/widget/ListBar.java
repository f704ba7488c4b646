/*
 * Builds one menu row from a title, hex colours, a click delegate and, in some constructors, an
 * icon given as a URL or a Drawable. The short constructors forward with the separator shown and
 * no background colour. The long ones call style for the title, colours, chevron and click. The
 * icon constructors then call showIcon, which reveals the icon view and, unless hidden, a
 * separator coloured like the text.
 */
package com.norvario.core.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;

/**
 * A menu row: an optional icon (a named drawable tinted with the icon colour, or an image URL),
 * the title and an optional chevron. With an icon, a thin line parts it from the title unless the
 * separator is hidden.
 */
public class ListBar extends BaseView {

    public ListBar(CoordinatorActivity act, String title, String textHex, String iconHex, Delegate onClick, boolean showIndicator) {
        // Forwards with hideSeparator false and no background hex.
        this(act, title, textHex, iconHex, onClick, showIndicator, false, null);
    }

    public ListBar(CoordinatorActivity act, String title, String imageUrl, String textHex, String iconHex, Delegate onClick, boolean showIndicator) {
        this(act, title, imageUrl, textHex, iconHex, onClick, showIndicator, false, null);
    }

    public ListBar(CoordinatorActivity act, String title, Drawable icon, String textHex, String iconHex, Delegate onClick, boolean showIndicator) {
        this(act, title, icon, textHex, iconHex, onClick, showIndicator, false, null);
    }

    public ListBar(CoordinatorActivity act, String title, String textHex, String iconHex, Delegate onClick, boolean showIndicator, boolean hideSeparator, String bgHex) {
        super(act);
        style(title, textHex, iconHex, onClick, showIndicator, bgHex);
    }

    public ListBar(CoordinatorActivity act, String title, String imageUrl, String textHex, String iconHex, Delegate onClick, boolean showIndicator, boolean hideSeparator, String bgHex) {
        super(act);
        style(title, textHex, iconHex, onClick, showIndicator, bgHex);
        ImageView icon = showIcon(hideSeparator, textHex);
        // The URL icon is loaded without a colour filter, unlike the Drawable icon. With no URL,
        // showIcon has still made the icon view visible, but it stays empty.
        if (!mAct.isNullOrEmpty(imageUrl)) Glide.with(act).load(imageUrl).into(icon);
    }

    public ListBar(CoordinatorActivity act, String title, Drawable drawable, String textHex, String iconHex, Delegate onClick, boolean showIndicator, boolean hideSeparator, String bgHex) {
        super(act);
        style(title, textHex, iconHex, onClick, showIndicator, bgHex);
        ImageView icon = showIcon(hideSeparator, textHex);
        icon.setImageDrawable(drawable);
        // The drawable icon is tinted with iconHex, the same colour the chevron gets in style.
        if (!mAct.isNullOrEmpty(iconHex)) icon.setColorFilter(Color.parseColor(iconHex));
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.list_bar, this);
    }

    /**
     * Runs for every constructor: sets the title and its optional colour, the row background, the
     * chevron when asked for, and a click listener that runs the delegate.
     */
    private void style(String title, String textHex, String iconHex, final Delegate onClick, boolean showIndicator, String bgHex) {
        TextView text = findViewById(R.id.list_item_text);
        text.setText(title);
        // Each colour is applied only when its hex string is non-empty; otherwise the layout's own
        // colour stays. A malformed non-empty hex makes Color.parseColor throw.
        if (!mAct.isNullOrEmpty(textHex)) text.setTextColor(Color.parseColor(textHex));
        if (!mAct.isNullOrEmpty(bgHex)) setBackgroundColor(Color.parseColor(bgHex));
        if (showIndicator) {
            ImageView indicator = findViewById(R.id.list_item_indicator);
            indicator.setVisibility(VISIBLE);
            if (!mAct.isNullOrEmpty(iconHex)) indicator.setColorFilter(Color.parseColor(iconHex));
        }
        // onClick must be non-null, since the listener calls execute on it with no check.
        setOnClickListener(v -> onClick.execute());
    }

    /**
     * Reveals the icon view and returns it for the caller to fill. The separator takes the text
     * colour, or light grey when no text colour is given; for example, textHex "#FF0000" gives a
     * red line.
     */
    private ImageView showIcon(boolean hideSeparator, String textHex) {
        if (!hideSeparator) {
            View separator = findViewById(R.id.list_item_separator);
            separator.setVisibility(VISIBLE);
            separator.setBackgroundColor(mAct.isNullOrEmpty(textHex) ? Color.LTGRAY : Color.parseColor(textHex));
        }
        ImageView icon = findViewById(R.id.list_item_icon);
        icon.setVisibility(VISIBLE);
        return icon;
    }
}
