/*
 * Checks that the feedback text is not blank and hands it to the activity's e-mail helper,
 * addressed to FEEDBACK_EMAIL. The subject carries the app name. The body adds the app name with
 * its version name, the feature-set version string, and the Android release with the device model.
 * Blank text marks the field with an error and sends nothing.
 */
package com.norvario.core.features.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

/**
 * Feedback to the development team: the text is e-mailed with the app's and the device's versions.
 */
public class DevFeedbackFragment extends OCVFragment {

    static final String FEEDBACK_EMAIL = "developers@vendor.example";

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        DevFeedbackFragment fragment = new DevFeedbackFragment();
        fragment.setCoordinatorAct(act);
        // The default title applies only when the caller gave none, and it is written into the
        // caller's own args object.
        if (args.get("title") == null) args.put("title", "Developer Feedback");
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        mAct.updateBGToAppColor(findViewById(R.id.feedback_send));
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        EditText text = findViewById(R.id.feedback_text);
        // Text of only spaces or line breaks counts as empty.
        if (text.getText().toString().trim().isEmpty()) {
            text.setError("Please enter your feedback.");
            return;
        }
        String version = "";
        try {
            // If the package lookup throws, the version stays empty and the mail is still composed
            // without it.
            version = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        mAct.emailSubjectIntent(FEEDBACK_EMAIL, "Developer Feedback - " + getString(R.string.app_name),
                text.getText().toString().trim() + "\n\n" + getString(R.string.app_name) + " " + version + " | "
                        + getString(R.string.featureSetVersion) + "\nAndroid " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")");
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.dev_feedback_frag;
    }
}
