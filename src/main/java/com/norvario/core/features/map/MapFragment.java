/*
 * Shows one map feed as a map page and a list page. onViewInflated parses the "feed" URL with
 * KotlinMapParser, and receive keeps the first parsed map. bind then marks the cached favorites on
 * that map and places a map-view child and a list child into their two containers, both given the
 * same args. An empty result or a failure shows its message as a toast.
 */
package com.norvario.core.features.map;

import android.os.Bundle;
import android.view.View;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.features.map_2.BuildThreadDelegate;
import com.norvario.core.features.map_2.MapListFragment2;
import com.norvario.core.features.map_2.MapViewFragment2;
import com.norvario.core.models.OCVMap;
import com.norvario.core.parsers.KotlinMapParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

/**
 * The "v3" map: the map page above the list page on one screen, both over the map feed of "feed"
 * with the cached favorites marked.
 */
public class MapFragment extends OCVFragment {

    public static MapFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        MapFragment fragment = new MapFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.map_v3_frag;
    }

    @Override
    public void onViewInflated() {
        // On recreation the child fragment manager restores the children, so the feed is not
        // fetched again.
        if (savedInstanceState != null) return;
        mAct.startLoading();
        KotlinMapParser.Companion.parse(new ReturnDelegate<Vector<OCVMap>>() {
            @Override
            public void receive(Vector<OCVMap> value) {
                // A null or empty result goes through error, which stops loading and shows the
                // message.
                if (value == null || value.isEmpty()) {
                    error("Could not load map, check internet connection and try again.");
                    return;
                }
                // Only the first map of the feed is shown.
                bind(value.get(0));
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                mAct.displayToast(error);
            }
        }, (String) arguments.get("feed"));
    }

    private void bind(OCVMap ocvMap) {
        BuildThreadDelegate.markFavorites(mAct, ocvMap);
        // The parse callback can arrive after the fragment has left its activity, and
        // getChildFragmentManager needs an attached fragment, so bind returns here.
        if (!isAdded()) return;
        // Both children get the same map, the subtypes passed through, and whether this screen
        // uses a toolbar.
        OCVArgs args = new OCVArgs(new SerialPair<>("ocvMap", ocvMap), new SerialPair<>("subtypes", arguments.get("subtypes")),
                new SerialPair<>("toolbar", usesToolbar));
        // replace, not add, so another bind swaps the children rather than stacking them.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_v3_map, MapViewFragment2.newInstance(args, mAct))
                .replace(R.id.map_v3_list, MapListFragment2.Companion.newInstance(args, mAct))
                .commit();
    }

    @Override
    public void onClick(View v) { }
}
