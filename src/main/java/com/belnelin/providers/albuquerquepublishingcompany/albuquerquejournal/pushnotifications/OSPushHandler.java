/*
 * Wraps the OneSignal SDK behind the PushHandler base class. The constructor builds the opened and
 * received callbacks, and start passes them to OneSignal.init. Once OneSignal reports ids, start
 * stores the user id, sets the started flag and tells the listener. Tag writes first hand the set
 * to the base class, then replace every tag held by OneSignal with the new set. Reads return only
 * the tag names. The enable, vibrate and sound setters update both the base class and OneSignal.
 * getValueIgnoreCase is also used by the extender service and the opened handler to read payload
 * keys.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.app.Application;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.onesignal.OneSignal;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides push handling for onesignal push messaging
 */
@Keep
class OSPushHandler extends PushHandler {

    /**
     * key for config storage
     */
    private static final String ONE_SIGNAL_PUSH_TAGS_KEY = "os_tags_config";

    /**
     * notification opened from tray handler
     */
    private OSPushOpenedHandler openedHandler;

    /**
     * received in/out of app handler
     */
    private OSPushReceivedHandler receivedHandler;

    /**
     * started flag
     */
    private boolean started;

    /**
     * stored OS user id
     */
    private String userId;

    /**
     * constructor
     */
    OSPushHandler() {
        // Both callbacks are created once here, so the same instances reach OneSignal.init each
        // time start runs.
        openedHandler = new OSPushOpenedHandler();
        receivedHandler = new OSPushReceivedHandler();
    }

    /**
     * Starts up OneSignal and gets the user id
     *
     * @param app
     * @param listener
     */
    @Override
    public void start(Application app, @NonNull final PushStartListener listener) {
        // The Google project number and the OneSignal app id are read from string resources.
        OneSignal.init(app, app.getString(R.string.onesignal_push_google_proj_num),
                app.getString(R.string.onesignal_push_app_id), openedHandler, receivedHandler);
        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications, not as in-app alerts.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userIdIn, String registrationId) {
                // userId and started are set only in this callback, so getUserId returns null and
                // isStarted returns false until OneSignal reports ids. The listener is called
                // after both fields are set.
                userId = userIdIn;
                started = true;
                listener.onPushStarted();
            }
        });

    }

    /**
     * Grab userId request from App
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Enable/disable push
     *
     * @param enable
     */
    @Override
    public void enablePush(boolean enable) {
        // OneSignal's subscription changes before the base class records the choice.
        OneSignal.setSubscription(enable);
        super.enablePush(enable);
    }

    /**
     * Get STEDI keywords request from App
     */
    @Override
    public void getPushTags(@NonNull final GetTagsListener listener) {
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                // Only key names are kept and values are dropped: tags
                // {"news":"true","sports":"true"} become {"news","sports"}. A null tags object
                // still reaches the listener, as an empty set.
                Set<String> tagsOut = new HashSet<>();
                if (null != tags) {
                    Iterator<String> iter = tags.keys();
                    while(iter.hasNext()){
                        tagsOut.add(iter.next());
                    }
                }
                listener.onTagsReceived(tagsOut);
            }
        });
    }

    /**
     * Set STEDI push keywords(aka tags) requested
     *
     * @param tagsIn
     */
    @Override
    public void setPushTags(final Set<String> tagsIn) {
        // The base class gets the new set at once, but OneSignal changes only later, when getTags
        // calls back.
        super.setPushTags(tagsIn);

        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject jsonObject) {
                if (null != jsonObject) {
                    // Every existing key is deleted so that tags missing from tagsIn are removed.
                    // For example, existing {a,b} with tagsIn {b,c} deletes a and b, then sends
                    // {b:"true", c:"true"}.
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (null != key) {
                            OneSignal.deleteTag(key);
                        }
                    }
                }
                // The new tags are sent even when OneSignal returned no tags object.
                OneSignal.sendTags(generateOutTags(tagsIn));
            }
        });
    }

    /**
     * Converts set of tags from array to os definied tags JSON structure
     *
     * @param tagsIn
     * @return
     */
    private JSONObject generateOutTags(Set<String> tagsIn) {
        // Each non-null tag maps to the string "true". Null entries are skipped, and a tag whose
        // put fails is logged and left out while the rest go on.
        JSONObject tagsOut = new JSONObject();
        for (String tag : tagsIn) {
            if (null != tag) {
                try {
                    tagsOut.put(tag, "true");
                } catch (JSONException e) {
                    VerveApplication.getInstance().getEventLogger().logDebugPush("OSPushHandler-setPushTags", e.getMessage());
                }
            }
        }
        return tagsOut;
    }

    /**
     * Sets vibrate enabled or not
     *
     * @param enabled
     */
    @Override
    public void setVibrateEnabled(boolean enabled) {
        super.setVibrateEnabled(enabled);
        OneSignal.enableVibrate(enabled);
    }

    /**
     * Sets sound enabled or not
     *
     * @param enabled
     */
    @Override
    public void setSoundEnabled(boolean enabled) {
        super.setSoundEnabled(enabled);
        OneSignal.enableSound(enabled);
    }

    @NonNull
    @Override
    public String getTagsKeyString() {
        return ONE_SIGNAL_PUSH_TAGS_KEY;
    }

    @NonNull
    @Override
    public String getTagsFallbackKeyString() {
        return "";
    }

    @Override
    public int getPushType() {
        return PUSH_TYPE_ONE_SIGNAL;
    }

    @Override
    String getSettingsHandlerClassName() {
        return "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.OSSettingsHandler";
    }

    @Override
    String getNavigationHandlerClassName() {
        return "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.OSNavigationHandler";
    }

    @Override
    boolean isStarted() {
        return started;
    }

    /**
     * Get value out of a JSONObject of KVPs ignoring case of the keys
     *
     * @param obj
     * @param key
     * @return
     */
    String getValueIgnoreCase(JSONObject obj, String key) {
        // Keys are scanned in JSONObject iteration order and the first case-insensitive match
        // wins. For example, {"SEID":"123"} with key "seid" gives "123". If no key matches, the
        // result is "". obj must not be null, because keys() is called on it.
        Iterator<String> iter = obj.keys();
        String value = "";
        while (iter.hasNext()) {
            String tmpKey = iter.next();
            if (tmpKey.equalsIgnoreCase(key)) {
                value = obj.optString(tmpKey);
                break;
            }
        }
        return value;
    }
}
