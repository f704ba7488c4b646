package com.norvario.core.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.snackbar.Snackbar;
import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.AnimationCoordinator;
import com.norvario.core.base.coordinators.DrawerCoordinator;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.LocationCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Base activity of the app. It owns the toolbar, the fragment container, the loading overlay and
 * the drawer, and it hands out the coordinators that screens use for navigation, network,
 * caching, location, permissions, the drawer and animations.
 */
public abstract class CoordinatorActivity extends AppCompatActivity {

    /**
     * The app colour, set from the manifest's primary colour. Static so that adapters and views
     * without the activity at hand can read it.
     */
    public static int appColor = Color.parseColor("#1565C0");

    public FragmentCoordinator fragmentCoordinator;
    public APICoordinator apiCoordinator;
    public TransactionCoordinator transactionCoordinator;
    public LocationCoordinator locationCoordinator;
    public NetworkCoordinator networkCoordinator;
    public PermissionCoordinator permissionCoordinator;
    public DrawerCoordinator drawerCoordinator;
    public AnimationCoordinator animationCoordinator;

    /**
     * Helpers and views that want the activity's back, resume, start and permission events.
     */
    public Vector<ExtraLifecycleDelegate> extraLifecycleDelegates = new Vector<>();

    /**
     * Content languages of the manifest, offered by Settings.
     */
    public Vector<String> languages = new Vector<>();

