/*
 * Registers for location updates and for the permission result, then calls requestPermission(42):
 * when it returns true, locate runs at once, and otherwise a prompt shows until the result
 * arrives. locate shows any cached position right away and asks for a fresh one. onLocationChanged
 * writes the place name and coordinates. onLocationNotFound shows its message only while no
 * coordinates have been shown.
 */
package com.norvario.core.features.whereami;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Locale;

/**
 * Shows where the device is: the place name of its position and the coordinates. Without the
 * location permission it asks for it and looks again once it is granted.
 */
public class WhereAmIFragment extends OCVFragment implements LocationUpdateDelegate {

    private TextView place;
    private TextView coordinates;

    public static WhereAmIFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        WhereAmIFragment fragment = new WhereAmIFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.where_am_i_frag;
    }

    @Override
    public void onViewInflated() {
        place = findViewById(R.id.where_am_i_place);
        coordinates = findViewById(R.id.where_am_i_coordinates);
        mAct.locationCoordinator.addLocationUpdateDelegate(this);
        mAct.extraLifecycleDelegates.add(new ExtraLifecycleDelegate() {
            @Override
            public void onBackPressed() { }

            @Override
            public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
                // The code must match the 42 passed to requestPermission below, and only the first
                // result is checked.
                if (requestCode == 42 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) locate();
            }
        });
        // True goes straight to locate; false shows the permission text until onPermissions calls
        // locate.
        if (mAct.permissionCoordinator.requestPermission(42)) {
            locate();
        } else {
            place.setText(R.string.where_am_i_permission);
        }
    }

    private void locate() {
        place.setText(R.string.where_am_i_finding);
        // A cached fix replaces the "finding" text at once; the request below may still bring a
        // newer position.
        if (mAct.locationCoordinator.getLatLon() != null) {
            onLocationChanged(mAct.locationCoordinator.getLatLon().first, mAct.locationCoordinator.getLatLon().second);
        }
        mAct.locationCoordinator.getLocation();
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {
        // Updates can arrive after the fragment is detached, when getString would throw.
        if (!isAdded()) return;
        String name = mAct.getLocationString(latitude, longitude);
        // An empty place name shows the unnamed-place text.
        place.setText(name.isEmpty() ? getString(R.string.where_am_i_unnamed) : name);
        // Locale.US keeps a dot as the decimal separator; five places turn 40.7127753 into
        // 40.71278.
        coordinates.setText(String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
    }

    @Override
    public void onLocationNotFound() {
        // A failure after a position was shown keeps the shown position.
        if (isAdded() && coordinates.getText().length() == 0) place.setText(R.string.where_am_i_not_found);
    }

    @Override
    public void onClick(View v) { }
}
