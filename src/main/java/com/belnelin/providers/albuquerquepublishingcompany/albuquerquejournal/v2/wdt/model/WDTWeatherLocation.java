package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

/**
 * The place a WDT forecast is for, as the service names it (the known place nearest to the
 * coordinates asked for). Unset values hold the parser's null placeholders.
 */
public class WDTWeatherLocation {
    private String city;
    private String region;
    private String country;
    private double utc_offset;
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    /**
     * The state abbreviation in the US, e.g. "NM".
     */
    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    /**
     * The ISO country code, e.g. "US".
     */
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    /**
     * Hours from UTC of the place's local time, e.g. -7.0.
     */
    public double getUtc_offset() {
        return utc_offset;
    }
    public void setUtc_offset(double utc_offset) {
        this.utc_offset = utc_offset;
    }
}
