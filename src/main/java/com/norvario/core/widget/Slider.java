/*
 * Shows a list of image URLs in a ViewPager and moves one page forward per delay, wrapping from
 * the last image back to the first. The images either come from a slider feed downloaded by
 * SliderController or are passed in. Both paths go through setImages, which replaces the shared
 * list, refreshes the adapter and reschedules. The advance runnable reposts itself through
 * schedule; attaching starts it and detaching stops it. inflate creates the pager and adapter that
 * setImages relies on.
 */
package com.norvario.core.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.SliderFeed;
import com.norvario.core.parsers.SliderController;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images, moving to the next one every delay. The images come from a slider feed
 * (a link) or are given directly.
 */
public class Slider extends BaseView {

    /**
     * Shared by the adapter, the runnable and schedule. setImages replaces its contents rather
     * than the list itself, so the adapter keeps reading the same object.
     */
    private final List<String> images = new ArrayList<>();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Milliseconds between pages; a value of 0 or less turns auto-advance off in schedule.
     */
    private int delayMs = 5000;
    /**
     * Sizes itself (3:4 of its width), for containers such as dialogs that give it no height.
     */
    private boolean ownHeight;
    private ViewPager pager;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the index: with 3 images, page 2 goes to (2+1)%3 = 0. With one
            // image or none, the pager is left alone and schedule posts nothing.
            if (images.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            schedule();
        }
    };

    /**
     * A slider feed shown in a dialog, sized by its width.
     */
    public Slider(CoordinatorActivity act, String feedUrl, boolean ownHeight) {
        super(act, false);
        this.ownHeight = ownHeight;
        initView();
        load(feedUrl);
    }

    /**
     * @param delay seconds between pages, as given by the manifest (default 5)
     */
    public Slider(CoordinatorActivity act, String sliderLink, String delay) {
        super(act, false);
        try {
            // The manifest gives seconds, possibly fractional: "2.5" becomes 2500 ms. A null or
            // unparseable value throws, and the catch keeps the 5000 ms default.
            delayMs = (int) (Float.parseFloat(delay) * 1000);
        } catch (Exception e) { }
        initView();
        load(sliderLink);
    }

    /**
     * Uses images passed in directly, with the caller's scale type and a delay in milliseconds; no
     * feed is downloaded.
     */
    public Slider(CoordinatorActivity act, List<String> images, ImageView.ScaleType scaleType, int delayMs) {
        super(act, false);
        this.scaleType = scaleType;
        this.delayMs = delayMs;
        initView();
        setImages(images);
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.slider, this);
        pager = findViewById(R.id.slider_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page's key object is its ImageView itself, so an identity comparison
                // matches a view to its page.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(scaleType);
                // Each page is a new ImageView made when the pager asks for it and removed in
                // destroyItem; Glide loads the URL into it.
                Glide.with(mContext).load(images.get(position)).into(iv);
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
                container.removeView((View) o);
            }
        });
    }

    private void load(String feed) {
        // A null or empty feed link leaves the slider empty. A failed download is ignored in
        // error, and a null result or null data leaves the current images unchanged.
        if (mAct.isNullOrEmpty(feed)) return;
        new SliderController(mAct).download(feed, new ReturnDelegate<SliderFeed>() {
            @Override
            public void receive(SliderFeed value) {
                if (value != null && value.getData() != null) setImages(value.getData());
            }

            @Override
            public void error(String error) { }
        });
    }

    private void setImages(List<String> list) {
        images.clear();
        if (list != null) images.addAll(list);
        // notifyDataSetChanged makes the pager read getCount again; schedule then restarts the
        // timer.
        pager.getAdapter().notifyDataSetChanged();
        schedule();
    }

    private void schedule() {
        // Removing any pending advance first keeps a single timer, even though schedule is called
        // from setImages, onAttachedToWindow and the runnable itself.
        removeCallbacks(advance);
        if (images.size() > 1 && delayMs > 0) postDelayed(advance, delayMs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so a detached slider posts no more advances; attaching again calls
        // schedule.
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ownHeight) {
            // The height becomes exactly three quarters of the width spec's size, whatever height
            // the parent offered; for example, 400 px wide gives 300 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 3 / 4, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
