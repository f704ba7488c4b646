package com.norvario.core.models.enums;

/**
 * The groups of emergency contacts, with the title each is shown under.
 */
public enum InfoType {
    FAMILY("Family"),
    MEDICAL("Medical"),
    INSURANCE("Insurance"),
    OUT_OF_TOWN("Out of Town"),
    LOCATIONS("Location"),
    IMPORTANT_NUMBERS("Important Numbers");

    private final String title;

    InfoType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
