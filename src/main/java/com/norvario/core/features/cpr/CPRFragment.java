/*
 * Builds a first-aid guide from app resources into one vertical container. onViewInflated adds a
 * CPR section and then a choking section, and each section is a header row followed by one
 * numbered row per string in its resource array. Nothing on the screen is clickable, so onClick
 * does nothing. newInstance stores the arguments in a bundle under "args".
 */
package com.norvario.core.features.cpr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

/**
 * The CPR and choking guide: numbered steps that ship with the app.
 */
public class CPRFragment extends OCVFragment {

    @Override
    public void onViewInflated() {
        LinearLayout steps = findViewById(R.id.cpr_steps);
        // Sections appear in the order of these calls, so swapping the two lines swaps them on
        // screen.
        addSection(steps, R.string.cpr_title, R.array.cpr_steps);
        addSection(steps, R.string.choking_title, R.array.choking_steps);
    }

    private void addSection(LinearLayout steps, int title, int stepsArray) {
        LayoutInflater inflater = LayoutInflater.from(mAct);
        // Inflated against the container for its layout params but not attached, so the addView
        // call below is the only attach.
        View header = inflater.inflate(R.layout.section_header, steps, false);
        ((TextView) header.findViewById(R.id.header_title_tv)).setText(title);
        steps.addView(header);
        String[] texts = getResources().getStringArray(stepsArray);
        for (int i = 0; i < texts.length; i++) {
            View step = inflater.inflate(R.layout.cpr_step, steps, false);
            TextView number = step.findViewById(R.id.cpr_step_number);
            // Numbers start at 1 and restart in each section, so the third string of an array
            // shows "3".
            number.setText(String.valueOf(i + 1));
            // Tints the number badge with the app color.
            mAct.updateBGToAppColor(number);
            ((TextView) step.findViewById(R.id.cpr_step_text)).setText(texts[i]);
            steps.addView(step);
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.cpr_frag;
    }

    @Override
    public void onClick(View v) {
    }

    public static CPRFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        CPRFragment fragment = new CPRFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
