/*
 * Chooses and drives a push notification provider, one of two kinds identified by the PUSH_TYPE
 * constants, and turns tapped notification payloads into screen launches. The static factory links
 * validators into a chain and returns whatever handler the first one yields. Concrete subclasses
 * supply tags, start-up and the class names of their settings and navigation helpers. Payload
 * handling runs in a fixed order: tapped extras get lower-case keys, an optional short id is
 * resolved into a URL, and then handleNotificationTap picks the activity to open. Helper objects
 * are built by reflection on first request and kept until the matching clean method releases them,
 * while tag, sound and vibration choices are stored through SettingsManager.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ShortUrlListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ShortUrlResolver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NotificationRoutingActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveAppConfig;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Base class containing common logic for working with push notifications
 */
public abstract class PushHandler {

    /**
     * Values returned by getPushType and accepted by setComponentsEnabled to pick which provider's
     * components are switched.
     */
    public static final int PUSH_TYPE_URBAN_AIRSHIP = 0;
    public static final int PUSH_TYPE_ONE_SIGNAL = 1;

    static final String PUSH_LOG_TAG = "VervePush";

    /**
     * These keys are lower-case because getLowercaseKeysBundle renames matching payload keys to
     * lower case before they are read.
     */
    static final String EXTRA_VDO = "vdo";
    static final String EXTRA_EID = "eid";
    static final String EXTRA_SEID = "seid";
    static final String EXTRA_CAT = "cat";

    /**
     * Selectors passed to createActivityHandler to choose which subclass-supplied class name is
     * instantiated.
     */
    private static final int SETTINGS_HANDLER = 0;
    private static final int NAVIGATION_HANDLER = 1;

    private static final String TAG_NAME_PREFIX = "tag_name_";

    /**
     * Both helpers are created lazily by their getters and set back to null by the clean methods,
     * so the next getter call builds a fresh instance.
     */
    private PushSettingsHandler settingsHandler;
    private PushNavigationHandler navigationHandler;

    /**
     * Receives the provider's current tag set from getPushTags; PushNavigationHandler passes one
     * that reconciles it with the configured tags.
     */
    interface GetTagsListener {
        void onTagsReceived(Set<String> tags);
    }

    public interface PushStartListener {
        void onPushStarted();
    }

    abstract void getPushTags(GetTagsListener listener);
    public abstract String getTagsKeyString();
    public abstract String getTagsFallbackKeyString();
    public abstract int getPushType();

    abstract boolean isStarted();
    public abstract void start(Application application, @NonNull PushStartListener listener);

    abstract String getSettingsHandlerClassName();
    abstract String getNavigationHandlerClassName();

    /**
     * Links each validator to the one after it, in argument order, then asks the first for a
     * handler; with no validators the result is null. What comes back is decided by
     * getPushForConfig.
     */
    private static PushHandler createPushHandler(PushValidator... validators) {
        PushValidator first = null;
        PushValidator prev = null;

        for (PushValidator validator: validators) {
            if (first == null) {
                first = validator;
            }
            if (prev != null) {
                prev.setNextValidator(validator);
            }
            prev = validator;
        }

        return first != null ? first.getPushForConfig() : null;
    }

    /**
     * The UrbanAirship validator is placed first in the chain and the OneSignal validator second.
     */
    public static PushHandler createPushHandler() {
        return createPushHandler(new UAValidator(), new OSValidator());
    }

    /**
     * Reads the four payload values after key normalization, so an incoming "EID" is found as well
     * as "eid"; missing or non-String values arrive as null.
     */
    void handlePushExtras(Bundle extrasIn) {

        Bundle extras = getLowercaseKeysBundle(extrasIn);
        String vdo = extras.getString(EXTRA_VDO);
        String eid = extras.getString(EXTRA_EID);
        String seid = extras.getString(EXTRA_SEID);
        String cat = extras.getString(EXTRA_CAT);

        handlePushExtras(vdo, eid, seid, cat);

    }

