package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvario.core.base.CoordinatorActivity;

/**
 * Asks for permissions by request code: 41 and 42 location, 59 camera, 60 storage. Results come
 * back through the activity to its extra lifecycle delegates.
 */
public class PermissionCoordinator {

    private final CoordinatorActivity activity;

    public PermissionCoordinator(CoordinatorActivity activity) {
        this.activity = activity;
    }

    static String[] permissionsFor(int code) {
        switch (code) {
            case 41:
            case 42:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 59:
                return new String[]{Manifest.permission.CAMERA};
            case 60:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    public boolean hasPermission(int code) {
        for (String permission : permissionsFor(code)) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    /**
     * @return whether the permission is held; when not, it is asked for
     */
    public boolean requestPermission(int code) {
        if (hasPermission(code)) return true;
        ActivityCompat.requestPermissions(activity, permissionsFor(code), code);
        return false;
    }

    public boolean requestPermissions(int code) {
        return requestPermission(code);
    }

    public boolean requestLocationPermissions() {
        return requestPermission(41);
    }

    /**
     * Asks again even after the user declined once.
     */
    public boolean requestPermissionWithForce(int code) {
        if (hasPermission(code)) return true;
        ActivityCompat.requestPermissions(activity, permissionsFor(code), code);
        return hasPermission(code);
    }
}
