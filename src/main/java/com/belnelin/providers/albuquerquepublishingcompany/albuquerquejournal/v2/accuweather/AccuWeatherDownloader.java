/*
 * Turns AccuWeather service JSON into the app's AccuWeather types and supplies the
 * service-specific pieces that the shared WeatherServiceDownloader base asks for: the query for
 * the place kept in the settings, the display block, and parsers for a city and for a forecast.
 * One instance is shared through getInstance. A forecast object must hold "city" and a "current"
 * object with "icon", "wind" and the {imperial, metric} objects "temperature", "realFeel" and
 * "wind"; "daily" may be left out.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

import android.net.Uri;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherServiceDownloader;
import com.garrotor.capi.DisplayBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AccuWeather service named by the app's setting "accuweather.endpoint"; a place chosen in
 * the settings is asked for as forecast?key=&lt;key&gt;.
 */
public class AccuWeatherDownloader extends WeatherServiceDownloader<AccuWeatherData, AccuWeatherCity> {
    public static final String ENDPOINT_SETTING = "accuweather.endpoint";

    private static AccuWeatherDownloader instance;

    private AccuWeatherDownloader() {
        super(ENDPOINT_SETTING, "AccuWeather");
    }

    /**
     * Synchronized, so two threads calling at once still end up sharing one instance.
     */
    public static synchronized AccuWeatherDownloader getInstance() {
        if (instance == null) {
            instance = new AccuWeatherDownloader();
        }
        return instance;
    }

    @Override
    protected String getChosenPlaceQuery() {
        AccuWeatherCity city = SettingsManager.getInstance().getAccuWeatherCity();
        // Gives null when no place is kept or its key is empty; the key is URI-encoded, so a key
        // "a b" becomes "key=a%20b".
        return city != null && !TextUtils.isEmpty(city.getKey()) ? "key=" + Uri.encode(city.getKey()) : null;
    }

    @Override
    protected DisplayBlock getBlock() {
        return VerveApplication.getInstance().getCAPI().getAccuWeatherBlock();
    }

    @Override
    protected AccuWeatherCity parseCity(JSONObject city) throws JSONException {
        // getString throws JSONException when "key" or "city" is missing, so such an entry fails;
        // the other three fields fall back to "" through optString.
        return new AccuWeatherCity(city.getString("key"), city.getString("city"),
                city.optString("adminArea"), city.optString("postalCode"), city.optString("countryCode"));
    }

    @Override
    protected AccuWeatherData parseForecast(JSONObject json) throws JSONException {
        JSONObject current = json.getJSONObject("current");
        JSONObject wind = current.getJSONObject("wind");
        // Missing "city" or "icon" throws, while text, area and direction become "" and humidity
        // becomes 0.
        AccuWeatherData data = new AccuWeatherData(json.getString("city"), json.optString("adminArea"),
                json.optString("countryCode"), current.getInt("icon"), current.optString("text"),
                pair(current, "temperature"), pair(current, "realFeel"), current.optInt("humidity"),
                wind.optString("direction"), pair(current, "wind"));
        // optJSONArray gives null when "daily" is absent or not an array, and the forecast then
        // has an empty day list.
        JSONArray daily = json.optJSONArray("daily");
        if (daily != null) {
            for (int i = 0; i < daily.length(); i++) {
                // A non-object entry, or a day without date, icon, maximum or minimum, throws and
                // fails the whole parse.
                JSONObject day = daily.getJSONObject(i);
                data.addDailyForecast(new AccuWeatherData.DailyForecast(day.getString("date"), day.getInt("icon"),
                        pair(day, "maximum"), pair(day, "minimum"), day.optInt("precipitationProbability")));
            }
        }
        return data;
    }

    /**
     * {imperial, metric} of the object under key.
     */
    private static int[] pair(JSONObject json, String key) throws JSONException {
        JSONObject value = json.getJSONObject(key);
        // Math.round gives a long, cast back to int; {"imperial": 71.6, "metric": 22.0} gives {72,
        // 22}, index 0 imperial as AccuWeatherData.inUnits expects.
        return new int[]{(int) Math.round(value.getDouble("imperial")), (int) Math.round(value.getDouble("metric"))};
    }
}
