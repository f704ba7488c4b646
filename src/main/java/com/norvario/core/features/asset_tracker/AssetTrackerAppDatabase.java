/*
 * Room database with the AssetTracker and AssetTrackerLocation tables, stored under the name
 * "asset_tracker" and handed out as one lazily built instance. getAppDatabase builds it on the
 * first call and returns that same object until destroyInstance closes it and clears the field.
 * The next call after that builds a fresh one. Both methods are synchronized on the class, so the
 * null check and the assignment cannot interleave.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;

/**
 * The asset tracker's database of assets and the saved location, shared while the screen is open.
 */
@Database(entities = {AssetTracker.class, AssetTrackerLocation.class}, version = 1, exportSchema = false)
public abstract class AssetTrackerAppDatabase extends RoomDatabase {

    private static AssetTrackerAppDatabase instance;

    public abstract AssetTrackerDAO assetTrackerDAO();

    public abstract AssetTrackerLocationDAO assetTrackerLocationDAO();

    public static synchronized AssetTrackerAppDatabase getAppDatabase(Context context) {
        if (instance == null) {
            // Built from the application context, so the shared instance holds no reference to
            // whatever screen context was passed in.
            instance = Room.databaseBuilder(context.getApplicationContext(), AssetTrackerAppDatabase.class, "asset_tracker").build();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) instance.close();
        instance = null;
    }
}