    /**
     * With a non-empty seid the resolver's listener decides the route: a resolved URL replaces
     * eid, and a failure falls back to the original eid. Without seid the tap is handled at once
     * with eid.
     */
    void handlePushExtras(final String vdo, final String eid, String seid, final String cat) {

        //short url
        if (seid != null && seid.length() > 0) {

            ShortUrlResolver.getInstance().unshort(seid, new ShortUrlListener() {
                @Override
                public void onResolved(String u) {
                    handleNotificationTap(vdo, u, cat);
                }

                @Override
                public void onFailed(Exception e) {
                    handleNotificationTap(vdo, eid, cat);
                }
            });
        } else {
            handleNotificationTap(vdo, eid, cat);
        }

    }

    /**
     * Compares the lower-cased key against the four payload keys; null or empty keys never match.
     */
    private boolean isKeyPresent(String keyIn) {
        boolean result = false;
        if (!TextUtils.isEmpty(keyIn)) {
            String extraKeys[] = {EXTRA_CAT, EXTRA_SEID, EXTRA_EID, EXTRA_VDO};
            for (String extrakey : extraKeys) {
                if (keyIn.toLowerCase().equals(extrakey)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy in which each payload key holding a String is moved to its lower-case form,
     * e.g. "SEID" becomes "seid"; other keys and non-String values stay as they are. Matching keys
     * are gathered first and then rewritten on the copy. If both "Eid" and "eid" are present,
     * whichever is rewritten last supplies the value, since keySet order is not fixed.
     */
    Bundle getLowercaseKeysBundle(Bundle bundleIn) {

        Bundle bundleRet = new Bundle(bundleIn);
        ArrayList<String> keysPresent = new ArrayList<>();

        Set<String> keySet = bundleIn.keySet();
        for(String key: keySet) {
            if (isKeyPresent(key)) {
                keysPresent.add(key);
            }
        }
        for(String key: keysPresent) {
            Object obj = bundleIn.get(key);
            if(obj instanceof String) {
                bundleRet.remove(key);
                bundleRet.putString(key.toLowerCase(), (String)obj);
            }
        }

        return bundleRet;
    }

    /**
     * Starts resolution of a non-empty short id with no listener, so no result comes back here.
     */
    void handleShortUri(final String seid) {
        if(seid != null && seid.length() > 0) {
            ShortUrlResolver.getInstance().unshort(seid, null);
        }
    }

    private PushSettingsHandler createSettingsHandler() {
        return (PushSettingsHandler) createActivityHandler(SETTINGS_HANDLER);
    }

    /**
     * Returns null when the subclass gives no class name or construction fails; the field then
     * stays null, so creation is tried again on the next call.
     */
    public PushSettingsHandler getSettingsHandler() {
        if (settingsHandler == null) {
            settingsHandler = createSettingsHandler();
        }

        return settingsHandler;
    }

    /**
     * Runs the helper's cleanup before dropping it, so the next getSettingsHandler call creates a
     * new one.
     */
    public void cleanSettingsHandler() {
        if (settingsHandler != null) {
            settingsHandler.cleanup();
            settingsHandler = null;
        }
    }

    /**
     * Instantiates the configured class through its no-argument constructor, and setAccessible
     * lets a non-public constructor be used. Any failure, such as an unknown class or no such
     * constructor, is logged and yields null.
     */
    private Object createActivityHandler(@IntRange(from=SETTINGS_HANDLER, to=NAVIGATION_HANDLER) int handler) {

        String className = null;
        Object instance = null;


        switch (handler) {
            case SETTINGS_HANDLER:
                className = getSettingsHandlerClassName();
                break;
            case NAVIGATION_HANDLER:
                className = getNavigationHandlerClassName();
                break;
            // Any value other than the two selector constants returns null without reflection.
            default:
                return instance;
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (Exception e) {
                VerveApplication.getInstance().getEventLogger().logDebugConfig("PushHandler-createNavigationHandler", "Cannot create handler: " + className);
            }
        }

        return instance;
    }

    private PushNavigationHandler createNavigationHandler() {
        return (PushNavigationHandler) createActivityHandler(NAVIGATION_HANDLER);
    }

    public PushNavigationHandler getNavigationHandler() {
        if (navigationHandler == null) {
            navigationHandler = createNavigationHandler();
        }

        return navigationHandler;
    }

    public void cleanNavigationHandler() {
        if (navigationHandler != null) {
            navigationHandler.cleanup();
            navigationHandler = null;
        }
    }

    /**
     * true maps to COMPONENT_ENABLED_STATE_DEFAULT, which restores each component to its manifest
     * setting, and false maps to disabled. An unrecognized pushType changes nothing but is still
     * logged as "unknown".
     */
    public static void setComponentsEnabled(Context context, @IntRange(from=PUSH_TYPE_URBAN_AIRSHIP, to=PUSH_TYPE_ONE_SIGNAL) int pushType, boolean value) {
        int state = value ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        String pushTypeStr = "unknown";

        switch (pushType) {
            case PUSH_TYPE_URBAN_AIRSHIP:
                pushTypeStr = "UrbanAirship";
                setUAComponentsEnabled(context, state);
                break;
            case PUSH_TYPE_ONE_SIGNAL:
                pushTypeStr = "OneSignal";
                setOSComponentsEnabled(context, state);
                break;
            default:
                break;
        }

        VerveApplication.getInstance().getEventLogger().logDebugPush("PushHandler-setComponentsEnabled", pushTypeStr + " components enabled: " + String.valueOf(value));
    }

    /**
     * Switches the provider's library components and the app's own receiver. Each goes through
     * enableComponent, so one missing class does not stop the rest.
     */
    protected static void setUAComponentsEnabled(Context context, int state) {
        PackageManager mng = context.getPackageManager();

        enableComponent(context, mng, "com.urbanairship.CoreReceiver", state);
        enableComponent(context, mng, "com.urbanairship.push.PushService", state);
        enableComponent(context, mng, "com.urbanairship.actions.ActionService", state);
        enableComponent(context, mng, "com.urbanairship.location.LocationService", state);
        enableComponent(context, mng, "com.urbanairship.push.UAInstanceIDListenerService", state);
        enableComponent(context, mng, "com.urbanairship.CoreReceiver", state);
        enableComponent(context, mng, "com.urbanairship.push.GcmPushReceiver", state);
        enableComponent(context, mng, "com.urbanairship.push.AdmPushReceiver", state);
        enableComponent(context, mng, "com.urbanairship.UrbanAirshipProvider", state);

        enableComponent(context, mng, "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.VerveUAIntentReceiver", state);
    }

    /**
     * Class.forName throws when a library class is absent; the exception is logged and that
     * component is skipped. DONT_KILL_APP keeps the running process alive after the change.
     */
    private static void enableComponent(Context context, PackageManager mng, String className, int state) {

        try {
            mng.setComponentEnabledSetting(new ComponentName(context, Class.forName(className)), state, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            VerveApplication.getInstance().getEventLogger().logDebugPush("PushHandler-setUAComponentsEnabled, " + className, e.getMessage());
        }
    }

    /**
     * Follows the same pattern as the UrbanAirship list, covering the OneSignal components plus
     * the app's extender service.
     */
    private static void setOSComponentsEnabled(Context context, int state) {
        PackageManager mng = context.getPackageManager();

        enableComponent(context, mng, "com.onesignal.GcmBroadcastReceiver", state);
        enableComponent(context, mng, "com.onesignal.NotificationOpenedReceiver", state);
        enableComponent(context, mng, "com.onesignal.GcmIntentService", state);
        enableComponent(context, mng, "com.onesignal.SyncService", state);
        enableComponent(context, mng, "com.onesignal.NotificationRestoreService", state);
        enableComponent(context, mng, "com.onesignal.BootUpReceiver", state);
        enableComponent(context, mng, "com.onesignal.UpgradeReceiver", state);

        enableComponent(context, mng, "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.OSPExtenderService", state);
    }

    /**
     * Stores the flag and logs it; the stored value is read back through isVibrationEnabled.
     */
    public void setVibrateEnabled(boolean enable) {
        SettingsManager.getInstance().setPushVibrationEnabled(enable);
        VerveApplication.getInstance().getEventLogger().logDebugPush("PushHandler-setVibrateEnabled", String.valueOf(enable));
    }

    boolean isVibrationEnabled() {
        return SettingsManager.getInstance().isPushVibrationEnabled();
    }

    boolean isSoundEnabled() {
        return SettingsManager.getInstance().isPushSoundEnabled();
    }

    public void setSoundEnabled(boolean enable) {
        SettingsManager.getInstance().setPushSoundEnabled(enable);
        VerveApplication.getInstance().getEventLogger().logDebugPush("PushHandler-setSoundEnabled", String.valueOf(enable));
    }

    /**
     * Picks one of three routes. With a non-empty eid, the video player or
     * NotificationRoutingActivity opens; with an empty eid, only the category is used, for
     * NavigationActivity. The tap is reported afterwards on every route.
     */
    protected void handleNotificationTap(String extra_vdo, String extra_eid, String extra_cat) {

        VerveApplication.getInstance().getEventLogger().logDebugPush("PushHandler-handleNotificationTap", "vdo: " + extra_vdo + "eid: " + extra_eid + "cat: " + extra_cat);

        // Activities are started from the application context, which is why every intent carries
        // FLAG_ACTIVITY_NEW_TASK; Android requires it for a start from outside an activity.
        Context appContext = VerveApplication.getInstance().getApplicationContext();

        if (extra_eid != null && extra_eid.length() > 0) {

            //video
            if (!TextUtils.isEmpty(extra_vdo) && "y".equals(extra_vdo.toLowerCase(Locale.getDefault())) && URLUtil.isNetworkUrl(extra_eid)) {
                Intent launchNavActivity = com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity
                        .createVideoPlayerIntent(extra_eid, appContext);
                        launchNavActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(launchNavActivity);

                //content (any url)
            } else {
                Intent launchNotificationActivity = NotificationRoutingActivity.createIntent(extra_eid, extra_cat, appContext);
                launchNotificationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(launchNotificationActivity);
            }
        } else {//no push payload (only internal nav over cat (category))
            Intent launchNavActivity = NavigationActivity.createIntent(extra_cat, null, appContext);
            launchNavActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(launchNavActivity);
        }

        VerveApplication.getInstance().getCAPI().reportTappingPushNotification();
    }

    public void enablePush(boolean enable) {
        SettingsManager.getInstance().setPushEnabled(enable);
    }

    /**
     * Example: "sports" gives "tag_name_sports".
     */
    public String getTagsNamesKeyString(String tagName) {
        return TAG_NAME_PREFIX + tagName;
    }

    /**
     * Example: a registration version "4.2.1" becomes the channel "v4_2_1".
     */
    private String getAppVersionAsChannel() {

        String appVersion = VerveAppConfig.getAppRegVersion();

        return String.format("v%s", appVersion.replace(".", "_"));
    }

    /**
     * Adds the version channel to the caller's set, changing that set in place.
     */
    void setPushTags(Set<String> tags) {

        tags.add(getAppVersionAsChannel());
    }

    /**
     * Builds the tag set from the stored configured tags, keeping only those enabled in settings,
     * and hands it to setPushTags. With no configured tags, the set passed on is empty.
     */
    void updatePushTags() {


        Set<String> tags = new HashSet<>();

        String[] pushTags = SettingsManager.getInstance().getPushTags();
        if (pushTags != null && pushTags.length > 0) {
            for(String tag: pushTags) {
                if(SettingsManager.getInstance().isPushNotificationTagEnabled(tag)) {
                    tags.add(tag);
                }
            }
        }

        setPushTags(tags);
    }
}
