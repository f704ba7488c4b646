/*
 * Parses a forecast JSON document into a Vector of WeatherItems on a thread-pool AsyncTask. The
 * constructor stores mode and starts the task itself, handing the delegates and url to BaseParser,
 * so a caller only has to create the object. Every item carries the response's latitude, longitude
 * and units.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Reads a forecast response (latitude, longitude, currently, daily.data, flags.units) and starts
 * itself. The first item is the current conditions with today's high and low; a mode above 0
 * adds that many days of the daily forecast after it.
 */
public class WeatherParser extends BaseParser<WeatherItem> {

    private final int mode;

    public WeatherParser(int mode, Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<WeatherItem>> onPostExecute, String url) {
        super(onPreExecute, doInBackground, onPostExecute, url);
        // mode is assigned before the task starts, so parse sees it on the worker thread.
        this.mode = mode;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Vector<WeatherItem> parse(String source) {
        Vector<WeatherItem> items = new Vector<>();
        try {
            JSONObject json = new JSONObject(getSourceString(source));
            double lat = json.getDouble("latitude");
            double lon = json.getDouble("longitude");
            String units = json.getJSONObject("flags").getString("units");
            JSONObject now = json.getJSONObject("currently");
            JSONArray days = json.getJSONObject("daily").getJSONArray("data");
            // An empty daily.data array throws here, since the first item needs today's high and
            // low.
            JSONObject today = days.getJSONObject(0);
            items.add(new WeatherItem(lat, lon, units, now.optLong("time"), now.getString("icon"), now.getDouble("temperature"),
                    today.getDouble("temperatureHigh"), today.getDouble("temperatureLow")));
            // The loop counts from 0, so day 0 (today) appears again, this time from the daily
            // data; with mode 3 and five days it adds days 0, 1 and 2, and days.length() caps the
            // loop when mode exceeds the days given.
            for (int i = 0; i < mode && i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                items.add(new WeatherItem(lat, lon, units, day.optLong("time"), day.getString("icon"), day.getDouble("temperatureHigh"),
                        day.getDouble("temperatureHigh"), day.getDouble("temperatureLow")));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("Could not read the weather: " + e.getMessage(), e);
        }
        return items;
    }
}
