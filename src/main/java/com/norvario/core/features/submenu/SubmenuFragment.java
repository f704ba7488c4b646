package com.norvario.core.features.submenu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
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
        if (!mAct.isNullOrEmpty(submenu.getBackgroundHex())) {
            view.setBackgroundColor(Color.parseColor(submenu.getBackgroundHex()));
        }
        ImageView background = findViewById(R.id.submenu_background);
        if (!mAct.isNullOrEmpty(submenu.getBackgroundImageLink())) {
            Glide.with(mAct).load(submenu.getBackgroundImageLink()).into(background);
        }
        if (!mAct.isNullOrEmpty(submenu.getBackgroundImageAlpha())) {
            try {
                background.setImageAlpha((int) (Double.parseDouble(submenu.getBackgroundImageAlpha()) * 255));
            } catch (Exception e) {
                OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float");
            }
        }
        ManifestActionRunner.getInstance(mAct).buildSubmenu((LinearLayout) findViewById(R.id.submenu_container),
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
