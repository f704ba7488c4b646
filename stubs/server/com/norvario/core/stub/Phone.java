package com.norvario.core.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.MessageModel;
import com.norvario.core.runners.ManifestActionRunner;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Stand-in for the phone around the app under Robolectric, for the start and the tests: a
 * connected network, the device's position, and what a user does (start the app, wait, open a
 * feature, tap a text, read the screen).
 */
public final class Phone {
    private Phone() {}

    /**
     * Starts ManifestActivity against the stand-in back end (serving the manifest file named by
     * the "stub.manifest" property, if set) and waits until its first screen is shown. The activity
     * that an earlier start made is closed first, as on a phone.
     */
    public static ManifestActivity start() throws Exception {
        return start(null);
    }

    /** A start that first runs beforeCreate (if not null) on the activity, before its onCreate. */
    public static ManifestActivity start(Consumer<ManifestActivity> beforeCreate) throws Exception {
        close();
        newProcess();
        // spinners select as on a phone: the listener hears the selection once it is laid out
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (System.getProperty("stub.down") == null) connect();
        StubServer.start();
        locationOn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(ManifestActivity.class);
        if (beforeCreate != null) beforeCreate.accept(controller.get());
        controller.setup();
        ManifestActivity activity = controller.get();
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
     * The device's position, as its location providers report it; the app gets it at once.
     */
    public static void locate(double latitude, double longitude) {
        for (String provider : locationOn()) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        }
        settle(200);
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

    /** The screen on top of the app's stack, the one the user sees. */
    public static BaseFragment top(ManifestActivity activity) {
        return activity.fragmentCoordinator.getFragStack().peek();
    }

    /** Taps the first shown view with this text (or its clickable parent) and lets the app react. */
    public static boolean tap(Activity activity, String text) {
        return tap(activity.getWindow().getDecorView(), text);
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
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /**
     * The user allows what the app last asked for in the system's permission dialog: the activity
     * pauses under the dialog, gets the permissions granted, and resumes.
     */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        controller.resume();
        settle(1500);
    }

    /** Taps the first shown view with this text inside this view (a dialog's, say), as tap does. */
    public static boolean tap(View root, String text) {
        View target = find(root, text);
        while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        if (target == null || !target.hasOnClickListeners()) return false;
        target.performClick();
        settle(1500);
        return true;
    }

    /** The window of the app's dialog on top (OCVDialog.currentDialog). */
    public static View dialog() {
        return OCVDialog.currentDialog.getWindow().getDecorView();
    }

    /** The intent the app started last (a chooser's target, if it started a chooser). */
    public static Intent sent(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.hasExtra(Intent.EXTRA_INTENT) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** The phone's location services are on: its providers answer the app's requests. */
    static String[] locationOn() {
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(provider, true);
        }
        return providers;
    }

    private static ActivityController<ManifestActivity> controller;

    /** Closes the activity that start() made, as a phone closes it: paused, stopped, destroyed. */
    static void close() {
        if (controller != null) controller.close();
        controller = null;
    }

    /**
     * The user taps a notification of the push service: the running app gets an intent with its
     * extras ("key=value&..."; keys "featureObject.FIELD" fill the MessageModel.OpenItem of a
     * push 3 message).
     */
    public static void push(ManifestActivity activity, String extras) throws Exception {
        Intent intent = new Intent(activity, ManifestActivity.class);
        MessageModel.OpenItem item = null;
        for (String pair : extras.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].startsWith("featureObject.")) {
                intent.putExtra(kv[0], kv[1]);
                continue;
            }
            if (item == null) item = new MessageModel.OpenItem();
            Field f = MessageModel.OpenItem.class.getField(kv[0].substring(14));
            f.set(item, f.getType() == int.class ? (Object) Integer.valueOf(kv[1]) : kv[1]);
        }
        if (item != null) intent.putExtra("featureObject", item);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent);
        settle(1500);
    }
}
