/*
 * Builds a tappable rounded menu entry. style sets the title and its colour, a GradientDrawable
 * background whose corner radius depends on the menu type, and the click listener on the pill,
 * then returns the icon view. Each constructor fills that icon either from a Drawable, tinted with
 * the text colour, or from an image URL, and hides it when none is given.
 */
package com.norvario.core.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;

/**
 * A menu entry of the rounded list: icon and title on a rounded shape in the button colour. Menu
 * type "6" gives a full pill, the others a rounded rectangle.
 */
public class RoundedView extends BaseView {

    public RoundedView(CoordinatorActivity act, String title, String bgHex, String textHex, String menuType, Drawable icon, Delegate onClick) {
        super(act);
        ImageView iv = style(title, bgHex, textHex, menuType, onClick);
        // A null drawable hides the icon; the null is still set on the view and the tint is still
        // applied.
        if (icon == null) iv.setVisibility(GONE);
        iv.setImageDrawable(icon);
        if (!mAct.isNullOrEmpty(textHex)) iv.setColorFilter(Color.parseColor(textHex));
    }

    public RoundedView(CoordinatorActivity act, String title, String bgHex, String textHex, String menuType, String imageUrl, Delegate onClick) {
        super(act);
        ImageView iv = style(title, bgHex, textHex, menuType, onClick);
        if (mAct.isNullOrEmpty(imageUrl)) iv.setVisibility(GONE);
        else Glide.with(act).load(imageUrl).into(iv);
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.rounded_view, this);
    }

    private ImageView style(String title, String bgHex, String textHex, String menuType, final Delegate onClick) {
        TextView text = findViewById(R.id.rounded_text);
        text.setText(title);
        if (!mAct.isNullOrEmpty(textHex)) text.setTextColor(Color.parseColor(textHex));
        GradientDrawable shape = new GradientDrawable();
        // Type "6" uses a 100 dp radius for a fully rounded pill; every other type, including
        // null, gets 12 dp. Calling "6".equals keeps a null menuType from throwing.
        shape.setCornerRadius(mAct.getDP("6".equals(menuType) ? 100 : 12));
        // With no bgHex, the shape takes the app-wide CoordinatorActivity.appColor.
        shape.setColor(mAct.isNullOrEmpty(bgHex) ? CoordinatorActivity.appColor : Color.parseColor(bgHex));
        findViewById(R.id.rounded_pill).setBackground(shape);
        // The listener sits on the pill, not on this whole view.
        findViewById(R.id.rounded_pill).setOnClickListener(v -> onClick.execute());
        return findViewById(R.id.rounded_icon);
    }
}
