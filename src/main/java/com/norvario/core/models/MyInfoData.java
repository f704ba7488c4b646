/*
 * Holds six lists of InfoItem, one per InfoType, and sends every per-group add through one private
 * method that stamps the item with its group before appending it. getItems maps a type to its
 * list, and isEmpty checks all six at once. The getters hand out the live Vectors, so callers that
 * add to them directly skip the stamping.
 */
package com.norvario.core.models;

import com.norvario.core.models.enums.InfoType;

import java.io.Serializable;
import java.util.Vector;

/**
 * The user's emergency contacts, one list per group. Cached as a whole.
 */
public class MyInfoData implements Serializable {

    private final Vector<InfoItem> familyItems = new Vector<>();
    private final Vector<InfoItem> medicalItems = new Vector<>();
    private final Vector<InfoItem> insuranceItems = new Vector<>();
    private final Vector<InfoItem> outOfTownItems = new Vector<>();
    private final Vector<InfoItem> locationItems = new Vector<>();
    private final Vector<InfoItem> importantNoItems = new Vector<>();

    public Vector<InfoItem> getFamilyItems() { return familyItems; }

    public Vector<InfoItem> getMedicalItems() { return medicalItems; }

    public Vector<InfoItem> getInsuranceItems() { return insuranceItems; }

    public Vector<InfoItem> getOutOfTownItems() { return outOfTownItems; }

    public Vector<InfoItem> getLocationItems() { return locationItems; }

    public Vector<InfoItem> getImportantNoItems() { return importantNoItems; }

    /**
     * The list of a group.
     */
    public Vector<InfoItem> getItems(InfoType type) {
        // Any type not named in a case, IMPORTANT_NUMBERS included, falls to importantNoItems.
        switch (type) {
            case FAMILY: return familyItems;
            case MEDICAL: return medicalItems;
            case INSURANCE: return insuranceItems;
            case OUT_OF_TOWN: return outOfTownItems;
            case LOCATIONS: return locationItems;
            default: return importantNoItems;
        }
    }

    public boolean isEmpty() {
        // True only when all six groups are empty; one item in any group makes it false.
        return familyItems.isEmpty() && medicalItems.isEmpty() && insuranceItems.isEmpty()
                && outOfTownItems.isEmpty() && locationItems.isEmpty() && importantNoItems.isEmpty();
    }

    public void addFamilyItem(InfoItem item) { add(InfoType.FAMILY, item); }

    public void addMedicalItem(InfoItem item) { add(InfoType.MEDICAL, item); }

    public void addInsuranceItem(InfoItem item) { add(InfoType.INSURANCE, item); }

    public void addOutOfTownItem(InfoItem item) { add(InfoType.OUT_OF_TOWN, item); }

    public void addLocationItem(InfoItem item) { add(InfoType.LOCATIONS, item); }

    public void addImportantNoItem(InfoItem item) { add(InfoType.IMPORTANT_NUMBERS, item); }

    /**
     * Vector.remove drops only the first element equal to the item and leaves its item type as it
     * was; removing an item that is not in the list changes nothing.
     */
    public void removeFamilyItem(InfoItem item) { familyItems.remove(item); }

    public void removeMedicalItem(InfoItem item) { medicalItems.remove(item); }

    public void removeInsuranceItem(InfoItem item) { insuranceItems.remove(item); }

    public void removeOutOfTownItem(InfoItem item) { outOfTownItems.remove(item); }

    public void removeLocationItem(InfoItem item) { locationItems.remove(item); }

    public void removeImportantNoItem(InfoItem item) { importantNoItems.remove(item); }

    /**
     * Adds the item to the group, which it then belongs to.
     */
    private void add(InfoType type, InfoItem item) {
        // Setting the type here keeps each item's recorded group in step with the list that holds
        // it, as long as items are added through these methods.
        item.setItemType(type);
        getItems(type).add(item);
    }
}
