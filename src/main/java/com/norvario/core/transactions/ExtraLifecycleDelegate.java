package com.norvario.core.transactions;

/**
 * Activity events handed on to views and helpers that registered in
 * CoordinatorActivity.extraLifecycleDelegates.
 */
public interface ExtraLifecycleDelegate {
    void onBackPressed();

    default void onResume() { }

    default void onStart() { }

    default void onPermissions(int requestCode, String[] permissions, int[] grantResults) { }
}
