/*
 * Reads a Submenu from the "submenu" arg; when there is none it logs the screen's header and
 * leaves the screen empty. Otherwise the ManifestActionRunner singleton draws the submenu's
 * background and builds its items from the activity's manifest. The cast in onViewInflated
 * requires mAct to be a ManifestActivity.
 */
package com.norvario.core.features.submenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.Submenu;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.utility.OCVArgs;

/**
 * The manifest submenu of the "submenu" arg as a full screen, drawn like the full-screen submenu
 * dialog; its items run their features.
 */
public class SubmenuFragment extends OCVFragment {

    public static SubmenuFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        SubmenuFragment fragment = new SubmenuFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        Submenu submenu = (Submenu) arguments.get("submenu");
        if (submenu == null) {
            OCVLog.e("OCV - Submenu", "No submenu for " + header);
            return;
        }
        ManifestActionRunner runner = ManifestActionRunner.getInstance(mAct);
        // The background is applied with the fragment's root view and the layout's background
        // image view.
        runner.showSubmenuBackground(submenu, view, (ImageView) findViewById(R.id.submenu_background));
        // The items go into submenu_container; the manifest is taken from the activity on each
        // inflation.
        runner.buildSubmenu((LinearLayout) findViewById(R.id.submenu_container),
                ((ManifestActivity) mAct).getManifest(), submenu, false, true);
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.submenu_frag;
    }

    @Override
    public void onClick(View view) {
    }
}
