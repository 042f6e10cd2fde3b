/*
 * Drives repeated location requests, each with a timed fix window and a dwell-based back-off.
 * startRequest starts a LocationHandlerThread whose looper posts a fix timeout and runs the
 * subclass's requestUpdates; subclass listeners then add fixes to the thread's list. When the
 * timeout fires, finishLocation stops updates, picks the most accurate fix or the last known one,
 * and reports it. It then schedules the next request through ScheduleHelper, adding Fibonacci
 * minutes while the device stays within the dwell threshold. The requesting flag allows one
 * request at a time, and the last request time in shared preferences plans requests after a mode
 * change.
 */
package com.garrotor.advert.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.adattribution.ScheduleHelper;
import com.garrotor.advert.internal.Utils;
import com.garrotor.advert.internal.WakeLockManager;

import java.util.ArrayList;

/**
 * Retrieves the current location of the device using one of the providers available.
 */
abstract class LocationHandler {

    private static final String SETTINGS_NAME = "LocationHandler.Settings";
    private static final String LAST_REQUEST_KEY = "LocationHandler.LastRequestTime";

    /**
     * Fine-location permission, checked once at construction; subclasses use it to decide whether
     * GPS is usable.
     */
    protected final boolean hasPermission;
    LocationHandlerThread handlerThread;
    /**
     * True from startRequest until finishLocation or a permission failure; while it is set,
     * further startRequest calls do nothing.
     */
    protected boolean requesting;

    private PendingIntent scheduledIntent;
    /**
     * hadLocation records that a dwell was seen since the last reset; fibIndex is the current
     * Fibonacci step and is increased only while it is below options.fibonacciLimit.
     */
    private boolean hadLocation = false;
    private int fibIndex = 0;

    protected final Context context;
    protected LocationUpdateListener listener;
    protected Options options;

    protected boolean backgroundMode = true;
    private int wakeLockId;

    LocationHandler(@NonNull Options options, boolean backgroundMode, LocationUpdateListener listener, Context context) {
        this.hasPermission = Utils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        this.options = options;
        this.listener = listener;
        this.context = context;
        this.backgroundMode = backgroundMode;

        // Runs after every field above is set, but before the subclass constructor body and its
        // field initializers, so subclasses must keep state set here in fields that have no
        // initializer.
        setupProvider();
    }

    protected abstract void setupProvider();

    abstract void loadLastKnownLocation();

    protected abstract LocationHandlerType getHandlerType();

    protected abstract int getProviderId();

    /**
     * Stop listening to location updates and release any data referenced
     */
    protected abstract void removeUpdates();

    protected abstract android.location.Location getLastKnownLocation();

    protected abstract void requestUpdates() throws Exception;

    protected void notifyLocation(Location loc, boolean cached) {
        if (listener != null) {
            listener.onLocationUpdated(loc, cached, getHandlerType());
        }
    }

    /**
     * Stops any pending further location findings
     */
    public void stop() {
        if (handlerThread != null) {
            handlerThread.quit();
        }

        // Quitting the thread above cancels its pending timeout; then the listener, the scheduled
        // event and the provider listeners are dropped.
        listener = null;
        cancelScheduled();
        removeUpdates();
    }

    private void scheduleRequest(int durationMs) {
        // The returned intent is kept so that cancelScheduled and later calls can refer to it.
        scheduledIntent = ScheduleHelper.scheduleEvent(
                context,
                scheduledIntent,
                durationMs,
                "start_location_request",
                getProviderId()
        );
    }

    private void cancelScheduled() {
        ScheduleHelper.cancelEvent(context, scheduledIntent);
        scheduledIntent = null;
    }

    protected int getIntervalMs() {
        // Returns options.lowBatteryIntervalMs in background mode and options.intervalMs in
        // foreground mode; LocationProxy fills these fields from its background and foreground
        // intervals.
        return (backgroundMode) ? options.lowBatteryIntervalMs : options.intervalMs;
    }

    /**
     * Restarts the Fibonacci back-off. The stored dwell location is cleared if a dwell was
     * recorded or one is stored, such as one left by an earlier run.
     */
    private void resetBackoff() {
        fibIndex = 0;
        if (hadLocation || LocationProxy.loadDwellLocation(context) != null) {
            LocationProxy.clearDwellLocation(context);
            hadLocation = false;
        }
    }

