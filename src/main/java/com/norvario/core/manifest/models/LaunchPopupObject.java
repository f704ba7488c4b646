/*
 * Serializable model of a launch popup: four policy flags, a show-once flag, a list of action
 * strings, and title, description and accept-button texts. All five flags start true and the
 * description and accept text carry default English strings, so a fresh instance has every policy
 * flag on; setBooleansFalse clears only the four policy flags.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class LaunchPopupObject implements Serializable {
    private boolean ocvPrivacyPolicy=true;
    private boolean ocvEULA=true;
    private boolean ocvAccessibilityStatement=true;
    private boolean ocvPII=true;
    private boolean showOnce=true;

    /**
     * Starts empty rather than null, and no setter replaces it; getActions returns this same list,
     * so changes made through it alter this object.
     */
    private ArrayList<String> actions=new ArrayList<>();
    /**
     * Has no default and stays null until set; equals copes with that through Objects.equals.
     */
    private String title;
    private String description="Before you can continue, you must accept the below policies.";
    private String acceptText="I Accept";

    /**
     * showOnce is left untouched, so after this call a default object has all four policy flags
     * false and showOnce still true.
     */
    public void setBooleansFalse(){
        ocvPrivacyPolicy=false;
        ocvEULA=false;
        ocvAccessibilityStatement=false;
        ocvPII=false;
    }

    public ArrayList<String> getActions(){return actions;}
    public void addAction(String s){actions.add(s);}

    public boolean isOcvPrivacyPolicy() {
        return ocvPrivacyPolicy;
    }

    public void setOcvPrivacyPolicy(boolean ocvPrivacyPolicy) {
        this.ocvPrivacyPolicy = ocvPrivacyPolicy;
    }

    public boolean isOcvEULA() {
        return ocvEULA;
    }

    public void setOcvEULA(boolean ocvEULA) {
        this.ocvEULA = ocvEULA;
    }

    public boolean isOcvAccessibilityStatement() {
        return ocvAccessibilityStatement;
    }

    public void setOcvAccessibilityStatement(boolean ocvAccessibilityStatement) {
        this.ocvAccessibilityStatement = ocvAccessibilityStatement;
    }

    public boolean isOcvPII() {
        return ocvPII;
    }

    public void setOcvPII(boolean ocvPII) {
        this.ocvPII = ocvPII;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAcceptText() {
        return acceptText;
    }

    public void setAcceptText(String acceptText) {
        this.acceptText = acceptText;
    }

    /**
     * The actions list is left out, so two popups that differ only in their actions compare equal;
     * hashCode uses the same eight fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LaunchPopupObject that = (LaunchPopupObject) o;
        return ocvPrivacyPolicy == that.ocvPrivacyPolicy &&
                ocvEULA == that.ocvEULA &&
                ocvAccessibilityStatement == that.ocvAccessibilityStatement &&
                ocvPII == that.ocvPII &&
                showOnce == that.showOnce &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(acceptText, that.acceptText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ocvPrivacyPolicy, ocvEULA, ocvAccessibilityStatement, ocvPII, showOnce, title, description, acceptText);
    }
}
