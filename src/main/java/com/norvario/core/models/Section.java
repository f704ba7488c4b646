package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * A titled group of fields of a form.
 */
public class Section implements Serializable {
    private String title = "";
    private Vector<Field> fields = new Vector<>();

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Vector<Field> getFields() { return fields; }
}
