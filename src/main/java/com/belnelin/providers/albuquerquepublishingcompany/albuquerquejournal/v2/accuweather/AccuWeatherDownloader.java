package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherDataListener;
import com.garrotor.capi.DisplayBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the AccuWeather service named by the app's setting "accuweather.endpoint":
 * &lt;endpoint&gt;/search?q=&lt;name&gt; finds places, &lt;endpoint&gt;/forecast?key=&lt;key&gt; (or
 * ?latitude=..&amp;longitude=..) gives the conditions and daily forecast of one. The forecast is
 * for the place chosen in the settings, else for the coordinates of the AccuWeather block's link,
 * else for the device location. The last forecast is kept in memory. Listeners are called on the
 * main thread.
 */
public class AccuWeatherDownloader {
    public static final String ENDPOINT_SETTING = "accuweather.endpoint";
    /** A forecast younger than this is used again unless a load is forced (15 minutes). */
    private static final long MAX_AGE = 900000L;
    private static final int TIMEOUT = 15000;

    private static AccuWeatherDownloader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccuWeatherData cachedData;
    private String cachedUrl;
    private long cachedTime;

    /**
     * Result of a city search.
     */
    public interface CitySearchListener {
        void onCitiesFound(List<AccuWeatherCity> cities);

        void onSearchFailed(Exception ex);
    }

    public static synchronized AccuWeatherDownloader getInstance() {
        if (instance == null) {
            instance = new AccuWeatherDownloader();
        }
        return instance;
    }

    /**
     * The service's base URL, or null when the app has none.
     */
    public static String getEndpoint() {
        Configuration configuration = VerveApplication.getInstance().getConfiguration();
        return configuration != null ? configuration.getString(ENDPOINT_SETTING, null) : null;
    }

    /**
     * The forecast loaded last, or null.
     */
    public AccuWeatherData getCachedWeatherData() {
        return cachedData;
    }

    /**
     * Loads the forecast of the current place; a forecast of the same place younger than 15
     * minutes is used again unless force is set.
     */
    public void loadWeatherData(boolean force, final WeatherDataListener listener) {
        final String url = getForecastUrl();
        if (url == null) {
            postFailed(listener, new Exception("No AccuWeather endpoint or location"));
            return;
        }
        if (!force && cachedData != null && url.equals(cachedUrl) && System.currentTimeMillis() - cachedTime < MAX_AGE) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeatherDataReady();
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AccuWeatherData data = parseForecast(new JSONObject(get(url)));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cachedData = data;
                            cachedUrl = url;
                            cachedTime = System.currentTimeMillis();
                            listener.onWeatherDataReady();
                        }
                    });
                } catch (IOException | JSONException e) {
                    postFailed(listener, e);
                }
            }
        }).start();
    }

    /**
     * Finds the places whose name matches the query.
     */
    public void searchCities(final String query, final CitySearchListener listener) {
        final String endpoint = getEndpoint();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(endpoint)) {
                        throw new IOException("No AccuWeather endpoint");
                    }
                    JSONArray array = new JSONArray(get(endpoint + "/search?q=" + Uri.encode(query)));
                    final List<AccuWeatherCity> cities = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject city = array.getJSONObject(i);
                        cities.add(new AccuWeatherCity(city.getString("key"), city.getString("city"),
                                city.optString("adminArea"), city.optString("postalCode"), city.optString("countryCode")));
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCitiesFound(cities);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    private String getForecastUrl() {
        String endpoint = getEndpoint();
        if (TextUtils.isEmpty(endpoint)) {
            return null;
        }
        AccuWeatherCity city = SettingsManager.getInstance().getAccuWeatherCity();
        if (city != null && !TextUtils.isEmpty(city.getKey())) {
            return endpoint + "/forecast?key=" + Uri.encode(city.getKey());
        }
        DisplayBlock block = VerveApplication.getInstance().getCAPI().getAccuWeatherBlock();
        if (block != null && block.getXmlUrl() != null) {
            Uri uri = Uri.parse(block.getXmlUrl());
            String latitude = uri.getQueryParameter("latitude");
            String longitude = uri.getQueryParameter("longitude");
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                return endpoint + "/forecast?latitude=" + Uri.encode(latitude) + "&longitude=" + Uri.encode(longitude);
            }
        }
        Location location = VerveApplication.getInstance().getLastLocation();
        if (location != null) {
            return endpoint + "/forecast?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
        }
        return null;
    }

    private static AccuWeatherData parseForecast(JSONObject json) throws JSONException {
        JSONObject current = json.getJSONObject("current");
        JSONObject wind = current.getJSONObject("wind");
        AccuWeatherData data = new AccuWeatherData(json.getString("city"), json.optString("adminArea"),
                json.optString("countryCode"), current.getInt("icon"), current.optString("text"),
                pair(current, "temperature"), pair(current, "realFeel"), current.optInt("humidity"),
                wind.optString("direction"), pair(current, "wind"));
        JSONArray daily = json.optJSONArray("daily");
        if (daily != null) {
            for (int i = 0; i < daily.length(); i++) {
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
        return new int[]{(int) Math.round(value.getDouble("imperial")), (int) Math.round(value.getDouble("metric"))};
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void postFailed(final WeatherDataListener listener, final Exception ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeatherDataFailed(ex);
            }
        });
    }
}
