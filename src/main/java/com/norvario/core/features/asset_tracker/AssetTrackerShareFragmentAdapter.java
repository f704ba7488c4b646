/*
 * Recycler adapter that shows each asset as a checkbox labelled with its name, in the
 * asset_tracker_share_item layout. The assets the user has ticked are collected in the public
 * shareListItems list for the caller to read. onBind sets each box from that list and keeps the
 * list in step as boxes are ticked and unticked.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.AssetTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets to pick for sharing; the checked ones are in shareListItems.
 */
public class AssetTrackerShareFragmentAdapter extends BaseAdapter<AssetTrackerShareFragmentAdapter.ShareViewHolder, AssetTracker> {

    /**
     * Ticked assets in the order they were ticked; onBind adds to it and removes from it as boxes
     * change.
     */
    public List<AssetTracker> shareListItems = new ArrayList<>();

    public AssetTrackerShareFragmentAdapter(Context context, CoordinatorActivity mAct, List<AssetTracker> items) {
        super(context, null, items, R.layout.asset_tracker_share_item);
    }

    public static class ShareViewHolder extends BaseViewHolder {
        CheckBox check;

        public ShareViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            check = findViewById(R.id.asset_share_check);
        }
    }

    @Override
    protected ShareViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(getView(parent));
    }

    @Override
    public void onBind(ShareViewHolder holder, final AssetTracker asset, int position) {
        // The old listener is cleared first, because setChecked below would otherwise fire the
        // listener of the asset this recycled box showed before, adding or removing the wrong
        // asset.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(asset.getItemName());
        // The ticked state comes from list membership, so it survives scrolling and recycling.
        holder.check.setChecked(shareListItems.contains(asset));
        // The listener is attached only after the state is restored, so it reacts only to the
        // user's own ticks.
        holder.check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                shareListItems.add(asset);
            } else {
                shareListItems.remove(asset);
            }
        });
    }
}
