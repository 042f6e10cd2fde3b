package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A model for one city.
 */
public class WDTForecastCity {
    /**
     * All fields start null. location stays null until setLatLng is called, which
     * WDTLocation.selfCheckOK relies on.
     */
    private String cityName;
    private String displayName;
    private String stateAbbr;
    private LatLng location;
    /**
     * Gets a city name.
     * @return a city name.
     */
    public String getCityName() {
        return cityName;
    }
    /**
     * Gets a city display name.
     * @return a city display name.
     */
    public String getDisplayName() {
        return displayName;
    }
    /**
     * Gets a country state abbreviation.
     * @return a country state abbreviation
     */
    public String getStateAbbr() {
        return stateAbbr;
    }
    /**
     * Gets the city coordinates.
     * @return the city coordinates
     */
    public LatLng getLatLng() {
        return location;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }
    public void setLatLng(double latitude, double longitude) {
        // A new LatLng is created on each call. LatLng clamps latitude to -90..90 and wraps
        // longitude into -180..180.
        location = new LatLng(latitude, longitude);
    }
}
