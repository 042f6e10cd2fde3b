// Stand-in for the maker's ad SDK (com.garrotor.advert): start-up. It never has an ad; it runs the
// app's own location handler (com.garrotor.advert.location) so that AdApi.getLocation has a fix.
package com.garrotor.advert;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garrotor.advert.adattribution.ScheduleHelper;
import com.garrotor.advert.configuration.LocationConfig;
import com.garrotor.advert.location.LocationProxy;

/**
 * initialize starts the location proxy in background mode, switches it to foreground while an
 * activity of the app is started, and delivers its scheduled requests.
 */
public final class VerveAdSDK {

    /**
     * Battery level (0..1) at or below which the location proxy uses its low-battery intervals.
     */
    private static final float LOW_BATTERY_THRESHOLD = 0.2f;

    private static Context appContext;
    private static LocationProxy locationProxy;

    private VerveAdSDK() {
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (app == appContext) {
            return;
        }
        appContext = app;

        locationProxy = new LocationProxy(app, new LocationConfig(), LOW_BATTERY_THRESHOLD);
        locationProxy.init(true);

        IntentFilter filter = new IntentFilter(ScheduleHelper.ACTION_START_LOCATION_REQUEST);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(new ScheduledEventReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(new ScheduledEventReceiver(), filter);
        }

        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    /**
     * The SDK is on once initialized.
     */
    public static boolean isOn(Context context) {
        return appContext != null;
    }

    /**
     * Applies the location configuration again. There is no configuration server behind the
     * stand-in, so this is the default configuration.
     */
    public static void requestConfiguration() {
        if (locationProxy != null) {
            locationProxy.reInit(new LocationConfig(), LOW_BATTERY_THRESHOLD);
        }
    }

    private static class ScheduledEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (locationProxy != null) {
                locationProxy.onLocationRequestCommand(intent.getIntExtra(ScheduleHelper.EXTRA_ALARM_ID, 0));
            }
        }
    }

    /**
     * Foreground while at least one activity is started.
     */
    private static class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0 && locationProxy != null) {
                locationProxy.setBackgroundMode(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0 && locationProxy != null) {
                locationProxy.setBackgroundMode(true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
