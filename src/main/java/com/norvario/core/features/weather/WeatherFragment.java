/*
 * Picks the coordinates and city, builds the request URL with WeatherWidget and runs
 * WeatherParser, whose delegate calls bind. In the result, item 0 is the current conditions and
 * the rest fill the daily forecast list. textColor is chosen from the background before the
 * request, so bind finds it set. The loading indicator starts before the request and stops in both
 * receive and error.
 */
package com.norvario.core.features.weather;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.WeatherParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.widget.WeatherWidget;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The weather feature: current conditions and the week's forecast for the app's default position
 * (args "lat", "lon", named "city"), or for the device's when the weather settings say so, in the
 * units preference; the background takes "bgHex".
 */
public class WeatherFragment extends OCVFragment {

    /**
     * Whole numbers with no decimal point, so 72.6 is shown as 73.
     */
    private final DecimalFormat format = new DecimalFormat("#");
    /**
     * Black by default; set to white once at inflation when the background is dark, then applied
     * in bind.
     */
    private int textColor = Color.BLACK;

    public static WeatherFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        WeatherFragment fragment = new WeatherFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.weather_frag;
    }

    @Override
    public void onViewInflated() {
        // Only a non-empty string is tried; parseColor throws on a bad colour, which is logged and
        // leaves the background and text colour unchanged.
        if (arguments.get("bgHex") instanceof String && !mAct.isNullOrEmpty((String) arguments.get("bgHex"))) {
            try {
                int bg = Color.parseColor((String) arguments.get("bgHex"));
                findViewById(R.id.weather_root).setBackgroundColor(bg);
                // White text when the activity judges the parsed colour not light.
                if (!mAct.isLightColor(bg)) textColor = Color.WHITE;
            } catch (Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather BG Hex");
            }
        }
        // The device position is used only when the preference is on and a fix is already cached;
        // otherwise the args or the API defaults apply.
        boolean device = mAct.getPreferences().getBoolean("weather_location", false) && mAct.locationCoordinator.getLatLon() != null;
        double lat, lon;
        if (device) {
            lat = mAct.locationCoordinator.getLatLon().first;
            lon = mAct.locationCoordinator.getLatLon().second;
        } else {
            // String.valueOf then parseDouble accepts the arg as a string or a number; a missing
            // arg falls back to the API coordinates.
            lat = arguments.get("lat") != null ? Double.parseDouble(String.valueOf(arguments.get("lat"))) : mAct.apiCoordinator.getLat();
            lon = arguments.get("lon") != null ? Double.parseDouble(String.valueOf(arguments.get("lon"))) : mAct.apiCoordinator.getLon();
        }
        // A city name is used only with the default position; with the device position it is null,
        // so bind names the place from the returned coordinates.
        final String city = !device && arguments.get("city") instanceof String && !((String) arguments.get("city")).isEmpty() ? (String) arguments.get("city") : null;
        String url = WeatherWidget.generateWeatherUrl(mAct, lat, lon);
        mAct.startLoading();
        new WeatherParser(7, null, null, new ReturnDelegate<Vector<WeatherItem>>() {
            @Override
            public void receive(Vector<WeatherItem> value) {
                mAct.stopLoading();
                // The result can arrive after the fragment is gone, so it binds only while added;
                // a null or empty result leaves the screen unfilled.
                if (isAdded() && value != null && !value.isEmpty()) bind(value, city);
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                OCVLog.e("OCV - Critical Error", error);
                mAct.displayToast("There was an error loading the weather. Try again later");
            }
        }, url);
    }

    private void bind(Vector<WeatherItem> items, String city) {
        WeatherItem now = items.get(0);
        // "us" units get °F; any other value gets °C.
        String unit = "\u00B0" + (now.getUnits().equals("us") ? "F" : "C");
        ((TextView) findViewById(R.id.weather_place)).setText(city != null ? city : mAct.getLocationString(now.getLatitude(), now.getLongitude()));
        ((ImageView) findViewById(R.id.weather_icon)).setImageResource(iconFor(now.getIcon()));
        ((TextView) findViewById(R.id.weather_temp)).setText(format.format(now.getCurrentTemp()) + unit);
        ((TextView) findViewById(R.id.weather_hilo)).setText(hilo(now));
        // The header texts take the colour chosen from the background.
        for (int id : new int[]{R.id.weather_place, R.id.weather_temp, R.id.weather_hilo}) ((TextView) findViewById(id)).setTextColor(textColor);
        final SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.getDefault());
        // The forecast list skips item 0, the current conditions; with a single item it is empty.
        new BaseAdapter<DayViewHolder, WeatherItem>(mAct, (RecyclerView) findViewById(R.id.weather_forecast), items.subList(1, items.size()), R.layout.weather_day_item) {
            @Override
            protected DayViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new DayViewHolder(getView(parent));
            }

            @Override
            public void onBind(DayViewHolder holder, WeatherItem item, int position) {
                // The first forecast row is labelled today; the others take a weekday name from
                // Unix seconds times 1000, so 86400 becomes 86400000 ms.
                holder.name.setText(position == 0 ? getString(R.string.weather_today) : day.format(new Date(item.getTime() * 1000)));
                holder.icon.setImageResource(iconFor(item.getIcon()));
                holder.hilo.setText(hilo(item));
                holder.name.setTextColor(textColor);
                holder.hilo.setTextColor(textColor);
            }
        };
    }

    private String hilo(WeatherItem item) {
        // Low before high, each rounded by format: 58.2 and 71.9 give "58° / 72°".
        return format.format(item.getLoTemp()) + "\u00B0 / " + format.format(item.getHiTemp()) + "\u00B0";
    }

    /**
     * The drawable of an icon code, named as on the widget; unknown codes show partly cloudy.
     */
    private int iconFor(String icon) {
        // getIdentifier gives 0 when no drawable has that name.
        return getResources().getIdentifier(WeatherWidget.getIconDrawableName(icon), "drawable", mAct.getPackageName());
    }

    @Override
    public void onClick(View v) { }

    /**
     * One forecast row: day name, icon and low/high text.
     */
    private static class DayViewHolder extends BaseViewHolder {
        TextView name;
        ImageView icon;
        TextView hilo;

        DayViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            name = findViewById(R.id.weather_day_name);
            icon = findViewById(R.id.weather_day_icon);
            hilo = findViewById(R.id.weather_day_hilo);
        }
    }
}
