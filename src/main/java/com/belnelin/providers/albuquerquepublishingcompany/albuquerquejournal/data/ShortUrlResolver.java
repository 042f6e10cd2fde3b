/*
 * Turns a short URL into the address it redirects to, keeping up to 20 results in an LRU cache.
 * unshort checks the cache first: a hit calls the listener right away on the caller's thread, and
 * a miss starts an UnshortTask. The task makes one HTTP request in the background without
 * following redirects. On the main thread it then either caches the result and reports it, or
 * reports the failure. Failures are never cached, so the same short URL is fetched again on its
 * next lookup.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import android.os.AsyncTask;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShortUrlResolver {

    private static ShortUrlResolver sharedInstance;
    /**
     * The one-argument LruCache counts each entry as size 1, so this holds 20 URLs; adding a 21st
     * makes the total 21 > 20 and drops the least recently used one.
     */
    private LruCache<String, String> cache = new LruCache<String, String>(20);

    public static ShortUrlResolver getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ShortUrlResolver();
        }
        return sharedInstance;
    }

    /**
     * The listener may be null; a cache hit is reported before unshort returns, while a miss is
     * reported later from onPostExecute.
     */
    public void unshort(String short_url, ShortUrlListener listener) {
        String cached = getCached(short_url);
        if (cached != null) {
            Logger.logDebug("short url [" + short_url + "] resolved from cache: " + cached);
            if (listener != null)
                listener.onResolved(cached);
        } else {
            new UnshortTask(short_url, listener).execute();
        }
    }

    private String getCached(String short_url) {
        // LruCache.get removes the entry and puts it back, making it the newest, so short URLs
        // that are looked up often are evicted last.
        return cache.get(short_url); // Intentionally used get to make sure we access this cache area.
    }

    private class UnshortTask extends AsyncTask<Void, Void, String> {

        private ShortUrlListener listener;
        private String short_url;
        /**
         * Set in doInBackground and read in onPostExecute to pick the failure branch.
         */
        private Exception exception;

        public UnshortTask(String short_url, ShortUrlListener listener) {
            this.short_url = short_url;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = null;
            // Only IOException is caught; url then stays null and exception holds the cause.
            try {
                url = getFinalURL(short_url);
            } catch (IOException e) {
                exception = e;
            }
            return url;
        }

        private String getFinalURL(String url) throws IOException {
            HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
            try {
                // With redirects off, the first response's status and Location header can be read,
                // so only one hop is resolved: a 301 to X that itself redirects to Y yields X.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.connect();
                // Reading the stream completes the request; for error statuses getInputStream
                // throws IOException, which ends up in onFailed.
                httpURLConnection.getInputStream().close();
                // Only 301 and 302 count as redirects; any other success status returns the input
                // URL unchanged, and a redirect without a Location header returns null.
                return httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ?
                        httpURLConnection.getHeaderField("Location") : url;
            } finally {
                // In finally, so the connection is released on both the return and the exception
                // path.
                httpURLConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String url) {
            // A null or empty URL with no exception comes from a redirect lacking Location, and is
            // reported with onFailed(null).
            if (exception != null) {
                Logger.logWarning("unable to resolve short url [" + short_url + "]", exception);
                if (listener != null) listener.onFailed(exception);
            } else if (url == null || url.length() == 0) {
                Logger.logWarning("unable to resolve short url [" + short_url + "]");
                if (listener != null) listener.onFailed(null);
            } else {
                // The result is cached before the listener runs, so a lookup made from inside
                // onResolved already hits the cache.
                cache.put(short_url, url);
                Logger.logDebug("short url [" + short_url + "] resolved: " + url);
                if (listener != null) listener.onResolved(url);
            }
        }
    }
}
