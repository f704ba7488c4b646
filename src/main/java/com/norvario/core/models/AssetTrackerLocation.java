/*
 * Room entity holding a location's title and address, with an id that Room assigns on insert when
 * it is 0.
 */
package com.norvario.core.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The saved location of the home inventory: its title and address.
 */
@Entity
public class AssetTrackerLocation {

    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Both texts are nullable columns that Room reads and writes through the getters and setters.
     */
    private String locationTitle;
    private String address;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getLocationTitle() { return locationTitle; }

    public void setLocationTitle(String locationTitle) { this.locationTitle = locationTitle; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }
}
