/*
 * Supplies the WSI-specific pieces that WeatherServiceDownloader calls: the query for the place
 * saved in SettingsManager, the display block from the content API, and parsers that turn the
 * service's JSON into WsiForecastCity and WsiForecast objects. Callers share one instance through
 * getInstance. getRadarUrl only builds a map image URL from the same endpoint and sends no
 * request.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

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
 * The WSI weather service named by the app's setting "wsi.endpoint"; a place chosen in the
 * settings is asked for as forecast?city=..&amp;state=..&amp;country=.., and
 * &lt;endpoint&gt;/radar?latitude=..&amp;longitude=..&amp;zoom=..&amp;layer=radar|traffic is a map image.
 */
public class WsiWeatherDownloader extends WeatherServiceDownloader<WsiForecast, WsiForecastCity> {
    public static final String ENDPOINT_SETTING = "wsi.endpoint";

    private static WsiWeatherDownloader instance;

    /**
     * Private, so getInstance is the only way to get one; the superclass receives the setting key
     * and the label WSI.
     */
    private WsiWeatherDownloader() {
        super(ENDPOINT_SETTING, "WSI");
    }

    /**
     * Creates the shared instance lazily; synchronized so two threads arriving at first use cannot
     * create two.
     */
    public static synchronized WsiWeatherDownloader getInstance() {
        if (instance == null) {
            instance = new WsiWeatherDownloader();
        }
        return instance;
    }

    /**
     * The URL of the radar (or, in traffic mode, the traffic) map image for the parameters, or null
     * when the app has no WSI endpoint.
     */
    public String getRadarUrl(WsiRadarParameters parameters, boolean trafficMode) {
        String endpoint = getEndpoint();
        if (TextUtils.isEmpty(endpoint)) {
            return null;
        }
        // The coordinates and zoom are appended as their string values without URL encoding. With
        // endpoint E, latitude 35.08, longitude -106.65, zoom 8 and trafficMode true, this gives
        // E/radar?latitude=35.08&longitude=-106.65&zoom=8&layer=traffic.
        return endpoint + "/radar?latitude=" + parameters.getLatitude() + "&longitude=" + parameters.getLongitude()
                + "&zoom=" + parameters.getZoom() + "&layer=" + (trafficMode ? "traffic" : "radar");
    }

    @Override
    protected String getChosenPlaceQuery() {
        WsiForecastCity city = SettingsManager.getInstance().getWsiWeatherLastCity();
        // A saved city without a name counts as no choice, and the method then returns null
        // instead of a query.
        if (city != null && !TextUtils.isEmpty(city.getCityName())) {
            // Each part goes through Uri.encode, so a city Santa Fe becomes city=Santa%20Fe. A
            // null state or country is sent as an empty value, not as the text null.
            return "city=" + Uri.encode(city.getCityName())
                    + "&state=" + Uri.encode(city.getStateName() != null ? city.getStateName() : "")
                    + "&country=" + Uri.encode(city.getCountryCode() != null ? city.getCountryCode() : "");
        }
        return null;
    }

    @Override
    protected DisplayBlock getBlock() {
        return VerveApplication.getInstance().getCAPI().getWsiForecastBlock();
    }

    @Override
    protected WsiForecastCity parseCity(JSONObject city) throws JSONException {
        // cityName is required, and getString throws JSONException when it is absent; the state
        // and country fall back to empty strings.
        return new WsiForecastCity(city.getString("cityName"), city.optString("stateName"), city.optString("countryCode"));
    }

    @Override
    protected WsiForecast parseForecast(JSONObject json) throws JSONException {
        // cityName, iconCode, tempF and tempC are required and throw when missing. The other
        // fields use opt getters, so an absent feels-like, humidity or wind value becomes 0 and an
        // absent text becomes an empty string.
        WsiForecast data = new WsiForecast(json.getString("cityName"), json.optString("stateName"),
                json.optString("countryCode"), json.getInt("iconCode"), json.optString("wx"),
                json.getInt("tempF"), json.getInt("tempC"), json.optInt("feelsLikeF"), json.optInt("feelsLikeC"),
                json.optInt("humidity"), json.optString("windDirection"), json.optInt("windMph"), json.optInt("windKph"));
        // The daily list is optional. When it is present, each entry needs date, iconCode and the
        // four max and min temperatures, while pop defaults to 0; one malformed entry throws out
        // of the whole parse.
        JSONArray daily = json.optJSONArray("daily");
        if (daily != null) {
            for (int i = 0; i < daily.length(); i++) {
                JSONObject day = daily.getJSONObject(i);
                data.addDailyForecast(new WsiForecast.DailyForecast(day.getString("date"), day.getInt("iconCode"),
                        day.getInt("maxF"), day.getInt("maxC"), day.getInt("minF"), day.getInt("minC"), day.optInt("pop")));
            }
        }
        return data;
    }
}
