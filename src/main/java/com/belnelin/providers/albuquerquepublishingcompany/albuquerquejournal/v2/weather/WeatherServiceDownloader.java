package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.DisplayBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to a weather service named by an app setting: &lt;endpoint&gt;/search?q=&lt;name&gt; finds places
 * of type C, &lt;endpoint&gt;/forecast?&lt;place&gt; (or ?latitude=..&amp;longitude=..) gives the forecast D
 * of one. The forecast is for the place chosen in the settings, else for the coordinates of the
 * service's block link, else for the device location. The last forecast is kept in memory.
 * Listeners are called on the main thread.
 */
public abstract class WeatherServiceDownloader<D, C> {
    /** A forecast younger than this is used again unless a load is forced (15 minutes). */
    private static final long MAX_AGE = 900000L;
    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String endpointSetting;
    private final String serviceName;
    private D cachedData;
    private String cachedUrl;
    private long cachedTime;

    /**
     * Result of a city search.
     */
    public interface CitySearchListener<C> {
        void onCitiesFound(List<C> cities);

        void onSearchFailed(Exception ex);
    }

    protected WeatherServiceDownloader(String endpointSetting, String serviceName) {
        this.endpointSetting = endpointSetting;
        this.serviceName = serviceName;
    }

    /** The query naming the place chosen in the settings, e.g. "key=123", or null when none is chosen. */
    protected abstract String getChosenPlaceQuery();

    /** The service's block in the content, whose link may carry coordinates; or null. */
    protected abstract DisplayBlock getBlock();

    protected abstract D parseForecast(JSONObject json) throws JSONException;

    protected abstract C parseCity(JSONObject json) throws JSONException;

    /**
     * The service's base URL, or null when the app has none.
     */
    public String getEndpoint() {
        Configuration configuration = VerveApplication.getInstance().getConfiguration();
        return configuration != null ? configuration.getString(endpointSetting, null) : null;
    }

    /**
     * The forecast loaded last, or null.
     */
    public D getCachedWeatherData() {
        return cachedData;
    }

    /**
     * Loads the forecast of the current place; a forecast of the same place younger than 15
     * minutes is used again unless force is set.
     */
    public void loadWeatherData(boolean force, final WeatherDataListener listener) {
        final String url = getForecastUrl();
        if (url == null) {
            postFailed(listener, new Exception("No " + serviceName + " endpoint or location"));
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
                    final D data = parseForecast(new JSONObject(get(url)));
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
    public void searchCities(final String query, final CitySearchListener<C> listener) {
        final String endpoint = getEndpoint();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(endpoint)) {
                        throw new IOException("No " + serviceName + " endpoint");
                    }
                    JSONArray array = new JSONArray(get(endpoint + "/search?q=" + Uri.encode(query)));
                    final List<C> cities = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        cities.add(parseCity(array.getJSONObject(i)));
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
        String place = getChosenPlaceQuery();
        if (place != null) {
            return endpoint + "/forecast?" + place;
        }
        DisplayBlock block = getBlock();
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
                return VerveUtils.readText(in);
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
