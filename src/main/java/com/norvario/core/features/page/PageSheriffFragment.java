/*
 * Loads and binds a page exactly as PageFragment does, but always inflates page_sheriff and
 * ignores any "layout" argument. newInstance packs the args in the same way as PageFragment.
 */
package com.norvario.core.features.page;

import android.os.Bundle;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.utility.OCVArgs;

/**
 * The page in the sheriff's welcome layout: the portrait above a welcome letter.
 */
public class PageSheriffFragment extends PageFragment {

    @Override
    public void setLayoutID() {
        // This replaces the base class's choice of layout, so bind must find the page's views in
        // page_sheriff.
        layoutID = R.layout.page_sheriff;
    }

    public static PageSheriffFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        PageSheriffFragment fragment = new PageSheriffFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }
}
