/*
 * Recycler adapter that lists stored assets in the asset_tracker_item layout and lets the user
 * edit or remove them. onBind fills the name, the room, a detail line built from the amount and
 * the date, and an image loaded with Glide when a file path is set. A tap opens the asset dialog
 * for that asset. A long press asks for confirmation, deletes the row through the network
 * coordinator's runAsync, then drops it from allItems, re-applies the list and lets the fragment
 * show its empty message. inFilter is the search match used by the base adapter.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.AssetTracker;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * The stored assets, searchable by name, room, description and serial number. A tap edits an
 * asset, a long press deletes it.
 */
public class AssetTrackerFragmentAdapter extends BaseAdapter<AssetTrackerFragmentAdapter.AssetViewHolder, AssetTracker> {

    /**
     * Activity used for the dialogs, for Glide and for runAsync.
     */
    private final CoordinatorActivity mAct;
    /**
     * Database whose asset DAO performs the delete, and which is passed on to the edit dialog.
     */
    private final AssetTrackerAppDatabase db;
    /**
     * Told the new item count after a delete so it can show its empty message.
     */
    private final AssetTrackerFragment fragment;

    public AssetTrackerFragmentAdapter(Context context, CoordinatorActivity mAct, Vector<AssetTracker> items,
                                       AssetTrackerAppDatabase db, AssetTrackerFragment fragment, RecyclerView recycler) {
        super(context, recycler, items, R.layout.asset_tracker_item);
        this.mAct = mAct;
        this.db = db;
        this.fragment = fragment;
    }

    public static class AssetViewHolder extends BaseViewHolder {
        TextView name, room, detail;
        ImageView image;

        public AssetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            name = findViewById(R.id.asset_item_name);
            room = findViewById(R.id.asset_item_room);
            detail = findViewById(R.id.asset_item_detail);
            image = findViewById(R.id.asset_item_image);
        }
    }

    @Override
    protected AssetViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
        return new AssetViewHolder(getView(parent));
    }

    @Override
    public void onBind(AssetViewHolder holder, final AssetTracker asset, int position) {
        holder.name.setText(asset.getItemName());
        holder.room.setText(asset.getRoomName());
        // The detail line starts with the amount, or with nothing when there is no amount.
        String detail = asset.getItemAmount() != null ? asset.getItemAmount() : "";
        // With amount "3" and a date, the line reads "3 - " followed by the date. With no amount
        // the separator is dropped and the line is just the date; with neither it stays empty.
        if (asset.getDate() != null) {
            // Locale.ENGLISH keeps the month names in English on every device; the pattern gives
            // the full month name, the day and the year.
            detail += (detail.isEmpty() ? "" : " - ") + new SimpleDateFormat("MMMM d, y", Locale.ENGLISH).format(asset.getDate());
        }
        holder.detail.setText(detail);
        // Visibility is set on every bind because holders are recycled; otherwise a row for an
        // asset with no image would keep showing the previous asset's image.
        holder.image.setVisibility(asset.getImageOneFilePath() != null ? View.VISIBLE : View.GONE);
        if (asset.getImageOneFilePath() != null) Glide.with(mAct).load(asset.getImageOneFilePath()).into(holder.image);
        // The dialog receives the adapter's full list and its RecyclerView together with the
        // database, so it has everything it needs to save the edited asset.
        holder.itemView.setOnClickListener(v -> OCVDialog.createAssetDialog(mAct, allItems, recyclerView, db, null, asset, false));
        holder.itemView.setOnLongClickListener(v -> {
            OCVDialog.createAlertDialog(mAct, "Delete " + asset.getItemName() + "?", "Delete", "Cancel",
                    () -> mAct.networkCoordinator.runAsync(null, () -> db.assetTrackerDAO().delete(asset), () -> {
                        allItems.remove(asset);
                        // setItems is given the updated full list so the visible items match it
                        // again.
                        setItems(allItems);
                        fragment.displayMessageIfEmpty(allItems.size());
                    }));
            // Returning true consumes the long press, so the tap listener does not also open the
            // edit dialog.
            return true;
        });
    }

    @Override
    protected boolean inFilter(AssetTracker asset, String constraint) {
        // Name, room, description and serial number are joined with spaces and lowercased. For
        // example, name "Laptop" and room "Office" give a text containing "laptop office".
        String text = (asset.getItemName() + " " + asset.getRoomName() + " " + asset.getItemDescription() + " " + asset.getSerialNumber()).toLowerCase();
        // The search text is lowercased too, so "OFF" matches "office"; a match anywhere in any of
        // the four fields keeps the asset.
        return text.contains(constraint.toLowerCase());
    }
}