    /**
     * Movement beyond options.dwellThresholdM resets the back-off and returns the plain interval,
     * and a null fix also returns it without touching the back-off. Staying within the threshold
     * saves the dwell point on the first step and adds fibonacci(fibIndex) minutes. With
     * intervalMs 300000, successive dwells return 360000, 360000, 420000, 480000 and 600000 ms,
     * until fibIndex reaches the limit.
     */
    private synchronized int computeDelay(float distanceM, Location bestLocation) {
        int result;

        result = getIntervalMs();
        if (bestLocation != null) {
            if (distanceM > options.dwellThresholdM) {
                resetBackoff();
            } else {
                hadLocation = true;

                if (fibIndex == 0) {
                    LocationProxy.saveDwellLocation(context, bestLocation);
                }

                if (fibIndex < options.fibonacciLimit) {
                    fibIndex++;
                }

                // With a limit of 0, fibIndex stays 0, nothing is added and the dwell point is
                // saved again on every dwell.
                result += fibonacci(fibIndex) * 60000;
            }
        }

        return result;
    }

    protected synchronized int getFixTimeoutMs() {
        int result = (backgroundMode) ? options.backgroundDurationMs : options.foregroundDurationMs;

        // A non-positive per-mode duration falls back to options.durationMs; for example,
        // backgroundDurationMs 0 with durationMs 5000 gives a 5000 ms window.
        if (result <= 0) {
            result = options.durationMs;
        }

        return result;
    }

    /**
     * Entering background mode schedules the next request, or requests at once when it is already due
     * Entering foreground mode will trigger an immediate location request
     * @param backgroundMode true for background mode, false for foreground mode
     */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        long lastRequest = getLastRequestTime();

