/*
 * Wraps a drawer's content view in a white frame that fills its parent; because the frame is
 * clickable, it takes touches that land on it rather than letting them fall through to the views
 * behind.
 */
package com.norvario.core.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvario.core.base.CoordinatorActivity;

/**
 * The side drawer's panel around its content (the drawer submenu).
 */
public class DrawerView extends FrameLayout {

    public DrawerView(CoordinatorActivity activity, View content) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
