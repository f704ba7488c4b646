package com.norvario.core.models;

import java.io.Serializable;

/**
 * The weather at a position: the current conditions with today's high and low, or one day of
 * the forecast (then currentTemp is that day's high). Temperatures are in the units of the
 * response ("us" = Fahrenheit, otherwise Celsius); time is in epoch seconds.
 */
public class WeatherItem implements Serializable {

    private final double latitude;
    private final double longitude;
    private final String units;
    private final long time;
    private final String icon;
    private final double currentTemp;
    private final double hiTemp;
    private final double loTemp;

    public WeatherItem(double latitude, double longitude, String units, long time, String icon, double currentTemp, double hiTemp, double loTemp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.units = units;
        this.time = time;
        this.icon = icon;
        this.currentTemp = currentTemp;
        this.hiTemp = hiTemp;
        this.loTemp = loTemp;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getUnits() { return units; }

    public long getTime() { return time; }

    public String getIcon() { return icon; }

    public double getCurrentTemp() { return currentTemp; }

    public double getHiTemp() { return hiTemp; }

    public double getLoTemp() { return loTemp; }
}
