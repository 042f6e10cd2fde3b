package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The AccuWeather conditions and daily forecast of one place. The service gives every value in
 * both unit systems; the getters answer in the units chosen in the settings
 * (SettingsManager.getAccuWeatherUnitsMode: 0 = °F and mph, else °C and km/h).
 */
public class AccuWeatherData {
    private String localCity;
    private String localAdminArea;
    private String localCountryCode;
    private int currentCondWeatherIcon;
    private String currentCondText;
    private int[] currentCondTemperature;
    private int[] currentCondRealFeel;
    private int currentCondHumidity;
    private String currentCondWindDirection;
    private int[] currentCondWindSpeed;
    private final List<DailyForecast> dailyForecasts = new ArrayList<>();

    /**
     * One day of the forecast.
     */
    public static class DailyForecast {
        private final String date;
        private final int icon;
        private final int[] maximum;
        private final int[] minimum;
        private final int precipitationProbability;

        /**
         * @param date the day as yyyy-MM-dd
         * @param maximum the highest temperature, {°F, °C}
         * @param minimum the lowest temperature, {°F, °C}
         */
        public DailyForecast(String date, int icon, int[] maximum, int[] minimum, int precipitationProbability) {
            this.date = date;
            this.icon = icon;
            this.maximum = maximum;
            this.minimum = minimum;
            this.precipitationProbability = precipitationProbability;
        }

        public String getDate() {
            return date;
        }

        public int getIcon() {
            return icon;
        }

        public int getMaximumTemperature() {
            return inUnits(maximum);
        }

        public int getMinimumTemperature() {
            return inUnits(minimum);
        }

        public int getPrecipitationProbability() {
            return precipitationProbability;
        }
    }

    /**
     * @param temperature the temperature now, {°F, °C}
     * @param realFeel the temperature it feels like, {°F, °C}
     * @param windSpeed {mph, km/h}
     */
    public AccuWeatherData(String localCity, String localAdminArea, String localCountryCode,
                           int currentCondWeatherIcon, String currentCondText, int[] temperature,
                           int[] realFeel, int humidity, String windDirection, int[] windSpeed) {
        this.localCity = localCity;
        this.localAdminArea = localAdminArea;
        this.localCountryCode = localCountryCode;
        this.currentCondWeatherIcon = currentCondWeatherIcon;
        this.currentCondText = currentCondText;
        this.currentCondTemperature = temperature;
        this.currentCondRealFeel = realFeel;
        this.currentCondHumidity = humidity;
        this.currentCondWindDirection = windDirection;
        this.currentCondWindSpeed = windSpeed;
    }

    public void addDailyForecast(DailyForecast forecast) {
        dailyForecasts.add(forecast);
    }

    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public String getLocalCity() {
        return localCity;
    }

    public String getLocalAdminArea() {
        return localAdminArea;
    }

    public String getLocalCountryCode() {
        return localCountryCode;
    }

    /**
     * The AccuWeather icon number of the conditions now.
     */
    public int getCurrentCondWeatherIcon() {
        return currentCondWeatherIcon;
    }

    public String getCurrentCondText() {
        return currentCondText;
    }

    public int getCurrentCondTemperature() {
        return inUnits(currentCondTemperature);
    }

    public int getCurrentCondRealFeel() {
        return inUnits(currentCondRealFeel);
    }

    public int getCurrentCondHumidity() {
        return currentCondHumidity;
    }

    public String getCurrentCondWindDirection() {
        return currentCondWindDirection;
    }

    public int getCurrentCondWindSpeed() {
        return inUnits(currentCondWindSpeed);
    }

    /**
     * True when the settings ask for °F and mph.
     */
    public static boolean isImperial() {
        return SettingsManager.getInstance().getAccuWeatherUnitsMode() == 0;
    }

    private static int inUnits(int[] imperialAndMetric) {
        return isImperial() ? imperialAndMetric[0] : imperialAndMetric[1];
    }
}
