package com.norvario.core.features.settings;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.MainLooperWait;

import org.robolectric.Robolectric;

/**
 * A bare CoordinatorActivity for the settings area's screen tests (ManifestActivity is not built
 * yet).
 */
public class SettingsHost extends CoordinatorActivity {

    public static SettingsHost start() {
        return Robolectric.buildActivity(SettingsHost.class).setup().get();
    }

    /** Opens the screen and waits until it is shown and the loading overlay is gone. */
    public <T extends BaseFragment> T open(T fragment) {
        fragment.setCoordinatorAct(this);
        fragmentCoordinator.newFragment(fragment);
        MainLooperWait.until(() -> fragment.view != null && !isLoading(), 10_000);
        return fragment;
    }
}
