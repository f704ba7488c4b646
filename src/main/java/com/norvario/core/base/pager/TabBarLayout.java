/*
 * Builds a vertical layout of a swipeable pager that takes all spare height, above a fixed
 * TabLayout. setFragments binds the pager to the given screens through the child fragment manager
 * from the activity's FragmentCoordinator, links the tabs to the pager, colours them from hex
 * strings with fallbacks, and puts each icon and title on its tab.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;

import java.util.Vector;

/**
 * The tab bar home: a pager of screens above a bar of their icons and titles.
 */
public class TabBarLayout extends LinearLayout {

    public SwipeableViewPager pager;
    public TabLayout tabs;

    public TabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new SwipeableViewPager(context);
        // FragmentPagerAdapter adds its fragments into the pager by the pager's ID, so the pager
        // needs one.
        pager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager whatever height the tab bar leaves.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabs = new TabLayout(context);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private CoordinatorActivity activity() {
        Context context = getContext();
        // Unwraps wrappers such as a themed context until the CoordinatorActivity is reached; the
        // cast throws if there is none.
        while (context instanceof ContextWrapper && !(context instanceof CoordinatorActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (CoordinatorActivity) context;
    }

    /**
     * @param icons (icon, title) pairs, one per screen
     */
    public void setFragments(final Vector<BaseFragment> fragments, Vector icons, String backgroundHex, String selectedHex, String unselectedHex) {
        // Keeps every screen alive, e.g. with 4 screens up to 4 pages on each side, so switching
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(fragments.size());
        // The FragmentCoordinator gives its child manager when one is set, else the activity's;
        // this behaviour marks the current page through setUserVisibleHint.
        pager.setAdapter(new FragmentPagerAdapter(activity().fragmentCoordinator.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Hands out the caller's own fragment objects by position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Creates one tab per page; their titles come from the icon loop below, since the adapter
        // gives none.
        tabs.setupWithViewPager(pager);
        // A missing or bad hex falls back: the selected colour to the app colour, the unselected
        // one to gray and the background to white.
        int selected = parse(selectedHex, CoordinatorActivity.appColor);
        int unselected = parse(unselectedHex, Color.GRAY);
        tabs.setBackgroundColor(parse(backgroundHex, Color.WHITE));
        tabs.setSelectedTabIndicatorColor(selected);
        tabs.setTabTextColors(unselected, selected);
        // The selected state matches first and the empty set matches every other state, so icons
        // follow the text colours.
        tabs.setTabIconTint(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, unselected}));
        // Stops at the shorter of tabs and icons, e.g. 5 tabs and 3 pairs label only the first 3;
        // a null pair leaves its tab bare.
        for (int i = 0; i < tabs.getTabCount() && i < icons.size(); i++) {
            Pair<Drawable, String> pair = (Pair<Drawable, String>) icons.get(i);
            if (pair != null) tabs.getTabAt(i).setIcon(pair.first).setText(pair.second);
        }
    }

    /**
     * The colour of a hex string, or the fallback when it is not one.
     */
    public static int parse(String hex, int fallback) {
        try {
            // parseColor takes "#RRGGBB", "#AARRGGBB" and some colour names such as "blue"; null
            // or anything else throws and yields the fallback.
            return Color.parseColor(hex);
        } catch (Exception e) {
            return fallback;
        }
    }
}
