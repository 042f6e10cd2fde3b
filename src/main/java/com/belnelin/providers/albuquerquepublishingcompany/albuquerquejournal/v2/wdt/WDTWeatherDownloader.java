package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers.WDTCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.parse.WDTWeatherParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the WDT weather of a location from the WDT endpoint (the app's setting
 * "wdt.endpoint"), asked for by coordinates: &lt;endpoint&gt;?latitude=..&amp;longitude=.. .
 * Each response is kept in the WDT file cache under its URL and parsed from there. A cached
 * response younger than ten minutes is used without asking the service, and an older one stands
 * in when the service cannot be reached.
 */
public class WDTWeatherDownloader {
    /** A cached response younger than this is used as it is (10 minutes). */
    private static final long CACHE_MAX_AGE = 600000L;
    private static final int TIMEOUT = 15000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WDTWeatherDownloader(Context context) {
        this.context = context;
    }

    /**
     * Loads the weather of the location on a worker thread; the listener is called on the main
     * thread.
     */
    public void fetchWDTWeatherData(final WDTLocation location, final WDTWeatherDataListener listener) {
        if (TextUtils.isEmpty(VerveUtils.getWDTEndpoint(context))) {
            postFailed(listener, new WDTException("No WDT endpoint"));
            return;
        }
        if (location == null || location.getLocationCoordinates() == null) {
            postFailed(listener, new WDTException("The location has no coordinates"));
            return;
        }

        final String url = constructUrl(location);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WDTCacheHandler cacheHandler = WDTCacheHandler.getInstance(context);

                long age = cacheHandler.getAge(url);
                IOException downloadError = null;
                if (age == 0 || System.currentTimeMillis() - age > CACHE_MAX_AGE) {
                    try {
                        download(url, cacheHandler);
                    } catch (IOException e) {
                        Logger.logWarning("WDTWeatherDownloader - cannot download " + url, e);
                        downloadError = e;
                    }
                }

                InputStream in = cacheHandler.get(url);
                if (in == null) {
                    postFailed(listener, new WDTException("No WDT weather data for " + url, downloadError));
                    return;
                }
                try {
                    final WDTWeatherData data = new WDTWeatherParser().parse(in);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data);
                        }
                    });
                } catch (WDTException e) {
                    // A response that cannot be parsed is not kept.
                    cacheHandler.remove(url);
                    postFailed(listener, e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing more to read
                    }
                }
            }
        }).start();
    }

    /**
     * The key under which the weather of the location is cached (its request URL).
     */
    public String constructUrlForCacheRemoval(WDTLocation location) {
        return constructUrl(location);
    }

    private String constructUrl(WDTLocation location) {
        String endpoint = VerveUtils.getWDTEndpoint(context);
        if (endpoint == null) {
            endpoint = "";
        }
        LatLng coordinates = location.getLocationCoordinates();
        StringBuilder url = new StringBuilder(endpoint);
        url.append(endpoint.contains("?") ? "&" : "?");
        url.append("latitude=").append(coordinates != null ? coordinates.latitude : "");
        url.append("&longitude=").append(coordinates != null ? coordinates.longitude : "");
        return url.toString();
    }

    private void download(String url, WDTCacheHandler cacheHandler) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                if (!cacheHandler.put(url, in)) {
                    throw new IOException("Cannot cache the response");
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void postFailed(final WDTWeatherDataListener listener, final WDTException ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(ex);
            }
        });
    }
}
