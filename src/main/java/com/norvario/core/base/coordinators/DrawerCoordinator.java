/*
 * Manages one start-edge drawer inside a DrawerLayout. The layout stays locked closed until
 * addDrawer inserts a drawer view 300 dp wide and full height, replacing any earlier one and
 * unlocking swipes. Until then isOpen reports false and toggleDrawer does nothing.
 */
package com.norvario.core.base.coordinators;

import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.widget.DrawerView;

/**
 * The side drawer of the activity, filled with the manifest's drawer submenu.
 */
public class DrawerCoordinator {

    private final CoordinatorActivity activity;
    private final DrawerLayout drawerLayout;
    private View drawer;

    public DrawerCoordinator(CoordinatorActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        // Locked closed so that no swipe opens the drawer edge before addDrawer runs.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Puts the drawer in place of any earlier one.
     */
    public void addDrawer(DrawerView drawerView) {
        if (drawer != null) drawerLayout.removeView(drawer);
        drawer = drawerView;
        // getDP converts 300 to pixels; START gravity makes DrawerLayout treat the view as the
        // drawer rather than as content.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(activity.getDP(300), DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START);
        drawerLayout.addView(drawerView, params);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public boolean isOpen() {
        return drawer != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void toggleDrawer() {
        // With no drawer added, there is nothing to open or close.
        if (drawer == null) return;
        if (isOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
