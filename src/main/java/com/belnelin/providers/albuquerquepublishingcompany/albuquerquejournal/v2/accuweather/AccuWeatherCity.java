package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

/**
 * A place the AccuWeather service knows, as its city search returns it. The key names the place
 * in the service's forecast requests.
 */
public class AccuWeatherCity {
    private final String key;
    private final String city;
    private final String adminArea;
    private final String postalCode;
    private final String countryCode;

    public AccuWeatherCity(String key, String city, String adminArea, String postalCode, String countryCode) {
        this.key = key;
        this.city = city;
        this.adminArea = adminArea;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
    }

    public String getKey() {
        return key;
    }

    public String getCity() {
        return city;
    }

    /**
     * The state or province, e.g. "New Mexico".
     */
    public String getAdminArea() {
        return adminArea;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