    private int navBarColor = 0;
    private String navBarTextColor = null;
    private boolean loading = false;
    private boolean loadingBlocked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordinator_activity);
        setSupportActionBar(findViewById(R.id.toolbar_root));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        apiCoordinator = APICoordinator.getInstance();
        apiCoordinator.setAppID(getString(R.string.app_id));
        transactionCoordinator = TransactionCoordinator.getInstance();
        transactionCoordinator.setActivity(this);
        fragmentCoordinator = new FragmentCoordinator(this, R.id.frag_main);
        locationCoordinator = new LocationCoordinator(this);
        networkCoordinator = new NetworkCoordinator(this);
        permissionCoordinator = new PermissionCoordinator(this);
        drawerCoordinator = new DrawerCoordinator(this, findViewById(R.id.drawer_layout));
        animationCoordinator = new AnimationCoordinator(this);

        findViewById(R.id.toolbar_icon).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Subclasses read the extras through getIntent().
        setIntent(intent);
    }

    /**
     * Back goes to the top fragment first; unless it consumes the press, the stack is popped, and
     * the activity closes from the last screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerCoordinator.isOpen()) {
            drawerCoordinator.toggleDrawer();
            return;
        }
        BaseFragment top = fragmentCoordinator.getFragStack().isEmpty() ? null : fragmentCoordinator.getFragStack().peek();
        if (top != null && !top.onBackPressed()) {
            return;
        }
        if (fragmentCoordinator.getFragStack().size() > 1) {
            fragmentCoordinator.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ExtraLifecycleDelegate eld : new Vector<>(extraLifecycleDelegates)) eld.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        transactionCoordinator.setActivity(this);
        for (ExtraLifecycleDelegate eld : new Vector<>(extraLifecycleDelegates)) eld.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ExtraLifecycleDelegate eld : new Vector<>(extraLifecycleDelegates)) eld.onPermissions(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        transactionCoordinator.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Final setup once the first screen is pushed: the start's loading ends (unless a screen still
     * blocks it), a single feature opened as the home gets the app's toolbar, then a push that
     * launched the app is handled.
     */
    public void ocvSetup() {
        stopLoading();
        BaseFragment top = fragmentCoordinator.getFragStack().isEmpty() ? null : fragmentCoordinator.getFragStack().peek();
        if (top != null && top.usesToolbar) {
            setSingleFeatureToolbar(top.header);
        }
        handlePush();
    }

    /**
     * The app manifest the screens are built from, once there is one.
     */
    public java.io.Serializable getManifest() {
        return null;
    }

    /**
     * Hook for a toolbar of an app that opens straight into one feature.
     */
    public void setSingleFeatureToolbar(String title) { }

    /**
     * Hook for handling the push that launched the activity.
     */
    public void handlePush() { }

    // ---------------------------------------------------------------------------------------
    // Loading overlay

    public void startLoading() {
        loading = true;
        runOnUiThread(() -> findViewById(R.id.loading_view).setVisibility(View.VISIBLE));
    }

    /**
     * Hides the overlay unless loading changes are blocked.
     */
    public void stopLoading() {
        if (loadingBlocked) return;
        loading = false;
        runOnUiThread(() -> findViewById(R.id.loading_view).setVisibility(View.GONE));
    }

    public void finishLoading() {
        stopLoading();
    }

    public boolean isLoading() {
        return loading;
    }

    public void blockLoadingChanges() {
        loadingBlocked = true;
    }

    public void unblockLoadingChanges() {
        loadingBlocked = false;
    }

    /**
     * Hook run when the menu has finished laying out.
     */
    public void onLayoutCompleted() { }

    // ---------------------------------------------------------------------------------------
    // Toolbar and colours

    public void setToolbar(String title, String subtitle) {
        setToolbar(title, subtitle, null);
    }

    /**
     * Shows the toolbar with a title and optional subtitle. showBack null shows the back arrow
     * whenever there is a screen to go back to.
     */
    public void setToolbar(String title, String subtitle, Boolean showBack) {
        runOnUiThread(() -> {
            View root = findViewById(R.id.toolbar_root);
            root.setVisibility(View.VISIBLE);
            root.setBackgroundColor(getNavBarColor());
            int textColor = isNullOrEmpty(navBarTextColor) ? Color.parseColor(getContrastColorHex()) : Color.parseColor(navBarTextColor);
            TextView titleView = findViewById(R.id.toolbar_title);
            TextView subtitleView = findViewById(R.id.toolbar_subtitle);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            subtitleView.setText(subtitle);
            subtitleView.setTextColor(textColor);
            subtitleView.setVisibility(isNullOrEmpty(subtitle) ? View.GONE : View.VISIBLE);
            ImageView icon = findViewById(R.id.toolbar_icon);
            icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            boolean back = showBack != null ? showBack : fragmentCoordinator.getFragStack().size() > 1;
            icon.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
        });
    }

    public void setAppColor(int color) {
        appColor = color;
    }

    /**
     * Applies the app colour to the toolbar and the loading overlay.
     */
    public void setTheme() {
        findViewById(R.id.toolbar_root).setBackgroundColor(getNavBarColor());
        ((android.widget.ProgressBar) findViewById(R.id.loading_progress)).setIndeterminateTintList(ColorStateList.valueOf(appColor));
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public int getNavBarColor() {
        return navBarColor != 0 ? navBarColor : appColor;
    }

    public void setNavBarColor(String hex) {
        navBarColor = Color.parseColor(hex);
    }

    public void setNavBarTextColor(String hex) {
        navBarTextColor = hex;
    }

    /**
     * White on a dark app colour, black on a light one.
     */
    public String getContrastColorHex() {
        return isLightColor(appColor) ? "#000000" : "#FFFFFF";
    }

    public boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    public void updateBGToAppColor(View v) {
        updateBGToColor(v, appColor);
    }

    /**
     * Cards get a card colour, views with a shaped background get it tinted, others a plain
     * colour.
     */
    public void updateBGToColor(View v, int color) {
        if (v instanceof CardView) {
            ((CardView) v).setCardBackgroundColor(color);
        } else if (v.getBackground() != null) {
            v.setBackgroundTintList(ColorStateList.valueOf(color));
        } else {
            v.setBackgroundColor(color);
        }
    }

    /**
     * Recolours every text and image under root.
     */
    public void overrideTextAndImageColors(View root, int color) {
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(color);
        } else if (root instanceof ImageView) {
            ((ImageView) root).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                overrideTextAndImageColors(((ViewGroup) root).getChildAt(i), color);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Messages

    public void displayToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    /**
     * A snackbar with an optional action (and dismiss action) from the package.
     */
    public void displaySnackbar(String message, OCVSnackbarPackage snackbarPackage) {
        runOnUiThread(() -> {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.frag_main), message, Snackbar.LENGTH_LONG);
            if (snackbarPackage != null) {
                snackbar.setAction(snackbarPackage.getActionText(), v -> snackbarPackage.getAction().execute());
                if (snackbarPackage.getDismissAction() != null) {
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar bar, int event) {
                            if (event != DISMISS_EVENT_ACTION) snackbarPackage.getDismissAction().execute();
                        }
                    });
                }
            }
            snackbar.show();
        });
    }

    public void showCacheMessage() {
        displaySnackbar("You are viewing cached content.", null);
    }

    // ---------------------------------------------------------------------------------------
    // Sharing and intents

    public void share(String text) {
        share(getString(R.string.app_name), text);
    }

    public void share(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * An e-mail to the recipients (separated by ";") with a subject and body.
     */
    public void emailSubjectIntent(String recipients, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients.split(";"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, "Send e-mail"));
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    public int getDP(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
    }

    public String getStringSharedPreferences(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * How long ago an epoch time (in seconds) was, e.g. "5 minutes" or "Just now".
     */
    public String getTimeDifference(long epochSeconds) {
        long seconds = System.currentTimeMillis() / 1000 - epochSeconds;
        if (seconds < 60) return "Just now";
        long[] sizes = {60L * 60 * 24 * 365, 60L * 60 * 24 * 30, 60L * 60 * 24 * 7, 60L * 60 * 24, 60L * 60, 60};
        String[] names = {"year", "month", "week", "day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++) {
            long n = seconds / sizes[i];
            if (n > 0) return n + " " + names[i] + (n > 1 ? "s" : "");
        }
        return "Just now";
    }

    /**
     * The place name at a position ("City, State"), or "" when none is known.
     */
    public String getLocationString(double lat, double lon) {
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                if (!isNullOrEmpty(a.getLocality())) {
                    return a.getLocality() + (isNullOrEmpty(a.getAdminArea()) ? "" : ", " + a.getAdminArea());
                }
                return a.getAdminArea() != null ? a.getAdminArea() : "";
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public String escapeHtml(String html) {
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Sizes a carousel to the screen width times the ratio.
     */
    public void setCarouselRatio(com.norvario.core.widget.CarouselView carousel, double ratio) {
        carousel.getLayoutParams().height = (int) Math.round(getResources().getDisplayMetrics().widthPixels * ratio);
        carousel.requestLayout();
    }

    /**
     * Shows the screen full size on top of the shown one, titled with the title.
     */
    public void presentModal(BaseFragment fragment, String title) {
        fragment.header = title;
        fragmentCoordinator.newFragment(fragment);
    }

    /**
     * Opens the detail screen of a list's item in the given layout. A null title keeps the title
     * of the screen shown.
     */
    public void switchFragment(int layoutID, com.norvario.core.utility.OCVArgs args, String title, String subtitle) {
        args.put("layout", layoutID);
        args.put("title", title != null || fragmentCoordinator.getFragStack().isEmpty() ? title : fragmentCoordinator.getFragStack().peek().header);
        args.put("subtitle", subtitle);
        fragmentCoordinator.newFragment(com.norvario.core.features.page.PageFragment.newInstance(this, args));
    }

    /**
     * The push settings wizard of the newer push: the channels to register.
     */
    public void displayWizard() {
        new com.norvario.core.features.push_3.Registration(this).initDialog();
    }
}
