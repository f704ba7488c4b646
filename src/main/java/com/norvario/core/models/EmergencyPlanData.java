package com.norvario.core.models;

import java.io.Serializable;

/**
 * The feeds and form of the emergency plan: checklist, be-prepared and emergency feeds, and the
 * ID of the "my plan" form.
 */
public class EmergencyPlanData implements Serializable {

    private String checklistFeed;
    private String bePreparedFeed;
    private String emergencyFeed;
    private String myPlanFormID;

    public String getChecklistFeed() { return checklistFeed; }

    public void setChecklistFeed(String checklistFeed) { this.checklistFeed = checklistFeed; }

    public String getBePreparedFeed() { return bePreparedFeed; }

    public void setBePreparedFeed(String bePreparedFeed) { this.bePreparedFeed = bePreparedFeed; }

    public String getEmergencyFeed() { return emergencyFeed; }

    public void setEmergencyFeed(String emergencyFeed) { this.emergencyFeed = emergencyFeed; }

    public String getMyPlanFormID() { return myPlanFormID; }

    public void setMyPlanFormID(String myPlanFormID) { this.myPlanFormID = myPlanFormID; }
}
