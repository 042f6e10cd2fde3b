package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

/**
 * A place the WSI service knows; the service finds the forecast of a place by these names.
 */
public class WsiForecastCity {
    private final String cityName;
    private final String stateName;
    private final String countryCode;

    public WsiForecastCity(String cityName, String stateName, String countryCode) {
        this.cityName = cityName;
        this.stateName = stateName;
        this.countryCode = countryCode;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * The state abbreviation, e.g. "NM"; may be empty outside the US.
     */
    public String getStateName() {
        return stateName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
