/*
 * Reads OCVLog.getSessionLog once when the view is inflated and shows the lines in one TextView
 * joined by line breaks, or a fixed message when the list is empty. Lines logged after that appear
 * only when the screen is opened again.
 */
package com.norvario.core.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.OCVArgs;

import java.util.List;

/**
 * Developer screen: the lines OCVLog kept in this session, oldest first.
 */
public class LogFragment extends OCVFragment {

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        LogFragment fragment = new LogFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        // Null args are replaced by args that carry only the default title.
        bundle.putSerializable("args", args != null ? args : new OCVArgs("title", "Session Log"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        List<String> lines = OCVLog.getSessionLog();
        ((TextView) findViewById(R.id.log_text)).setText(lines.isEmpty() ? "Nothing was logged in this session." : String.join("\n", lines));
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.log_frag;
    }

    @Override
    public void onClick(View view) {
    }
}
