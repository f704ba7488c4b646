/*
 * Adapts TextWatcher so subclasses implement only onTextUpdated, which receives the full text as a
 * String after each change; the other two callbacks do nothing.
 */
package com.norvario.core.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports the new text.
 */
public abstract class QuickTextWatcher implements TextWatcher {

    public abstract void onTextUpdated(String s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        onTextUpdated(s.toString());
    }
}
