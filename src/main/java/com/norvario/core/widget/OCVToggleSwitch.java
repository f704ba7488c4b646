package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;

/**
 * The app's toggle switch; its checkedPosition is read directly by the screens.
 */
public class OCVToggleSwitch extends ToggleSwitch {

    public OCVToggleSwitch(Context context) {
        super(context);
    }

    public OCVToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
