/*
 * Downloads a stylesheet as text and hands it to a caller's callback, either as a single fetch or
 * as a repeating poll. A call to refresh or startAutoRefresh first cancels any polling and any
 * running fetch, then starts the new work. During polling, RepeatRunnable starts a fetch, and
 * onPostExecute schedules the next tick after refreshTimeMs, so the interval runs from the end of
 * one fetch to the start of the next. All of these share the url, callback, task and handler
 * fields, and each result goes to whichever callback is stored when that result arrives.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.diagnostics;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches CSS text over HTTP on an AsyncTask, once or repeatedly, and reports each result through
 * the callback from onPostExecute, and a cancelled fetch from onCancelled.
 */
public class CSSAutoRefreshHandler {

    private AutoRefreshTask task;
    /**
     * Set only by startAutoRefresh and cleared by cancelAutoRefresh. onPostExecute reschedules
     * only while it is true.
     */
    private boolean autoRefreshInProgress;

    private String url;
    private long refreshTimeMs;
    private Handler repeatHandler;
    private RepeatRunnable repeatRunnable;
    private CssStreamCallback callback;

    public interface CssStreamCallback {
        void onSuccess(String cssStream);

        void onError();

        void onCancel();
    }

    public void refresh(String url, CssStreamCallback callback) {
        this.url = url;
        this.callback = callback;
        // refreshTask cancels polling first, which clears the flag, so a single fetch never goes
        // on to schedule a repeat.
        refreshTask();
    }


    public void startAutoRefresh(String url, int refreshTimeSec, CssStreamCallback callback) {
        // If polling is already running, the call is ignored, including its new url, interval and
        // callback.
        if (!autoRefreshInProgress) {
            this.url = url;
            // Multiplying by a long keeps large second counts from overflowing int, so 3,000,000
            // seconds becomes 3,000,000,000 ms.
            this.refreshTimeMs = refreshTimeSec * 1000L;
            this.callback = callback;
            startAutoRefresh();
        }
    }

    private void refreshTask() {
        cancelAutoRefresh();
        task = new AutoRefreshTask();
        task.execute(url);
    }

    private void startAutoRefresh() {
        cancelAutoRefresh();
        autoRefreshInProgress = true;
        repeatRunnable = new RepeatRunnable();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. post runs the first fetch without delay.
        repeatHandler = new Handler();
        repeatHandler.post(repeatRunnable);
    }

    public void cancelAutoRefresh() {
        if (repeatRunnable != null ) {
            // Clearing the flag first stops a tick that was already dispatched from starting a
            // fetch, and removeCallbacks then drops any tick that is still pending.
            repeatRunnable.cancel();
        }
        if (repeatHandler != null && repeatRunnable != null) {
            repeatHandler.removeCallbacks(repeatRunnable);
        }
        repeatHandler = null;
        repeatRunnable = null;
        // A task that has already finished is not cancelled and keeps its reference, and
        // isRefreshInProgress reports false for it.
        if (task != null && task.isRunning()) {
            task.cancel(true);
            task = null;
        }
        autoRefreshInProgress = false;
    }

    public boolean isRefreshInProgress() {
        return task != null && task.isRunning();
    }

    public boolean isAutoRefreshInProgress(){
        return autoRefreshInProgress;
    }

    private class RepeatRunnable implements Runnable {
        private boolean isRunning = true;

        @Override
        public void run() {
            // A tick that arrives while a fetch is still running starts nothing, and the running
            // task's onPostExecute posts the next tick.
            if (isRunning && (task == null || !task.isRunning())) {
                task = new AutoRefreshTask();
                task.execute(url);
            }
        }

        public void cancel() {
            isRunning = false;
        }
    }

    private class AutoRefreshTask extends AsyncTask<String, Void, String> {
        private boolean running;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String urlStr = params[0];
            // An empty or malformed url returns null, which onPostExecute reports as onError.
            if (TextUtils.isEmpty(urlStr)) {
                Logger.logWarning("CSSAutoRefreshHandler - url is empty");
            } else if (!URLUtil.isValidUrl(urlStr)) {
                Logger.logWarning("CSSAutoRefreshHandler - url not valid: " + urlStr);
            } else {
                StringBuilder sb = new StringBuilder();
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(urlStr);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        // Cancellation is checked once per line read, so a cancelled fetch stops
                        // at the next line.
                        if (isCancelled()) {
                            return null;
                        }
                        // readLine strips line breaks, so each line gets its break back.
                        sb.append(inputLine).append('\n');
                    }
                } catch (Exception e) {
                    Logger.logWarning("CSSAutoRefreshHandler: " + e.getMessage());
                    // a failed read gives no result, not the part read before it failed
                    return null;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // A response with no lines yields "", which onPostExecute also treats as an error.
                return sb.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (callback != null) {
                boolean continueRefreshing = true;
                // Success requires a non-empty result, so null and "" both lead to onError unless
                // the task was cancelled.
                if (TextUtils.isEmpty(result)) {
                    if (isCancelled()) {
                        continueRefreshing = false;
                        callback.onCancel();
                    } else {
                        callback.onError();
                    }
                } else {
                    callback.onSuccess(result);
                }
                // The reschedule sits inside the callback check, so without a callback polling
                // stops after one fetch. Once cancelAutoRefresh has nulled repeatHandler, no tick
                // is posted.
                if (continueRefreshing && autoRefreshInProgress && repeatHandler != null) {
                    repeatHandler.postDelayed(repeatRunnable, refreshTimeMs);
                }
            }
            // running is true only from onPreExecute until here, and isRefreshInProgress depends
            // on it.
            running = false;
        }

        @Override
        protected void onCancelled(String result) {
            // After cancel onPostExecute is not called, so the cancel is reported here.
            if (callback != null) {
                callback.onCancel();
            }
        }

        public boolean isRunning() {
            return running;
        }
    }


}
