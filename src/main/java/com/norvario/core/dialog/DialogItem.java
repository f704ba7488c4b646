/*
 * Holds the fixed text, action and optional icon of one row in an option dialog; nothing changes
 * after construction.
 */
package com.norvario.core.dialog;

import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.Delegate;

/**
 * One option of an option dialog: its text, its action and an optional icon.
 */
public class DialogItem {

    private final String text;
    private final Delegate delegate;
    private final Drawable icon;

    public DialogItem(String text, Delegate delegate) {
        // With no icon, the option row built for this item hides its icon view instead of leaving
        // an empty space.
        this(text, delegate, null);
    }

    public DialogItem(String text, Delegate delegate, Drawable icon) {
        this.text = text;
        this.delegate = delegate;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public Drawable getIcon() {
        return icon;
    }
}
