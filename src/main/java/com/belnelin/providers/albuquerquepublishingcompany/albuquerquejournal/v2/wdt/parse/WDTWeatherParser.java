package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.parse;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTException;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherDataCurrent;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherDataDaily;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherDataHourly;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Reads a WDT weather response (the same bytes the cache keeps) into a {@link WDTWeatherData}.
 * <p>
 * The response is a JSON object with the sections "units", "location" (city, region, country,
 * utc_offset), "current" (temp, rh, wnd_dir, wnd_spd, wx, apparent_temp, icon_code, dewp,
 * sfc_press, sunrise, sunset), "hourly" (epoch in seconds, temp, wnd_spd, wnd_dir, icon_code) and
 * "daily" (summary_date, max_temp, min_temp, pop, icon_code). Values are imperial: °F, mph, inHg.
 * A value that is missing is stored as one of the NULL_ITEM placeholders; decimals are rounded for
 * the whole-number fields. "units", "location" and "current" stay null when their section is
 * missing.
 */
public class WDTWeatherParser {
    /** Stored for a missing text value. */
    public static final String NULL_ITEM_STRING = "";
    /** Stored for a missing whole number (no real value comes near it). */
    public static final int NULL_ITEM_INT = Integer.MIN_VALUE;
    /** Stored for a missing decimal value. */
    public static final double NULL_ITEM_DOUBLE = -Double.MAX_VALUE;

    /**
     * Parses the whole stream; the caller closes it.
     *
     * @throws WDTException when the stream cannot be read or is not a WDT response
     */
    public WDTWeatherData parse(InputStream in) throws WDTException {
        JSONObject root;
        try {
            root = new JSONObject(VerveUtils.readText(in));
        } catch (IOException e) {
            throw new WDTException("Cannot read the WDT weather data", e);
        } catch (JSONException e) {
            throw new WDTException("Invalid WDT weather data", e);
        }

        WDTWeatherData data = new WDTWeatherData();
        if (root.has("units") && !root.isNull("units")) {
            data.setUnits(root.optString("units"));
        }

        double utcOffset = 0;
        JSONObject location = root.optJSONObject("location");
        if (location != null) {
            WDTWeatherLocation weatherLocation = new WDTWeatherLocation();
            weatherLocation.setCity(getString(location, "city"));
            weatherLocation.setRegion(getString(location, "region"));
            weatherLocation.setCountry(getString(location, "country"));
            weatherLocation.setUtc_offset(getDouble(location, "utc_offset"));
            if (!WDTWeatherData.isEmpty(weatherLocation.getUtc_offset())) {
                utcOffset = weatherLocation.getUtc_offset();
            }
            data.setLocation(weatherLocation);
        }

        JSONObject current = root.optJSONObject("current");
        if (current != null) {
            WDTWeatherDataCurrent currentData = new WDTWeatherDataCurrent();
            currentData.setTemp(getInt(current, "temp"));
            currentData.setRh(getInt(current, "rh"));
            currentData.setWnd_dir(getString(current, "wnd_dir"));
            currentData.setWnd_spd(getInt(current, "wnd_spd"));
            currentData.setWx(getString(current, "wx"));
            currentData.setApperent_temp(getInt(current, "apparent_temp"));
            currentData.setIcon_code(getString(current, "icon_code"));
            currentData.setDewp(getInt(current, "dewp"));
            currentData.setSfc_press(getDouble(current, "sfc_press"));
            currentData.setSunrise(getString(current, "sunrise"));
            currentData.setSunset(getString(current, "sunset"));
            data.setWdtCurrentForecast(currentData);
        }

        // Hour labels are the place's local time, e.g. "3 PM".
        SimpleDateFormat hourFormat = new SimpleDateFormat("h a", Locale.US);
        hourFormat.setTimeZone(new SimpleTimeZone((int) Math.round(utcOffset * 3600000), "WDT"));

        JSONArray hourly = root.optJSONArray("hourly");
        if (hourly != null) {
            for (int i = 0; i < hourly.length(); i++) {
                JSONObject hour = hourly.optJSONObject(i);
                if (hour == null) {
                    continue;
                }
                WDTWeatherDataHourly hourData = new WDTWeatherDataHourly();
                long epoch = hour.optLong("epoch", 0);
                hourData.setEpochUTC(epoch);
                hourData.setShorttime(epoch > 0 ? hourFormat.format(new Date(epoch * 1000)) : NULL_ITEM_STRING);
                hourData.setTemp(getInt(hour, "temp"));
                hourData.setWnd_spd(getInt(hour, "wnd_spd"));
                hourData.setWnd_dir(getString(hour, "wnd_dir"));
                hourData.setIcon_code(getString(hour, "icon_code"));
                data.addHourlyForecast(hourData);
            }
        }

        JSONArray daily = root.optJSONArray("daily");
        if (daily != null) {
            for (int i = 0; i < daily.length(); i++) {
                JSONObject day = daily.optJSONObject(i);
                if (day == null) {
                    continue;
                }
                WDTWeatherDataDaily dayData = new WDTWeatherDataDaily();
                dayData.setSummary_date(getString(day, "summary_date"));
                dayData.setMax_temp(getInt(day, "max_temp"));
                dayData.setMin_temp(getInt(day, "min_temp"));
                dayData.setPop(getInt(day, "pop"));
                dayData.setIcon_code(getString(day, "icon_code"));
                data.addDailyForecast(dayData);
            }
        }
        return data;
    }

    private static String getString(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return NULL_ITEM_STRING;
        }
        return json.optString(key);
    }

    private static int getInt(JSONObject json, String key) {
        double value = getDouble(json, key);
        return value == NULL_ITEM_DOUBLE ? NULL_ITEM_INT : (int) Math.round(value);
    }

    private static double getDouble(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return NULL_ITEM_DOUBLE;
        }
        double value = json.optDouble(key);
        return Double.isNaN(value) ? NULL_ITEM_DOUBLE : value;
    }
}
