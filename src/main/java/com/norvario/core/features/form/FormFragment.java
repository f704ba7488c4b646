package com.norvario.core.features.form;

import android.os.Bundle;
import android.widget.Button;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.utility.OCVArgs;

/**
 * The form feature: the form as FormExportFragment shows, checks and shares it, under a Submit
 * button.
 */
public class FormFragment extends FormExportFragment {

    @Override
    void bind() {
        super.bind();
        ((Button) findViewById(R.id.form_submit)).setText(R.string.form_submit);
    }

    public static FormFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        FormFragment f = new FormFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
