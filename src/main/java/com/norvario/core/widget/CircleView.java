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
 * A menu button: an icon (a named drawable, tinted, or an image URL) over its title. The icon
 * holder is a ring in the fill colour when circled, a solid shape in it when filled, and otherwise
 * takes the background colour if one is given.
 */
public class CircleView extends BaseView {

    private ImageView circle;

    public CircleView(CoordinatorActivity act, String title, String fillHex, String textHex, String imageUrl, Delegate onClick, boolean circled) {
        this(act, title, fillHex, textHex, imageUrl, onClick, circled, false, null);
    }

    public CircleView(CoordinatorActivity act, String title, String fillHex, String textHex, Drawable icon, Delegate onClick, boolean circled) {
        this(act, title, fillHex, textHex, icon, onClick, circled, false, null);
    }

    public CircleView(CoordinatorActivity act, String title, String fillHex, String textHex, String imageUrl, Delegate onClick, boolean circled, boolean filled, String bgHex) {
        super(act);
        style(title, fillHex, textHex, onClick, circled, filled, bgHex);
        if (!mAct.isNullOrEmpty(imageUrl)) Glide.with(act).load(imageUrl).into(circle);
    }

    public CircleView(CoordinatorActivity act, String title, String fillHex, String textHex, Drawable icon, Delegate onClick, boolean circled, boolean filled, String bgHex) {
        super(act);
        Integer tint = style(title, fillHex, textHex, onClick, circled, filled, bgHex);
        circle.setImageDrawable(icon);
        if (tint != null) circle.setColorFilter(tint);
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.circle_view, this);
        circle = findViewById(R.id.circle);
    }

    /**
     * @return the icon tint, or null without a fill colour
     */
    private Integer style(String title, String fillHex, String textHex, final Delegate onClick, boolean circled, boolean filled, String bgHex) {
        TextView text = findViewById(R.id.circle_text);
        text.setText(title);
        if (!mAct.isNullOrEmpty(textHex)) text.setTextColor(Color.parseColor(textHex));
        setOnClickListener(v -> onClick.execute());

        Integer fill = mAct.isNullOrEmpty(fillHex) ? null : Color.parseColor(fillHex);
        boolean hasBg = !mAct.isNullOrEmpty(bgHex);
        if (circled || (filled && fill != null) || hasBg) {
            GradientDrawable shape = new GradientDrawable();
            if (circled) shape.setShape(GradientDrawable.OVAL);
            else shape.setCornerRadius(mAct.getDP(8));
            if (filled && fill != null) shape.setColor(fill);
            else if (hasBg) shape.setColor(Color.parseColor(bgHex));
            if (circled && !filled && fill != null) shape.setStroke(mAct.getDP(2), fill);
            findViewById(R.id.circle_constraint).setBackground(shape);
        }
        if (fill == null) return null;
        // A filled holder shows the icon in a colour that stands out from the fill.
        return filled ? (mAct.isLightColor(fill) ? Color.parseColor("#121212") : Color.WHITE) : fill;
    }

    /**
     * Hides the icon and title, leaving the background image.
     */
    public void hideForeground() {
        findViewById(R.id.circle_constraint).setVisibility(INVISIBLE);
        findViewById(R.id.circle_text).setVisibility(INVISIBLE);
    }
}
