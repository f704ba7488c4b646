/*
 * Mutable bean for one form question, filled through its setters. Every text starts as "" or "0"
 * rather than null, and required starts false.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * A question of a form. type "0" text field (subtype "1" number, "2" e-mail), "1" text area,
 * "2" date and time, "3" drop-down of elements.
 */
public class Field implements Serializable {
    private String fieldID = "";
    private String title = "";
    /**
     * type and subtype are strings, so they compare against "0", not 0.
     */
    private String type = "0";
    private String subtype = "0";
    private boolean required = false;
    private Vector<String> elements = new Vector<>();

    public String getFieldID() { return fieldID; }

    public void setFieldID(String fieldID) { this.fieldID = fieldID; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getSubtype() { return subtype; }

    public void setSubtype(String subtype) { this.subtype = subtype; }

    public boolean isRequired() { return required; }

    public void setRequired(boolean required) { this.required = required; }

    /**
     * There is no setter: options are added to the Vector this returns, which is the same instance
     * on every call.
     */
    public Vector<String> getElements() { return elements; }
}
