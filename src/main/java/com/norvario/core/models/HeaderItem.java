package com.norvario.core.models;

/**
 * A section row of a calendar list (e.g. the month), inserted by CalendarParser.
 */
public class HeaderItem extends CalendarItem {

    public HeaderItem(String title) {
        setTitle(title);
        setStyle(1);
    }
}
