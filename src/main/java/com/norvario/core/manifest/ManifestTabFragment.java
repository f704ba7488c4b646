/*
 * Builds a bottom tab bar from the manifest's tab list once the layout is inflated. Each tab name
 * is looked up in the manifest feature map, and each tab gets the fragment the action runner makes
 * for its feature plus an icon and title pair. The slot named "manifestMenu" instead holds an
 * ad-feed ManifestFragment with a home icon. The fragments and icon pairs sit in two vectors
 * indexed like the tab names and go, with the bar's colours, to the TabBarLayout.
 */
package com.norvario.core.manifest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.pager.TabBarLayout;
import com.norvario.core.manifest.models.TabBar;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.utility.OCVArgs;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ManifestTabFragment extends ManifestFragment {


    /**
     * Clearing the toolbar flag here makes onViewInflated hide the activity toolbar, and retaining
     * the instance keeps this fragment across activity recreation.
     */
    public ManifestTabFragment() {
        usesToolbar = false;
        setRetainInstance(true);
    }

    TabBarLayout tabBarLayout;

    public TabBarLayout getTabBarLayout() {
        return tabBarLayout;
    }

    public void setTabBarLayout(TabBarLayout tabBarLayout) {
        this.tabBarLayout = tabBarLayout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewInflated() {
        super.onViewInflated();
        setRetainInstance(true);
        mAct.startLoading();
        mAct.blockLoadingChanges();

        TabBar bar = builder.appManifest.getTabBar();

        tabBarLayout = (TabBarLayout) findViewById(R.id.tab_bar_layout);

        Map<String, FeatureObject> featureMap = new HashMap<>();
        Vector<BaseFragment> frags = new Vector<>();
        Vector<String> tabNames = bar.getTabs();
        Vector iconPairs = new Vector<>();
        ManifestResourceRunner rsr = ManifestResourceRunner.getInstance(mAct);

        int homeIndex = tabNames.indexOf("manifestMenu");

        // Both vectors are padded with nulls up to the tab count so the set calls below can place
        // each entry at its tab's index; set on an empty Vector would throw.
        int count = 0;
        while (count < tabNames.size()) {
            frags.add(null);
            iconPairs.add(null);
            count++;
        }

        for (String s : tabNames) {
            FeatureObject fo = builder.appManifest.getFeatures().get(s);
            featureMap.put(s, fo);
        }

        for (String featID : tabNames) {
            // Positions come from indexOf, so each name resolves to its first occurrence, and the
            // home slot is skipped here to be filled afterwards.
            if (tabNames.indexOf(featID) != homeIndex) {
                BaseFragment frag = ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(featureMap.get(featID), builder.appManifest, false);
                frags.set(tabNames.indexOf(featID), frag);
                iconPairs.set(tabNames.indexOf(featID), new Pair<>(rsr.getMenuIcon(featureMap.get(featID).getImage()), featureMap.get(featID).getTitle()));
            }
        }

        // The home tab shows the ad feed instead of the manifest menu feature
        BaseFragment previewTab = ManifestFragment.newInstance(mAct, new OCVArgs("adFeed", builder.appManifest.getAdFeed()));
        // Example: tabs [news, manifestMenu, events] give homeIndex 1, so slot 1 gets the ad feed
        // with the "home" icon while slots 0 and 2 get their feature fragments.
        frags.set(homeIndex, previewTab);
        iconPairs.set(homeIndex, new Pair<>(rsr.getMenuIcon("home"), "Home"));

        tabBarLayout.setFragments(frags,
                iconPairs,
                bar.getBackgroundHex(),
                bar.getSelectedButtonHex(),
                bar.getUnselectedButtonHex());
        tabBarLayout.pager.setSwipeable(false);

        mAct.findViewById(R.id.toolbar_root).setVisibility(usesToolbar ? View.VISIBLE : View.GONE);

    }

    /**
     * Both build hooks do nothing; all tab assembly happens in onViewInflated.
     */
    @Override
    public void afterBuild() {

    }

    @Override
    public void build() {

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.tab_main_menu;
    }

    /**
     * Attaches the coordinator activity and stores args as a Serializable under the key "args" in
     * the fragment's bundle.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new ManifestTabFragment();
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

}
