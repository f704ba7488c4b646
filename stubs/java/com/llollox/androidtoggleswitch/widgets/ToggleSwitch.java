// Stand-in for com.llollox:androidtoggleswitch (not served): only the members this app calls.
// A horizontal row of buttons, one checked at a time. Labels come from android:entries in the
// layout or from setEntries.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one equal-width, centred TextView per label, and restyles every button in refreshButtons
 * after setEntries or setCheckedPosition, so the drawn checked state follows checkedPosition. A
 * click on an unchecked button checks it and then calls the listener, while a click on the already
 * checked button does nothing. The three-argument constructor reads android:entries only when
 * attributes are given.
 */
public class ToggleSwitch extends LinearLayout {

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }

    private static final int CHECKED_COLOR = 0xFF555555;
    private static final int UNCHECKED_TEXT_COLOR = 0xFF555555;

    /** The checked button's index, or -1 when none is checked. Kept in step with the buttons. */
    public int checkedPosition = -1;

    private OnChangeListener onChangeListener;

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                List<String> labels = new ArrayList<>();
                for (CharSequence entry : entries) {
                    labels.add(entry.toString());
                }
                setEntries(labels);
            }
        }
    }

    /** Replaces the buttons with one per label; nothing is checked afterwards. */
    public void setEntries(List<String> labels) {
        removeAllViews();
        checkedPosition = -1;
        int padding = dp(8);
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView button = new TextView(getContext());
            button.setText(labels.get(i));
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setClickable(true);
            button.setOnClickListener(v -> {
                if (position != checkedPosition) {
                    setCheckedPosition(position);
                    if (onChangeListener != null) {
                        onChangeListener.onToggleSwitchChanged(position);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshButtons();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /** Checks the button at position without notifying the listener. */
    public void setCheckedPosition(int position) {
        checkedPosition = position;
        refreshButtons();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    private void refreshButtons() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            boolean checked = i == checkedPosition;
            GradientDrawable background = new GradientDrawable();
            background.setStroke(dp(1), CHECKED_COLOR);
            background.setColor(checked ? CHECKED_COLOR : Color.TRANSPARENT);
            button.setBackground(background);
            button.setTextColor(checked ? Color.WHITE : UNCHECKED_TEXT_COLOR);
            button.setSelected(checked);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
