/*
 * Starts the app under a subclass that configures the Facebook SDK before the app's own startup
 * and makes a boolean resource read as set. It then reads the SDK's app-event output back from
 * Robolectric's captured log. An activation event is expected after the main screen opens, and a
 * deactivation only after AppDriver.returnTo, so the checks must run in this order.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.facebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Facebook app events: the real SDK is started and told of the app's activations when the build switches them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FacebookLoggingTest.FacebookLoggingBuild.class)
public class FacebookLoggingTest {

    /** The app as a publisher builds it with facebook_logging_active set and a Facebook app id. */
    public static class FacebookLoggingBuild extends VerveApplication {
        private static final int LOGGING_ACTIVE = 0x7f7f0001;
        private Resources resources;

        @Override
        public void onCreate() {
            // These settings are applied before super.onCreate so they are in effect for whatever
            // the app's startup does with the SDK. Debug mode plus the APP_EVENTS behaviour is
            // what puts the events into the log that appEvents scans.
            FacebookSdk.setApplicationId("1234567890");
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            super.onCreate();
        }

        @Override
        public Resources getResources() {
            // The wrapper is built once and cached, so every caller gets the same instance. It
            // reuses the base assets, metrics and configuration, so other lookups behave as
            // before.
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String packageName) {
                        // Maps the flag's name to the fixed LOGGING_ACTIVE id; every other name
                        // goes to the real lookup.
                        return "facebook_logging_active".equals(name) ? LOGGING_ACTIVE : super.getIdentifier(name, type, packageName);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        // Answers true for that id and defers to the real resources for all other
                        // ids, so the flag reads as on without any resource file defining it.
                        return id == LOGGING_ACTIVE || super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void theStartedAppReportsItsActivationAndDeactivationToFacebook() {
        NavigationActivity main = AppDriver.startToMainScreen();
        assertTrue(FacebookSdk.isInitialized());
        // The activation is logged asynchronously, so the test idles until its event name appears;
        // at that point no deactivation may have been logged yet.
        assertTrue(AppDriver.idleUntil(() -> appEvents().contains("\"_eventName\":\"fb_mobile_activate_app\"")));
        assertFalse(appEvents().contains("deactivateApp"));

        AppDriver.returnTo(main);
        assertTrue(appEvents().contains("deactivateApp"));
    }

    /**
     * Joins, one per line, the message of every captured log entry whose tag contains "AppEvents";
     * an empty result means nothing has been logged.
     */
    static String appEvents() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.contains("AppEvents")) {
                events.append(item.msg).append('\n');
            }
        }
        return events.toString();
    }
}
