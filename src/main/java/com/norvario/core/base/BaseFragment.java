package com.norvario.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;

/**
 * A screen pushed by the FragmentCoordinator. Its OCVArgs arrive in the arguments bundle under
 * "args" and are read into the arguments field by validate().
 */
public abstract class BaseFragment extends Fragment {

    public CoordinatorActivity mAct;
    /**
     * The screen's OCVArgs. Never null after validate().
     */
    public OCVArgs arguments;
    public int layoutID;
    /**
     * The inflated layout, kept across onCreateView calls.
     */
    public View view;
    public Bundle savedInstanceState;
    public String header;
    public String subheader;
    public boolean usesToolbar = true;
    public boolean showAds = false;
    /**
     * Set when the ad feed says ads extend to the screens opened from this one.
     */
    public boolean extend = false;

    public void setCoordinatorAct(CoordinatorActivity activity) {
        mAct = activity;
    }

    public CoordinatorActivity getCoordinatorAct() {
        return mAct;
    }

    public abstract void setLayoutID();

    public abstract void onViewInflated();

    /**
     * @return false when the screen handled the back press itself
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Reads the args: "title" and "subtitle" become the toolbar texts and "toolbar" decides
     * whether the toolbar is shown. Also sets the layout id.
     */
    public void validate() {
        if (mAct == null) {
            mAct = (CoordinatorActivity) getActivity();
        }
        if (arguments == null) {
            Serializable args = getArguments() != null ? getArguments().getSerializable("args") : null;
            arguments = args instanceof OCVArgs ? (OCVArgs) args : new OCVArgs();
        }
        if (arguments.get("title") != null) header = String.valueOf(arguments.get("title"));
        if (arguments.get("subtitle") != null) subheader = String.valueOf(arguments.get("subtitle"));
        if (arguments.get("toolbar") instanceof Boolean) usesToolbar = (Boolean) arguments.get("toolbar");
        setLayoutID();
    }

    public <T extends View> T findViewById(int id) {
        return view != null ? view.findViewById(id) : null;
    }
}
