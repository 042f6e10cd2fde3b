package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garrotor.advert.AppBackgroundListener;
import com.garrotor.advert.adattribution.AdvAttributionSettings;

/**
 * Bridges between the app and the ad SDK.
 */
public class InvokeHelper {

    /**
     * Tells the application (an AppBackgroundListener) when the app comes to the foreground,
     * with the activity that started, and when it has been in the background for delayMs, with
     * null. The app is in the foreground while one of its activities is started.
     */
    public static void addBackgroundStateListener(Application application, final int delayMs) {
        final AppBackgroundListener listener = (AppBackgroundListener) application;
        final Handler handler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;
            private boolean inBackground = true;
            private final Runnable goneToBackground = new Runnable() {
                @Override
                public void run() {
                    inBackground = true;
                    listener.onAppBackgroundStateChanged(null);
                }
            };

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                handler.removeCallbacks(goneToBackground);
                if (inBackground) {
                    inBackground = false;
                    listener.onAppBackgroundStateChanged(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                if (started == 0) {
                    handler.postDelayed(goneToBackground, delayMs);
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
        });
    }

    /**
     * Switches the ad SDK's diagnostic mode (read back through
     * AdvAttributionSettings.isDiagnosticModeEnabled).
     */
    public static void setDiagnosticMode(Context context, boolean enabled) {
        AdvAttributionSettings.setDiagnosticModeEnabled(context, enabled);
    }
}
