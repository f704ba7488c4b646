package com.norvario.core.device;

import android.os.Bundle;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;

/** A bare CoordinatorActivity to host the device screens until the home integrates them. */
public class DeviceTestActivity extends CoordinatorActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
