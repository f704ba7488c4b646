/*
 * Room access to the AssetTracker table: read every row, insert one and get back its new row id,
 * and update or delete one matched by its primary key.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.norvario.core.models.AssetTracker;

import java.util.List;

@Dao
public interface AssetTrackerDAO {

    @Query("SELECT * FROM AssetTracker")
    List<AssetTracker> getAll();

    @Insert
    long insert(AssetTracker asset);

    @Update
    void update(AssetTracker asset);

    @Delete
    void delete(AssetTracker asset);
}
