/*
 * Holds one parsed WSI forecast: the current conditions are fixed by the constructor, and days are
 * appended afterwards through addDailyForecast. Each temperature and wind speed is kept in both
 * unit systems as given, with no conversion, so a view picks the pair it needs by the user's units
 * setting. The daily list is returned as the live list, so a caller's changes reach this object.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import java.util.ArrayList;
import java.util.List;

/**
 * The WSI conditions and daily forecast of one place. Temperatures come in both °F and °C,
 * wind speeds in mph and km/h.
 */
public class WsiForecast {
    private String cityName;
    private String stateName;
    private String countryCode;
    /**
     * Turned into a drawable by VerveUtils.getWsiWeatherIcon in the forecast fragment.
     */
    private int iconCode;
    private String weatherText;
    private int tempF;
    private int tempC;
    private int feelsLikeF;
    private int feelsLikeC;
    private int humidity;
    private String windDirection;
    private int windSpeedMph;
    private int windSpeedKph;
    /**
     * Starts empty and keeps the order in which days are added; the forecast fragment shows one
     * row per entry in that order.
     */
    private final List<DailyForecast> dailyForecasts = new ArrayList<>();

    /**
     * One day of the forecast.
     */
    public static class DailyForecast {
        private final String date;
        private final int iconCode;
        private final int maxTempF;
        private final int maxTempC;
        private final int minTempF;
        private final int minTempC;
        /**
         * Passed unchanged to the fragment's row as the day's precipitation value.
         */
        private final int precipitationChance;

        /**
         * @param date the day as yyyy-MM-dd
         */
        public DailyForecast(String date, int iconCode, int maxTempF, int maxTempC, int minTempF, int minTempC, int precipitationChance) {
            this.date = date;
            this.iconCode = iconCode;
            this.maxTempF = maxTempF;
            this.maxTempC = maxTempC;
            this.minTempF = minTempF;
            this.minTempC = minTempC;
            this.precipitationChance = precipitationChance;
        }

        public String getDate() {
            return date;
        }

        public int getIconCode() {
            return iconCode;
        }

        public int getMaxTempF() {
            return maxTempF;
        }

        public int getMaxTempC() {
            return maxTempC;
        }

        public int getMinTempF() {
            return minTempF;
        }

        public int getMinTempC() {
            return minTempC;
        }

        public int getPrecipitationChance() {
            return precipitationChance;
        }
    }

    /**
     * Every conditions field is set only here; there are no setters, so a new forecast replaces an
     * old one rather than being updated.
     */
    public WsiForecast(String cityName, String stateName, String countryCode, int iconCode, String weatherText,
                       int tempF, int tempC, int feelsLikeF, int feelsLikeC, int humidity,
                       String windDirection, int windSpeedMph, int windSpeedKph) {
        this.cityName = cityName;
        this.stateName = stateName;
        this.countryCode = countryCode;
        this.iconCode = iconCode;
        this.weatherText = weatherText;
        this.tempF = tempF;
        this.tempC = tempC;
        this.feelsLikeF = feelsLikeF;
        this.feelsLikeC = feelsLikeC;
        this.humidity = humidity;
        this.windDirection = windDirection;
        this.windSpeedMph = windSpeedMph;
        this.windSpeedKph = windSpeedKph;
    }

    /**
     * Appends without checking for a repeated date or a null entry.
     */
    public void addDailyForecast(DailyForecast forecast) {
        dailyForecasts.add(forecast);
    }

    public List<DailyForecast> getDailyForecasts() {
        // Not a copy: adding to or clearing the returned list changes this forecast.
        return dailyForecasts;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The WSI icon code of the conditions now.
     */
    public int getIconCode() {
        return iconCode;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public int getTempF() {
        return tempF;
    }

    public int getTempC() {
        return tempC;
    }

    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    public int getFeelsLikeC() {
        return feelsLikeC;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public int getWindSpeedMph() {
        return windSpeedMph;
    }

    public int getWindSpeedKph() {
        return windSpeedKph;
    }
}
