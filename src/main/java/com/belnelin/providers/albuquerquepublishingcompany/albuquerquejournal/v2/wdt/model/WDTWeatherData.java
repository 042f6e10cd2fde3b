/*
 * Holds one parsed weather result: a units string, a location, one current-conditions object, and
 * hourly and daily lists that grow in the order items are appended. Index lookups return null
 * instead of throwing when the position is out of range. The static isEmpty checks tell a missing
 * value from a real one by comparing it against the placeholder constants that WDTWeatherParser
 * defines.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.parse.WDTWeatherParser;

import java.util.ArrayList;
import java.util.List;

public class WDTWeatherData {
    private String units;
    private WDTWeatherLocation location;
    private WDTWeatherDataCurrent wdtCurrentForecast;
    /**
     * Both lists start empty rather than null, so the size getters return 0 and the item getters
     * return null before anything has been added.
     */
    private List<WDTWeatherDataHourly> wdtHourlyForecast =
            new ArrayList<WDTWeatherDataHourly>();
    private List<WDTWeatherDataDaily> wdtDailyForecast =
            new ArrayList<WDTWeatherDataDaily>();
    public void addHourlyForecast(WDTWeatherDataHourly hourlyData) {
        wdtHourlyForecast.add(hourlyData);
    }
    public void addDailyForecast(WDTWeatherDataDaily dailyData) {
        wdtDailyForecast.add(dailyData);
    }
    public int getHourlyForecastSize() {
        return wdtHourlyForecast.size();
    }
    public int getDailyForecastSize() {
        return wdtDailyForecast.size();
    }
    /**
     * Gets item from hourly forecast at specified position.
     *
     * @param position
     *            item's position
     * @return {@link WDTWeatherDataHourly} object
     */
    public WDTWeatherDataHourly getHourlyForecastItem(int position) {
        WDTWeatherDataHourly hour = null;
        // With three hourly items, positions 0 to 2 return an item, while 3 or -1 return null.
        if (position >= 0 && position < wdtHourlyForecast.size()) {
            hour = wdtHourlyForecast.get(position);
        }
        return hour;
    }
    /**
     * Gets item from daily forecast at specified position.
     *
     * @param position
     *            item's position
     * @return {@link WDTWeatherDataDaily} object
     */
    public WDTWeatherDataDaily getDailyForecastItem(int position) {
        WDTWeatherDataDaily day = null;
        if (position >= 0 && position < wdtDailyForecast.size()) {
            day = wdtDailyForecast.get(position);
        }
        return day;
    }
    /**
     * Returns the list held by this object, so items added through it change what
     * getDailyForecastSize and getDailyForecastItem report.
     */
    public List<WDTWeatherDataDaily> getDailyForecast() {
        return wdtDailyForecast;
    }
    public List<WDTWeatherDataHourly> getHourlyForecast() {
        return wdtHourlyForecast;
    }
    public String getUnits() {
        return units;
    }
    public void setUnits(String units) {
        this.units = units;
    }
    public WDTWeatherLocation getLocation() {
        return location;
    }
    public void setLocation(WDTWeatherLocation location) {
        this.location = location;
    }
    public WDTWeatherDataCurrent getWdtCurrentForecast() {
        return wdtCurrentForecast;
    }
    public void setWdtCurrentForecast(WDTWeatherDataCurrent wdtCurrentForecast) {
        this.wdtCurrentForecast = wdtCurrentForecast;
    }
    /**
     * Checks whether a value is missing or equals a parser null placeholder.
     */
    public static boolean isEmpty(final String value) {
        // A text field counts as empty when it is null or blank, equals the string placeholder, or
        // holds the decimal text of the int placeholder.
        return value == null || value.isEmpty()
                || value.equals(WDTWeatherParser.NULL_ITEM_STRING)
                || value.equals(String.valueOf(WDTWeatherParser.NULL_ITEM_INT));
    }
    public static boolean isEmpty(final int value) {
        return value == WDTWeatherParser.NULL_ITEM_INT;
    }
    public static boolean isEmpty(final double value) {
        // The int placeholder is widened to double for this comparison, so a double field that
        // stored the int marker is also treated as missing.
        return value == WDTWeatherParser.NULL_ITEM_DOUBLE
                || value == WDTWeatherParser.NULL_ITEM_INT;
    }
}
