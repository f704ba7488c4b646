/*
 * Shows a weather summary view that fetches a forecast on a background thread and binds the first
 * returned WeatherItem on the UI thread. inflate picks the micro or full layout, asks for location
 * permission, registers the view as a location delegate and starts a refresh. Lifecycle callbacks,
 * permission results and location updates all funnel into refreshData. refreshData uses the static
 * thread and the loading flag so that one fetch runs at a time, and it chooses between the view's
 * own lat/lon and the API coordinator's coordinates. Saved instance state carries the last
 * WeatherItem so it can be rebound after a restore.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.WeatherParser;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.text.DecimalFormat;
import java.util.Vector;

public class WeatherWidget extends BaseView implements LocationUpdateDelegate {

    private boolean loading = false;
    private boolean error = false;
    /**
     * Static, so it is shared by every instance; it is set from inflate's permission request and
     * from permission results.
     */
    static boolean hasPermission;
    private boolean loaded = false;
    private boolean isMicro = false;
    private boolean widgetToWhere = false;
    private WeatherItem data;

    private boolean useNavBar = false;

    private String bgHex, textHex;

    /**
     * Zero is read as "no fix yet": refreshData needs both lat and lon to be non-zero before it
     * uses them, and otherwise falls back to the API coordinator's coordinates.
     */
    private double lat = 0;
    private double lon = 0;

    /**
     * Shared by all instances, so a refresh from any widget interrupts another widget's
     * still-running fetch thread.
     */
    static Thread thread;
    boolean timerStarted = false;

    /**
     * Set at construction, so onLocationChanged ignores every fix in the first 10 seconds; a fix
     * at 4 s fails the 4000 > 10000 test.
     */
    long lastCheck = System.currentTimeMillis();

    public WeatherWidget(Context context) {
        super(context);
    }

    public WeatherWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WeatherWidget(Context context, String bgHex, String textHex) {
        super(context);

        // Color.parseColor throws on a malformed string; the exception is caught and logged, and
        // the default colour stays.
        if (!mAct.isNullOrEmpty(bgHex)) {
            try {
                View v = findViewById(R.id.weather_progress_bar);
                v.setBackgroundColor(Color.parseColor(bgHex));
            } catch (Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather BG Hex");
            }
        }

        mAct.isNullOrEmpty(textHex);
    }

    /**
     * The second parameter is not read; the colours and flag are stored before initView runs.
     */
    public WeatherWidget(Context context, String unused, String bgHex, String textHex, boolean widgetToWhere) {
        super(context, false);

        this.bgHex = bgHex;
        this.textHex = textHex;

        this.widgetToWhere = widgetToWhere;

        initView();

        // View.setForeground exists on plain views only from API 23, hence the version guard for
        // the ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.forecastWidget).setForeground(getResources().getDrawable(R.drawable.ripple_bg));
        }

        // The same background colour goes to both the widget container and the progress bar so the
        // loading state matches.
        if (!mAct.isNullOrEmpty(bgHex)) {
            try {
                View v = findViewById(R.id.forecastWidget);
                v.setBackgroundColor(Color.parseColor(bgHex));

                View v2 = findViewById(R.id.weather_progress_bar);
                v2.setBackgroundColor(Color.parseColor(bgHex));
            } catch (Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather BG Hex");
            }
        }

        // One parsed colour is pushed to all text and images under this view.
        if (!mAct.isNullOrEmpty(textHex)) {
            try {
                int color = Color.parseColor(textHex);
                mAct.overrideTextAndImageColors(this, color);
            } catch (Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather Text Hex");
            }
        }
    }

    /**
     * isMicro is assigned before initView because inflate chooses the layout from it; bgColor is
     * parsed unguarded, so it must be a colour string Color.parseColor accepts.
     */
    public WeatherWidget(Context context, String bgColor, String textHex, boolean isMicro, boolean useNavBar) {
        super(context, false);

        this.textHex = textHex;
        this.isMicro = isMicro;

        initView();

        ImageView background = findViewById(R.id.background);
        background.setVisibility(VISIBLE);

        int parsedBgColor = Color.parseColor(bgColor);

        ColorStateList stateListColor;
        int color;
        // Dark text on a light background (and a light nav bar when it is taken into account)
        boolean useDarkText = mAct.isLightColor(parsedBgColor) && (!useNavBar || mAct.isLightColor(mAct.getNavBarColor()));

        // Both branches use 15% background alpha and differ only in colours; for example a white
        // bgColor with useNavBar false gives near-black text and a black tint.
        if (useDarkText) {
            color = Color.parseColor("#121212");
            stateListColor = ColorStateList.valueOf(Color.parseColor("#000000"));
            background.setAlpha(.15f);
        } else {
            color =  Color.parseColor("#FFFFFF");
            stateListColor = ColorStateList.valueOf(Color.parseColor("#ffffff"));
            background.setAlpha(.15f);
        }

        mAct.overrideTextAndImageColors(this, color);
        background.setImageTintList(stateListColor);
    }

    /**
     * True only when the view is shown and its global visible rectangle overlaps the display-size
     * rectangle; Rect.intersect returns false when there is no overlap.
     */
    public boolean isVisible() {
        if (!isShown()) return false;

        final Rect currentViewRect = new Rect();
        getGlobalVisibleRect(currentViewRect);

        final Display currentDisplay = mAct.getWindowManager().getDefaultDisplay();
        final Point screenSize = new Point();
        currentDisplay.getSize(screenSize);
        Rect screenRect = new Rect(0, 0, screenSize.x, screenSize.y);

        return currentViewRect.intersect(screenRect);
    }

    @Override
    protected void inflate() {
        inflate(mContext, isMicro ? R.layout.micro_weather : R.layout.weather_widget, this);

        hasPermission = mAct.permissionCoordinator.requestLocationPermissions();

        // Runs on every layout pass, so each pass while visible asks for a fresh location.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isVisible()) {
                    mAct.locationCoordinator.getLocation();
                }
            }
        });

        // timerStarted makes delegate registration and the location requests happen once per
        // instance, and only with permission.
        if (!timerStarted && hasPermission) {
            timerStarted = true;
            mAct.locationCoordinator.addLocationUpdateDelegate(this);
            mAct.locationCoordinator.askForLocation();
            mAct.locationCoordinator.getLastLocation();
        }

        // Resetting weather_location to false here means refreshData takes the API-coordinate
        // branch until something sets it back to true.
        mAct.getPreferences().edit().putBoolean("has_weather", true).apply();
        mAct.getPreferences().edit().putBoolean("weather_location", false).apply();

        refreshData();
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        // Only request codes 42 and 41 are handled; location is requested whatever the result, and
        // hasPermission only turns true here, never false.
        if(requestCode == 42 || requestCode == 41){
            mAct.locationCoordinator.addLocationUpdateDelegate(this);
            mAct.locationCoordinator.askForLocation();
            mAct.locationCoordinator.getLocation();

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                hasPermission = true;
            }

            refreshData();
        }
    }

    /**
     * The coordinates become path segments in Java's double text form, followed by the units
     * preference (default "auto"), the app ID, and a hash and time taken together from one
     * getHashAndTime pair.
     */
    public static String generateWeatherUrl(CoordinatorActivity mAct, double lat, double lon) {
        String appID = mAct.apiCoordinator.getAppID();

        Pair<String, Long> hashAndTime = mAct.apiCoordinator.getHashAndTime();
        long time = hashAndTime.second;
        String hash = hashAndTime.first;

        return "https://api.weather-host.example/forecast/" + lat + "/" + lon + "?units=" + mAct.getPreferences().getString("units", "auto") + "&appID=" + appID + "&hash=" + hash + "&time=" + time;
    }

    /**
     * The overlay is toggled only for the full layout; the local variable shadows the loading
     * field.
     */
    private void stopLoading() {
        RelativeLayout loading = findViewById(R.id.weather_widget_loading);

        if(!isMicro){
            loading.setVisibility(View.GONE);
        }
    }

    private void startLoading() {
        RelativeLayout loading = findViewById(R.id.weather_widget_loading);
        if(!isMicro){
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * loading is checked on the calling thread and again on the worker, is set true on the worker,
     * and is cleared in every parser callback, so overlapping calls are dropped instead of queued.
     */
    public void refreshData() {
        if (!loading) {
            if(thread != null && thread.isAlive())
                thread.interrupt();

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        loading = true;

                        // All four conditions must hold; a fix with lat 0 and lon 10, for example,
                        // still uses the API coordinator's coordinates.
                        if (hasPermission && lat != 0 && lon != 0 && mAct.getPreferences().getBoolean("weather_location", false)) {
                            new WeatherParser(-2, null, null, new ReturnDelegate<Vector<WeatherItem>>() {
                                @Override
                                public void receive(Vector<WeatherItem> value) {
                                    loading = false;
                                    // A null or empty result leaves the previous data and display
                                    // unchanged.
                                    if (value != null && value.size() != 0) {
                                        data = value.get(0);
                                        bindData();
                                    }
                                }

                                @Override
                                public void error(String error) {
                                    loading = false;
                                    stopLoading();
                                    OCVLog.e("OCV - Critical Error", error);
                                }
                            }, generateWeatherUrl(mAct, lat, lon));
                        } else {
                            new WeatherParser(-2, null, null, new ReturnDelegate<Vector<WeatherItem>>() {
                                @Override
                                public void receive(Vector<WeatherItem> value) {
                                    loading = false;
                                    if (value != null && value.size() != 0) {
                                        data = value.get(0);
                                        bindData();
                                    }
                                }

                                @Override
                                public void error(String error) {
                                    loading = false;
                                    mAct.displayToast("There was an error loading the weather. Try again later");
                                    mAct.fragmentCoordinator.popBackStack();
                                }
                            }, generateWeatherUrl(mAct, mAct.apiCoordinator.getLat(), mAct.apiCoordinator.getLon()));
                        }
                    }

                }
            });
            thread.start();

            // The thread is also handed to the network coordinator, which keeps its own reference
            // to it.
            mAct.networkCoordinator.addThread(thread);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching requests a location and refreshes, so a widget that was off screen catches
        // up.
        mAct.locationCoordinator.getLocation();
        refreshData();
    }

    /**
     * Parser callbacks can arrive off the UI thread, so all view work is posted through
     * runOnUiThread.
     */
    private void bindData() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    stopLoading();
                    loading = false;
                    DecimalFormat format = new DecimalFormat("#");

                    ImageView weatherIcon = findViewById(R.id.weather_widget_icon);
                    TextView locationText = findViewById(R.id.weather_widget_location);
                    TextView hilo = findViewById(R.id.weather_widget_hilo);
                    TextView tap = findViewById(R.id.weather_widget_tap);
                    TextView currentTemp = findViewById(R.id.weather_widget_current_temp);

                    String currentTempString;

                    // The click target opens WhereAmIFragment from both labels; in the full layout
                    // the tap text is then replaced with "Show more" further down, so "Where Am
                    // I?" stays visible only in the micro layout.
                    if(widgetToWhere == true){
                        tap.setText("Where Am I?");
                        View.OnClickListener newListener = new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                mAct.fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(mAct, new OCVArgs("title", "Where Am I?")));
                            }
                        };
                        tap.setOnClickListener(newListener);
                        locationText.setOnClickListener(newListener);
                    }

                    // DecimalFormat("#") rounds to a whole number using half-even rounding, so
                    // 71.6 gives "72" and 72.5 gives "72".
                    currentTempString = format.format(data.getCurrentTemp()) + "\u00B0";
                    // Micro widgets show no location, so the temperature text is what gets checked below
                    String loc = currentTempString + (data.getUnits().equals("us") ? "F" : "C");
                    currentTemp.setText(loc);

                    if(!isMicro){
                        // The API icon key is mapped to a drawable name and resolved by name
                        // through getIdentifier.
                        int resID = mAct.getResources().getIdentifier(getIconDrawableName(data.getIcon()), "drawable", mAct.getPackageName());
                        weatherIcon.setImageDrawable(getResources().getDrawable(resID));
                        tap.setText("Show more");
                        tap.setVisibility(VISIBLE);

                        String lo = format.format(data.getLoTemp()) + "\u00B0";
                        String hi = format.format(data.getHiTemp()) + "\u00B0";

                        hilo.setText(lo + " / " + hi);

                        // For the full layout loc is overwritten with the place name, so the check
                        // below tests the location text there and the temperature text only in
                        // micro.
                        loc = mAct.getLocationString(data.getLatitude(), data.getLongitude());
                        locationText.setText(loc);
                    }

                    // An empty string triggers showError, which blanks the temperature.
                    if (StringUtil.isNullOrEmpty(loc))
                        showError();

                    loaded = true;
                }
            }
        });
    }

    /**
     * Known keys map to drawable names, mostly by dropping hyphens; any other key falls back to
     * "partlycloudyday", and rawIcon must be non-null because equals is called on it.
     */
    public static String getIconDrawableName(String rawIcon) {
        return rawIcon.equals("clear-day") ? "clearday":
                (rawIcon.equals("clear-night") ? "clearnight":
                        (rawIcon.equals("rain") ? "rain":
                                (rawIcon.equals("snow") ? "snow":
                                        (rawIcon.equals("sleet") ? "sleet":
                                                (rawIcon.equals("wind") ? "wind":
                                                        (rawIcon.equals("fog") ? "fog":
                                                                (rawIcon.equals("cloudy") ? "cloudy":
                                                                        (rawIcon.equals("partly-cloudy-day") ? "partlycloudyday":
                                                                                (rawIcon.equals("partly-cloudy-night") ? "partlycloudynight":
                                                                                        (rawIcon.equals("hail") ? "hail":
                                                                                                (rawIcon.equals("thunderstorm") ? "thunderstorm":
                                                                                                        (rawIcon.equals("tornado") ? "tornado": "partlycloudyday"
                                                                                                        ))))))))))));
    }

    /**
     * The error flag is only set here and is not read by this class.
     */
    private void showError(){
        TextView currentTemp = findViewById(R.id.weather_widget_current_temp);
        currentTemp.setText("");

        error = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming uses the cached last location instead of a new fix, then refreshes.
        mAct.locationCoordinator.getLastLocation();
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAct.locationCoordinator.getLocation();
        refreshData();
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {
        // A fix is accepted only if either coordinate moves more than 0.01 degrees and more than
        // 10 s have passed since the last accepted fix; 40.000 to 40.005 is ignored, 40.000 to
        // 40.020 is accepted. Rejected fixes leave lastCheck as it was.
        double scale = 0.01;
        if (Math.abs(lat - latitude) > scale || Math.abs(lon - longitude) > scale) {
            if ((System.currentTimeMillis() - lastCheck) > 1000 * 10) {
                lat = latitude;
                lon = longitude;
                startLoading();
                refreshData();
                lastCheck = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onLocationNotFound() {
        // With no fix, lat and lon keep their last values, so the refresh uses the API coordinates
        // only if no fix was ever accepted.
        refreshData();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state and the data are wrapped in one Bundle under fixed keys that
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putSerializable("data", data);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // bindData skips a null item, and the inner superclass state is unwrapped before it is
        // passed on, since the superclass expects the state it saved.
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            data = (WeatherItem) bundle.getSerializable("data");
            bindData();
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }
}
