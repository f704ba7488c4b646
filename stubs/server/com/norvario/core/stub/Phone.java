package com.norvario.core.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.runners.ManifestActionRunner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone around the app under Robolectric, for the start and the tests: a
 * connected network, the device's position, and what a user does (start the app, wait, open a
 * feature, tap a text, read the screen).
 */
public final class Phone {
    private Phone() {}

    /**
     * Starts ManifestActivity against the stand-in back end (serving the manifest file named by
     * the "stub.manifest" property, if set) and waits until its first screen is shown.
     */
    public static ManifestActivity start() throws Exception {
        newProcess();
        if (System.getProperty("stub.down") == null) connect();
        StubServer.start();
        ManifestActivity activity = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        waitFor(() -> !activity.fragmentCoordinator.getFragStack().isEmpty() && !activity.isLoading(), 20_000);
        settle(500);
        return activity;
    }

    /**
     * A start in a new app process: Robolectric keeps the app's classes (and so their singletons)
     * from one start to the next, a phone does not.
     */
    static void newProcess() throws Exception {
        for (String name : new String[]{"manifest.builders.ManifestBuilder", "manifest.runners.ManifestResourceRunner",
                "runners.ManifestActionRunner", "base.coordinators.TransactionCoordinator", "base.coordinators.APICoordinator",
                "features.asset_tracker.AssetTrackerAppDatabase"}) {
            Class<?> c = Class.forName("com.norvario.core." + name);
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        OCVDialog.dialogs.clear();
        OCVDialog.currentDialog = null;
    }

    public static void connect() {
        online(true);
    }

    /**
     * Takes the phone on or off line: off line, its network is disconnected and the back end can't
     * be reached.
     */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        if (online) System.clearProperty("stub.down"); else System.setProperty("stub.down", "true");
    }

    /**
     * The device's position, as its location providers report it.
     */
    public static void locate(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Runs the main looper and its clock for a while (both at least ms), so downloads and delayed work finish. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 20) step();
    }

    public static void waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the manifest feature with this key, as a menu item does, and lets it load. */
    public static void open(ManifestActivity activity, String featureKey) {
        ManifestActionRunner.getInstance(activity).runFeature(activity.getManifest(), activity.getManifest().getFeatures().get(featureKey), null);
        settle(1500);
    }

    /** Taps the first shown view with this text (or its clickable parent), in the open dialogs first, and lets the app react. */
    public static boolean tap(Activity activity, String text) {
        View target = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && target == null; i--) {
            if (dialogs.get(i).isShowing()) target = find(dialogs.get(i).getWindow().getDecorView(), text);
        }
        if (target == null) target = find(activity.getWindow().getDecorView(), text);
        while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        if (target == null || !target.hasOnClickListeners()) return false;
        target.performClick();
        settle(1500);
        return true;
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** The texts of the open dialog on top, top to bottom (none when no dialog is open). */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && texts.isEmpty(); i--) {
            if (dialogs.get(i).isShowing()) collect(dialogs.get(i).getWindow().getDecorView(), texts);
        }
        return texts;
    }
}
