/*
 * Mutable bean for one form, filled through setters and by adding Section objects to the Vector
 * that getSections returns. Defaults avoid nulls: texts start empty, active starts at 1 so a form
 * takes answers unless set otherwise, and alert911 and images start at 0.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * A form of the form feed: texts around its sections, an optional alert (alert911 decides
 * whether it offers to call 911), active = 1 when it takes answers, and how many images it takes.
 */
public class Form implements Serializable {
    private String formID = "";
    private String title = "";
    private String alertText = "";
    /**
     * An int flag, not a boolean; the setter stores any int given.
     */
    private int alert911 = 0;
    private int active = 1;
    private String inactiveMessage = "";
    private String leaderText = "";
    private String footerText = "";
    private int images = 0;
    /**
     * Starts empty and is never replaced, because there is no setter.
     */
    private Vector<Section> sections = new Vector<>();

    public String getFormID() { return formID; }

    public void setFormID(String formID) { this.formID = formID; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getAlertText() { return alertText; }

    public void setAlertText(String alertText) { this.alertText = alertText; }

    public int getAlert911() { return alert911; }

    public void setAlert911(int alert911) { this.alert911 = alert911; }

    public int getActive() { return active; }

    public void setActive(int active) { this.active = active; }

    public String getInactiveMessage() { return inactiveMessage; }

    public void setInactiveMessage(String inactiveMessage) { this.inactiveMessage = inactiveMessage; }

    public String getLeaderText() { return leaderText; }

    public void setLeaderText(String leaderText) { this.leaderText = leaderText; }

    public String getFooterText() { return footerText; }

    public void setFooterText(String footerText) { this.footerText = footerText; }

    public int getImages() { return images; }

    public void setImages(int images) { this.images = images; }

    /**
     * This is the only way to add sections: the same Vector is returned on every call, and changes
     * to it change this form.
     */
    public Vector<Section> getSections() { return sections; }
}
