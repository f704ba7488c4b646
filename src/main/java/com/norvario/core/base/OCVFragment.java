/*
 * Builds a screen's view from its OCVArgs: onCreateView validates the args, decides from "ads" and
 * "adFeed" whether ads show, sets the toolbar and inflates the layout once, wrapped in ad_root
 * when ads show. setupAds then fetches the ad feed and rotates its banners on a posted loop, and a
 * tap hands the ad's feature to the coordinator's action runner. The toolbar is only touched by
 * screens that own it, a check onHiddenChanged repeats when a screen is shown again.
 */
package com.norvario.core.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.Ad;
import com.norvario.core.models.AdsFeed;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.parsers.AdController;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;

/**
 * The common screen: validates its args, shows the toolbar, inflates its layout once (inside the
 * ad frame when ads are asked for) and calls onViewInflated.
 */
public abstract class OCVFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        validate();
        // Ads show when "ads" is Boolean true or any "adFeed" value is present; with "ads" alone,
        // setupAds finds no String feed and hides the banner.
        showAds = (arguments.get("ads") instanceof Boolean && (Boolean) arguments.get("ads")) || arguments.get("adFeed") != null;
        if (usesToolbar && ownsToolbar()) {
            mAct.setToolbar(header, subheader, null);
        }
        try {
            // The view is kept in the field, so a later onCreateView for the same instance returns
            // it without inflating or calling onViewInflated again.
            if (view == null) {
                if (showAds) {
                    view = inflater.inflate(R.layout.ad_root, null);
                    setupAds();
                    // findViewById reads the view field, so view must be assigned before this
                    // lookup and before setupAds runs.
                    FrameLayout frame = findViewById(R.id.frag_container);
                    frame.addView(inflater.inflate(layoutID, null));
                } else {
                    view = inflater.inflate(layoutID, null);
                }
                // Stored before onViewInflated so subclasses can read it there.
                this.savedInstanceState = savedInstanceState;
                onViewInflated();
                OCVLog.i("OCV - Information", "[" + getClass().getSimpleName() + " opened]");
            }
        } catch (Exception ex) {
            Log.e("OCV - Critical Error", String.valueOf(ex.getMessage()), ex);
            // A blank view replaces the screen on failure; being non-null, it is also what later
            // calls return.
            view = new View(mAct);
        }
        return view;
    }

    /**
     * The toolbar follows the screen that is shown again (not its untitled nested pages).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mAct != null && ownsToolbar()) {
            if (usesToolbar) {
                mAct.setToolbar(header, subheader, null);
            } else {
                mAct.findViewById(R.id.toolbar_root).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A page nested in a screen without a title of its own leaves the screen's toolbar.
     */
    private boolean ownsToolbar() {
        return header != null || getParentFragment() == null;
    }

    /**
     * Needs mAct, which validate fills from the activity when it was not set.
     */
    public void finishLoading() {
        mAct.finishLoading();
    }

    /**
     * Downloads the ad feed named by "adFeed" and shows its ads in the banner of ad_root, one
     * after the other every feed delay; a tap opens the ad's feature.
     */
    public void setupAds() {
        final ImageView banner = findViewById(R.id.ad_image);
        if (!(arguments.get("adFeed") instanceof String)) {
            banner.setVisibility(View.GONE);
            return;
        }
        new AdController(mAct).download((String) arguments.get("adFeed"), new ReturnDelegate<AdsFeed>() {
            @Override
            public void receive(AdsFeed feed) {
                if (feed == null || feed.getAds() == null || feed.getAds().isEmpty()) {
                    banner.setVisibility(View.GONE);
                    return;
                }
                extend = feed.getExtend() != null && feed.getExtend();
                final ArrayList<Ad> ads = new ArrayList<>(feed.getAds());
                banner.post(() -> {
                    // Posted so the banner has its measured width; e.g. 1080 px wide with the
                    // default ratio 0.375 gives 405 px.
                    banner.getLayoutParams().height = Math.round(banner.getWidth() * (feed.getRatio() != null ? feed.getRatio() : 0.375f));
                    banner.requestLayout();
                });
                // The feed delay is in seconds, 8 by default, giving 8000 ms.
                final int delay = (feed.getDelay() != null ? feed.getDelay() : 8) * 1000;
                Runnable show = new Runnable() {
                    int index = 0;

                    @Override
                    public void run() {
                        // Once the fragment is no longer added the loop ends, since nothing
                        // reposts it.
                        if (!isAdded()) return;
                        // The index wraps around, e.g. with three ads the fifth run shows
                        // ads.get(1).
                        final Ad ad = ads.get(index % ads.size());
                        Glide.with(mAct).load(ad.getAdImageURL()).into(banner);
                        banner.setOnClickListener(v -> openAd(ad));
                        index++;
                        // A single ad is shown once and never reposted.
                        if (ads.size() > 1) banner.postDelayed(this, delay);
                    }
                };
                show.run();
            }

            @Override
            public void error(String error) {
                banner.setVisibility(View.GONE);
            }
        });
    }

    private void openAd(Ad ad) {
        FeatureObject feature = new FeatureObject();
        feature.setTitle(ad.getFeatureItem().getTitle());
        feature.setType(ad.getFeatureItem().getType());
        feature.setUrl(ad.getFeatureItem().getUrl());
        feature.setAnalyticsName(ad.getFeatureItem().getAnalyticsId());
        feature.setSubtypes(new ArrayList<>(ad.getFeatureItem().getSubtypes()));
        // Without an action runner the tap does nothing.
        if (mAct.fragmentCoordinator.actionRunner != null) {
            mAct.fragmentCoordinator.actionRunner.runFeature(mAct.getManifest(), feature, null);
        }
    }
}
