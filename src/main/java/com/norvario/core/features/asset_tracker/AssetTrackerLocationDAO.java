/*
 * Room access to the AssetTrackerLocation table: read every saved row, insert one, and delete one
 * matched by its primary key; the interface has no update method.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.norvario.core.models.AssetTrackerLocation;

import java.util.List;

@Dao
public interface AssetTrackerLocationDAO {

    @Query("SELECT * FROM AssetTrackerLocation")
    List<AssetTrackerLocation> getAllLocs();

    @Insert
    void insert(AssetTrackerLocation location);

    @Delete
    void delete(AssetTrackerLocation location);
}
