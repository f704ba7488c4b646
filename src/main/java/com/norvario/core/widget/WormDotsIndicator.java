/*
 * Draws one dot per ViewPager page and highlights the dot of the current page. setViewPager hooks
 * three listeners: an observer on the adapter's data that rebuilds the dots, an adapter-change
 * listener that moves that observer to a new adapter, and a page listener that restyles the dots.
 * buildDots makes the dot views and refresh styles them, so colour and width changes take effect
 * only through refresh.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is stretched and opaque.
 */
public class WormDotsIndicator extends LinearLayout {

    private ViewPager pager;
    private int color = Color.BLACK;
    /**
     * Applies to dots made later and, through setDotsClickable, to the dots already shown.
     */
    private boolean dotsClickable = true;

    /**
     * Registered on the pager's adapter, so that a change in page count rebuilds the dots.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildDots();
        }
    };

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPointsColor(int color) {
        this.color = color;
        // refresh returns early before setViewPager, so the colour is kept and applied once the
        // dots are built.
        refresh();
    }

    public void setDotsClickable(boolean clickable) {
        dotsClickable = clickable;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setClickable(clickable);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // An adapter that is already set is observed at once; otherwise the change listener below
        // registers the observer when an adapter arrives.
        if (pager.getAdapter() != null) pager.getAdapter().registerDataSetObserver(observer);
        // The adapter may be set after this call.
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager vp, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                // Takes the observer off the old adapter so that adapter no longer rebuilds this
                // row.
                if (oldAdapter != null) oldAdapter.unregisterDataSetObserver(observer);
                if (newAdapter != null) newAdapter.registerDataSetObserver(observer);
                buildDots();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        buildDots();
    }

    private void buildDots() {
        removeAllViews();
        // No adapter means zero dots. Sizes are in dp scaled by density: at density 2, each dot is
        // 16 px square with 8 px margins on each side.
        int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int page = i;
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams((int) (8 * density), (int) (8 * density));
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            dot.setLayoutParams(params);
            dot.setClickable(dotsClickable);
            // Each dot captures its own page index, and the click checks dotsClickable again at
            // click time.
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dotsClickable) pager.setCurrentItem(page);
                }
            });
            addView(dot);
        }
        refresh();
    }

    private void refresh() {
        if (pager == null) return;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            // Compares each child's index to the pager's current item, so child order must match
            // page order; buildDots creates them in that order.
            boolean current = i == pager.getCurrentItem();
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(4 * density);
            shape.setColor(color);
            // The current dot is opaque (alpha 255) and 20 dp wide; the others have alpha 90 of
            // 255 and are 8 dp wide, all rounded by a 4 dp radius.
            shape.setAlpha(current ? 255 : 90);
            View dot = getChildAt(i);
            dot.setBackground(shape);
            dot.getLayoutParams().width = (int) ((current ? 20 : 8) * density);
            // requestLayout is needed because changing the width in the LayoutParams alone does
            // not remeasure the dot.
            dot.requestLayout();
        }
    }
}
