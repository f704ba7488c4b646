package com.norvario.core.base.coordinators;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.fragment.app.FragmentTransaction;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Stack;

/**
 * The screen stack. A new screen is added on top of the shown one, which is hidden and paused (its
 * view and state stay); popping removes the top screen and shows and resumes the one below.
 */
public class FragmentCoordinator {

    /**
     * Runs a manifest feature; set by the ManifestActionRunner.
     */
    public interface ActionRunner {
        void runFeature(Serializable manifest, FeatureObject feature, Dialog dialog);
    }

    public ActionRunner actionRunner;

    private final CoordinatorActivity activity;
    private final int containerID;
    /**
     * Index 0 is the oldest screen, peek() the one shown.
     */
    private final Stack<BaseFragment> fragStack = new Stack<>();
    private FragmentManager childFragmentManager;

    public FragmentCoordinator(CoordinatorActivity activity, int containerID) {
        this.activity = activity;
        this.containerID = containerID;
    }

    public Stack<BaseFragment> getFragStack() {
        return fragStack;
    }

    /**
     * The manager that the shown menu uses for the screens nested in it (e.g. the tabs of the tab
     * bar home).
     */
    public void setChildFragmentManager(FragmentManager fm) {
        childFragmentManager = fm;
    }

    public FragmentManager getChildFragmentManager() {
        return childFragmentManager != null ? childFragmentManager : activity.getSupportFragmentManager();
    }

    public void newFragment(final BaseFragment fragment) {
        if (fragment == null) return;
        activity.runOnUiThread(() -> {
            if (fragment.mAct == null) fragment.setCoordinatorAct(activity);
            activity.hideKeyboard();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (!fragStack.isEmpty() && fragStack.peek().isAdded()) {
                // the screen below pauses until it is shown again
                transaction.hide(fragStack.peek()).setMaxLifecycle(fragStack.peek(), Lifecycle.State.STARTED);
            }
            fragStack.push(fragment);
            transaction.add(containerID, fragment).commitNowAllowingStateLoss();
        });
    }

    /**
     * Removes the shown screen and shows the one below it.
     */
    public void popBackStack() {
        activity.runOnUiThread(() -> {
            if (fragStack.isEmpty()) return;
            remove(fragStack.pop());
        });
    }

    /**
     * Removes this screen, wherever it is in the stack.
     */
    public void popBackStack(final BaseFragment fragment) {
        activity.runOnUiThread(() -> {
            if (!fragStack.isEmpty() && fragStack.peek() == fragment) {
                remove(fragStack.pop());
            } else if (fragStack.remove(fragment)) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
    }

    private void remove(BaseFragment top) {
        activity.hideKeyboard();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (top.isAdded()) transaction.remove(top);
        if (!fragStack.isEmpty()) {
            BaseFragment shown = fragStack.peek();
            if (shown.isAdded()) {
                transaction.show(shown).setMaxLifecycle(shown, Lifecycle.State.RESUMED);
            } else {
                transaction.add(containerID, shown);
            }
        }
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            // a screen closing itself while it is still being opened: queued after the opening
            transaction.commitAllowingStateLoss();
        }
    }
}
