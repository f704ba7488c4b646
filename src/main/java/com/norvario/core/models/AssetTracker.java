/*
 * Room entity for one inventory asset: Room maps each private field to a column through its getter
 * and setter pair, names the table after the class by default, and assigns id on insert. Apart
 * from id, every field is a nullable reference, so a row may leave any of them empty.
 */
package com.norvario.core.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An asset of the home inventory, kept in the asset tracker database. The purchase date is in
 * epoch milliseconds; the images are files of the app.
 */
@Entity
public class AssetTracker {

    /**
     * With autoGenerate, an id of 0 counts as unset on insert, so a new object gets a fresh row
     * id. Renaming any field renames its column and needs a Room migration.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String itemName;
    private String itemDescription;
    /**
     * Kept as a String, so sorting or summing amounts needs parsing first.
     */
    private String itemAmount;
    /**
     * Long, not long, so a missing date is stored as NULL rather than 0.
     */
    private Long date;
    private String serialNumber;
    private String roomName;
    /**
     * Three fixed slots rather than a list; each holds a path or null.
     */
    private String imageOneFilePath;
    private String imageTwoFilePath;
    private String imageThreeFilePath;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getItemName() { return itemName; }

    public void setItemName(String itemName) { this.itemName = itemName; }

    public String getItemDescription() { return itemDescription; }

    public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription; }

    public String getItemAmount() { return itemAmount; }

    public void setItemAmount(String itemAmount) { this.itemAmount = itemAmount; }

    public Long getDate() { return date; }

    public void setDate(Long date) { this.date = date; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public String getRoomName() { return roomName; }

    public void setRoomName(String roomName) { this.roomName = roomName; }

    public String getImageOneFilePath() { return imageOneFilePath; }

    public void setImageOneFilePath(String imageOneFilePath) { this.imageOneFilePath = imageOneFilePath; }

    public String getImageTwoFilePath() { return imageTwoFilePath; }

    public void setImageTwoFilePath(String imageTwoFilePath) { this.imageTwoFilePath = imageTwoFilePath; }

    public String getImageThreeFilePath() { return imageThreeFilePath; }

    public void setImageThreeFilePath(String imageThreeFilePath) { this.imageThreeFilePath = imageThreeFilePath; }
}