        // A stored time of 0 means no request was ever saved, and that case takes the immediate
        // request below. Example: with a 300000 ms interval and the last request 120000 ms ago,
        // the next request is scheduled in 180000 ms; if it was 400000 ms ago, a request starts at
        // once.
        if (backgroundMode && lastRequest != 0) {
            int interval = options.lowBatteryIntervalMs;
            long difference = System.currentTimeMillis() - lastRequest;

            if (difference > interval) {
                requestNow();
            } else {
                scheduleRequestSync((int) (interval - difference));
            }
        } else {
            if (!backgroundMode) {
                // Returning to the foreground restarts the back-off, so the next background delay
                // starts again from the plain interval.
                resetBackoff();
            }
            requestNow();
        }
    }

    void requestNow() {
        // Wake lock id 0 is used for requests that no alarm started.
        startRequest(0);
    }

    /**
     * Starts listening for location updates on a new thread
     * and takes the best (or last known) location after the fix timeout.
     * @param wakeLockId - We'll be acquiring a WakeLock, we need to get permission to release said lock.
     */
    void startRequest(final int wakeLockId) {
        this.wakeLockId = wakeLockId;

        // The wake lock is taken before the thread starts; the task releases it once listeners are
        // registered, and the timeout releases it again.
        if (!requesting) {
            WakeLockManager.instance().addNewLockedTask(wakeLockId);
            requesting = true;
            saveLastRequestTime();

            startThread(new Task() {
                @Override
                public void execute() {
                    try {
                        // Any exception from requestUpdates is treated as missing permission: the
                        // thread is stopped, the next request is scheduled at the normal interval
                        // and the lock is force released.
                        requestUpdates();
                    } catch (Exception e) {
                        handleMissingPermission(wakeLockId);
                    }

                    WakeLockManager.instance().releaseLock(wakeLockId);
                }
            });
        }
    }

    private void handleMissingPermission(int wakeLockId) {
        AdSdkLogger.logWarning("Please add/enable Location Permission");

        if (handlerThread != null) {
            handlerThread.quit();
        }

        requesting = false;

        reschedule();
        WakeLockManager.instance().forceReleaseLock(wakeLockId);
    }

    private void startThread(@NonNull Task task) {
        // Quitting an earlier thread also cancels its timeout, so only the newest thread finishes
        // a request.
        if (handlerThread != null) {
            handlerThread.quit();
        }

        handlerThread = new LocationHandlerThread("LocationHandlerThread", task);
        handlerThread.start();
    }

    void updateOptions(@NonNull Options options, boolean hasLocation) {
        this.options = options;

        // With a stored location the new interval only reschedules; without one, a request starts
        // at once.
        if (hasLocation) {
            reschedule();
        } else {
            requestNow();
        }
    }

    private synchronized void scheduleRequestSync(int durationMs) {
        scheduleRequest(durationMs);
    }

    synchronized void reschedule() {
        scheduleRequest(getIntervalMs());
    }

    private void saveLastRequestTime() {
        // Written with apply, so the write finishes asynchronously; getLastRequestTime reads 0
        // when nothing was saved.
        context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(LAST_REQUEST_KEY, System.currentTimeMillis())
                .apply();
    }

    private long getLastRequestTime() {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_REQUEST_KEY, 0);
    }

    /**
     * Plain recursion whose cost grows exponentially with n; here n is at most
     * options.fibonacciLimit, and fibonacci(10) is 55.
     */
    private int fibonacci(int n) {
        int result;

        if (n <= 0) {
            result = 0;
        } else if (n == 1 || n == 2) {
            result = 1;
        } else {
            result = fibonacci(n - 1) + fibonacci(n - 2);
        }

        return result;
    }

    enum LocationHandlerType {
        GOOGLE, ALTERNATIVE
    }

    static class Options {
        int intervalMs;
        int lowBatteryIntervalMs;
        int durationMs;
        int foregroundDurationMs;
        int backgroundDurationMs;
        int dwellThresholdM;
        int fibonacciLimit;

        /**
         * Source codes that the subclasses compare with LocationProxy's provider constants.
         */
        @IntRange(from = 0L, to = 1L)
        int foregroundSource;

        @IntRange(from = 0L, to = 1L)
        int backgroundSource;
    }

    interface Task {

        void execute();
    }

    class LocationHandlerThread extends HandlerThread {

        /**
         * Filled by subclass listeners on this thread's looper and drained by finishLocation.
         */
        final ArrayList<Location> locations;
        private Task task;
        private Handler handler;
        private TimeoutRunnable timeoutRunnable;

        LocationHandlerThread(String name, @NonNull Task task) {
            super(name);

            locations = new ArrayList<>();
            this.task = task;
            // Handler() binds to the looper of the thread building this object, which is the
            // thread calling startThread. The timeout and finishLocation therefore run on that
            // thread rather than on this one, and that thread must have a looper.
            handler = new Handler();
            timeoutRunnable = new TimeoutRunnable();
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            // The timeout is posted before the task, so the fix window ends even if requestUpdates
            // throws or registers nothing.
            postTimeout();

            task.execute();
        }

        private void finishLocation() {
            removeUpdates();

            Location bestLocation = null;

            for (Location loc : locations) {
                // The smallest accuracy radius wins and fixes without accuracy are ignored; from
                // fixes at 30 m, at 12 m and one without accuracy, the 12 m fix is chosen.
                if (loc.hasAccuracy() && (bestLocation == null || loc.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = loc;
                }
            }

            if (bestLocation == null) {
                bestLocation = getLastKnownLocation();
            }

            Location oldLocation = LocationProxy.loadDwellLocation(context);
            // Without a stored dwell point the distance is 0, so the first fix counts as dwelling
            // and computeDelay makes it the dwell point.
            float distanceM = (oldLocation != null && bestLocation != null) ? bestLocation.distanceTo(oldLocation) : 0F;
            locations.clear();

            if (listener != null && bestLocation != null) {
                listener.onLocationUpdated(bestLocation, false, getHandlerType());
            }

            scheduleRequestSync(computeDelay(distanceM, bestLocation));

            // Cleared before quitting so that the next startRequest can begin; handlerThread is
            // nulled last.
            requesting = false;
            quit();
            handlerThread = null;
        }

        @Override
        public boolean quit() {
            // Cancelled first, so a timeout that is already queued does not finish a request after
            // quit.
            cancelTimeout();
            return super.quit();
        }

        private void postTimeout() {
            handler.postDelayed(timeoutRunnable, getFixTimeoutMs());
        }

        private void cancelTimeout() {
            if (timeoutRunnable != null) {
                timeoutRunnable.cancel();

                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }

                timeoutRunnable = null;
            }

            handler = null;
        }

        private class TimeoutRunnable implements Runnable {

            /**
             * cancel can be called from a different thread than the one running run; volatile
             * makes the change visible there.
             */
            private volatile boolean active;

            TimeoutRunnable() {
                active = true;
            }

            @Override
            public void run() {
                if (active) {
                    finishLocation();
                    // Releases the wake lock of the request that this thread served.
                    WakeLockManager.instance().releaseLock(wakeLockId);
                }
            }

            public void cancel() {
                active = false;
            }
        }
    }
}
