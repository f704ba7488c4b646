/*
 * Serializable model for one calendar event. The string date setters parse one of two fixed
 * patterns and fall back to the current time when parsing fails. They then derive epoch millis
 * and, for the start date only, the day, spelled-out month and year strings. getDetails rebuilds
 * the phone, email and link lists and the social values into a single list with header rows on
 * each call. The constructor sets only the five text fields, so the list fields stay null until
 * their setters run.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Full view for Calendar item data
 */
public class CalendarItem implements Serializable {
    private String title;
    private String description;
    /**
     * Filled from the start date by the date setters: day and year as plain unpadded decimal
     * numbers, month as a full English name.
     */
    private String day, month, year;
    /**
     * startTime and endTime hold epoch milliseconds. The date setters keep them in step with
     * startDate and endDate, but setStartTime and setEndTime change them on their own.
     */
    private long startTime, endTime, latitude, longitude;
    private Date startDate;
    private Date endDate;
    private String category;
    private String address;
    private String eventID;

    private String subtitle;
    /**
     * These lists start as null. addPhone, addEmail, addLink, addImage and addTag each need the
     * matching setter to have supplied a list first.
     */
    private ArrayList<DetailItem> phone;
    private ArrayList<DetailItem> email;
    private ArrayList<DetailItem> links;
    private ArrayList<String> images;
    private ArrayList<OCVPair<String, String>> tags;
    private String facebookLink;
    private String twitterHandle;
    private String htmlLink;

    private OCVPair<String, String> type;

    private boolean directions = false;

    /**
     * Starts at -1; CalendarTitleItem sets it to 1. Protected so subclasses can assign it
     * directly.
     */
    protected int style = -1;


    public CalendarItem() {
        title = "";
        description = "";
        day = "";
        month = "";
        year = "";
    }


    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return this.month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    /**
     * Formats epoch milliseconds as abbreviated weekday, two-digit day, abbreviated month and
     * four-digit year, in English and the default time zone; DateFormat.format accepts the long as
     * a Number.
     */
    public static String formatEpochTime(long timeStamp){
        return new java.text.SimpleDateFormat("EEE, dd MMM yyyy", java.util.Locale.ENGLISH).format(timeStamp);
    }

    /**
     * Sets the start date and sets month, day, and year. Date must be in yyyy MM dd HH:mm:ss, or yyyy MM dd format. Type 1 or type 2 respectively.
     */
    public void setStartDate(String date, int type) {
        Date temp = null;
        Calendar cal = Calendar.getInstance();
        // A type other than 1 or 2 matches no case and leaves every field unchanged.
        switch (type) {
            case 1: //"yyyy MM dd HH:mm:ss"
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
                // of failing, e.g. day 32 becomes the first day of the following month.
                DateFormat formatter2 = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH);

                try {
                    // Any parse failure, including a null string, is caught and replaced by the
                    // current moment, so bad input dates the event to now.
                    temp = formatter2.parse(date);
                } catch (Exception e) {

                    temp = new Date();
                }
                this.startDate = temp;
                cal.setTime(this.startDate);
                // Calendar.MONTH counts from 0, so adding 1 lines it up with expandMonth: January
                // gives 0 + 1 = 1, which expands to "January".
                this.month = expandMonth(cal.get(Calendar.MONTH) + 1);
                this.day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
                this.year = Integer.toString(cal.get(Calendar.YEAR));
                // Equals startDate.getTime(), since cal was set from that same Date.
                this.startTime = cal.getTimeInMillis();
                break;
            case 2: //"yyyy MM dd"
                DateFormat formatter3 = new SimpleDateFormat("yyyy MM dd", Locale.ENGLISH);

                try {
                    temp = formatter3.parse(date);
                } catch (Exception e) {

                    temp = new Date();
                }
                this.startDate = temp;
                cal.setTime(this.startDate);
                this.month = expandMonth(cal.get(Calendar.MONTH) + 1);
                this.day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
                this.year = Integer.toString(cal.get(Calendar.YEAR));
                // The date-only pattern parses to midnight in the default time zone, so startTime
                // marks the start of that day.
                this.startTime = cal.getTimeInMillis();
                break;
        }

    }

    /**
     * Expects a non-null Date, because Calendar.setTime reads its time.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.startDate);
        this.month = expandMonth(cal.get(Calendar.MONTH) + 1);
        this.day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        this.year = Integer.toString(cal.get(Calendar.YEAR));
        this.startTime = cal.getTimeInMillis();
    }

    public Date getStartDate() {
        return this.startDate;
    }

    /**
     * Sets the end date. Date must be in yyyy MM dd HH:mm:ss, or yyyy MM dd format. Type 1 or type 2 respectively.
     */
    public void setEndDate(String date, int type) {
        Date temp = null;
        Calendar cal = Calendar.getInstance();
        switch (type) {
            case 1: //"yyyy MM dd HH:mm:ss"
                DateFormat formatter2 = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH);

                try {
                    temp = formatter2.parse(date);
                } catch (Exception e) {

                    temp = new Date();
                }
                this.endDate = temp;
                cal.setTime(this.endDate);
                // Only endDate and endTime change; day, month and year keep describing the start
                // date.
                this.endTime = cal.getTimeInMillis();
                break;
            case 2: //"yyyy MM dd"
                DateFormat formatter3 = new SimpleDateFormat("yyyy MM dd", Locale.ENGLISH);

                try {
                    temp = formatter3.parse(date);
                } catch (Exception e) {

                    temp = new Date();
                }
                this.endDate = temp;
                cal.setTime(this.endDate);
                this.endTime = cal.getTimeInMillis();
                break;
        }
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        // A null date clears endDate but leaves endTime at its previous value.
        if (this.endDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.endDate);
            this.endTime = cal.getTimeInMillis();
        }
    }

    public Date getEndDate() {
        return this.endDate;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing CalendarItem, as in item.new
     * CalendarTitleItem(title).
     */
    public class CalendarTitleItem extends CalendarItem implements Serializable {

        public CalendarTitleItem(String title){
            super();
            super.title = title;
            // Style 1 marks this title row apart from a plain CalendarItem, whose style starts at
            // -1.
            this.style = 1;
        }

    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public String getFacebookLink() {
        return facebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        getDetails().add(new DetailItem(DetailItem.DetailType.FACEBOOK, facebookLink));
        this.facebookLink = facebookLink;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<DetailItem> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<DetailItem> phone) {
        this.phone = phone;
    }

    public ArrayList<DetailItem> getEmails() {
        return email;
    }

    public void addEmail(String label, String email) {
        // Wraps the label and value in an OCVPair inside an EMAIL DetailItem; addPhone below does
        // the same with PHONE.
        this.email.add(new DetailItem(DetailItem.DetailType.EMAIL, new OCVPair<String, String>(label, email)));
    }

    public void addPhone(String label, String number) {
        this.phone.add(new DetailItem(DetailItem.DetailType.PHONE, new OCVPair<String, String>(label, number)));
    }

    public void addLink(String link) {
        // A link uses the same string as both its label and its value.
        this.links.add(new DetailItem(DetailItem.DetailType.LINK, new OCVPair<String, String>(link, link)));
    }

    public void addImage(String url) {
        this.images.add(url);
    }

    public ArrayList<OCVPair<String, String>> getTags() {
        return tags;
    }

    public void setTags(ArrayList<OCVPair<String, String>> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setLatLong(long lat, long lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    public OCVPair<Long, Long> getLatLong() {
        // Builds a new pair on each call from copies of the two longs, so changing the pair does
        // not alter the item.
        return new OCVPair<Long, Long>(latitude, longitude);
    }

    public long getLatitude() {
        return latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public boolean isDirections() {
        return directions;
    }

    public void setDirections(boolean directions) {
        this.directions = directions;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(ArrayList<DetailItem> email) {
        this.email = email;
    }

    public void addTag(String key, String value) {
        this.tags.add(new OCVPair(key, value));
    }

    public ArrayList<DetailItem> getLinks() {
        return links;
    }

    public OCVPair<String, String> getType() {
        return type;
    }

    public void setType(String type, String url) {
        this.type = new OCVPair<>(type, url);
    }

    public int getStyle() { return this.style; }

    public void setStyle(int style) {this.style = style; }

    /**
     * Builds a fresh list each call, so adding to the result leaves the item unchanged. Sections
     * go phone, email, links, then social media, each headed only when it has entries. For
     * example, two phones and a Twitter handle give a Phone header, two phone rows, a Social Media
     * header and a Twitter row.
     */
    public ArrayList<DetailItem> getDetails() {
        ArrayList<DetailItem> tempArr = new ArrayList<DetailItem>();
        if (phone != null && phone.size() > 0) {
            tempArr.add(new DetailItem(DetailItem.DetailType.HEADER, "Phone"));
            tempArr.addAll(phone);
        }
        if (email != null && email.size() > 0) {
            tempArr.add(new DetailItem(DetailItem.DetailType.HEADER, "Email"));
            tempArr.addAll(email);
        }
        if (links != null && links.size() > 0) {
            tempArr.add(new DetailItem(DetailItem.DetailType.HEADER, "Links"));
            tempArr.addAll(links);
        }
        // One Social Media header covers both values and is added when at least one is non-null
        // and non-empty; Twitter then comes before Facebook.
        if ((twitterHandle != null && !twitterHandle.equals(""))
                || (facebookLink != null && !facebookLink.equals(""))) {
            tempArr.add(new DetailItem(DetailItem.DetailType.HEADER, "Social Media"));
        }
        if (twitterHandle != null && !twitterHandle.equals("")) {
            tempArr.add(new DetailItem(DetailItem.DetailType.TWITTER, twitterHandle));
        }
        if (facebookLink != null && !facebookLink.equals("")) {
            tempArr.add(new DetailItem(DetailItem.DetailType.FACEBOOK, facebookLink));
        }
        return tempArr;
    }

    public void setLinks(ArrayList<DetailItem> links) {
        this.links = links;
    }

    public String getHtmlLink() {
        return htmlLink;
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    /**
     * Maps 1 to 11 onto English month names; 12 and any other number, such as 0 or 13, return
     * "December".
     */
    public String expandMonth(int num) {
        switch (num) {
            case 1:
                return "January";
            case 2:
                return "February";
            case 3:
                return "March";
            case 4:
                return "April";
            case 5:
                return "May";
            case 6:
                return "June";
            case 7:
                return "July";
            case 8:
                return "August";
            case 9:
                return "September";
            case 10:
                return "October";
            case 11:
                return "November";
            default:
                return "December";
        }
    }
}
