/*
 * Prepares push tags and the first-run opt-in prompt for the navigation screen. onStart waits
 * until the push handler has started, and then initializePushAndTags does the setup: it parses the
 * tag configuration from user preferences, stores tag keys and display names, applies each tag's
 * default once, shows the prompt on first run and asks the provider for its current tags.
 * handleReceivedTags reconciles those tags with the configured list and reapplies the enabled ones
 * through PushHandler.updatePushTags. The prompt dialog is the only state held, and onStop
 * dismisses it.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.garrotor.capi.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class PushNavigationHandler {

    /**
     * The first-run prompt, held so onStop can dismiss it; null when none was created or after
     * dismissal.
     */
    private AlertDialog pushNotificationsDialog;

    /**
     * Reads the tag list under the provider's key and, if that is empty, under the fallback key.
     * Entries are separated by commas with optional spaces, and each entry is "key", "key|on/off",
     * "key|Name" or "key|Name|on/off". Nothing runs when there is no push handler.
     */
    private void initializePushAndTags(NavigationActivity navigationActivity) {

        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            String pushTagsArr[] = null;
            UserPreferences userPrefs = VerveApplication.getInstance().getCAPI().getUserPreferences();

            String tagsKey = pushHandler.getTagsKeyString();
            ArrayList<String> pushTags = new ArrayList<>();
            ArrayList<String> pushTagNames = new ArrayList<>();

            String tagsConfig = userPrefs.getValue(tagsKey, "");

            if (TextUtils.isEmpty(tagsConfig)) {
                tagsKey = pushHandler.getTagsFallbackKeyString();
                tagsConfig = userPrefs.getValue(tagsKey, "");
            }
            String splittedTags[] = tagsConfig.split("\\s*,\\s*");

            // With no usable key or no config after the fallback, nothing is parsed, and a null
            // tag array and empty name lists are stored.
            if(!TextUtils.isEmpty(tagsKey) && !TextUtils.isEmpty(tagsConfig)) {
                String splitedTagNameIs[];

                // OneSignal examples: "news|Local News|off" gives key "news", name "Local News"
                // and default off; "news|on" gives name "news"; "news|Local" gives name "Local"
                // with default on. A trailing pipe, as in "news|", splits to one part, so the name
                // is empty. An entry of only pipes splits to nothing, so key and name are both
                // empty.
                if (pushHandler.getPushType() == PushHandler.PUSH_TYPE_ONE_SIGNAL) {
                    for (int i = 0, size=splittedTags.length; i < size; i++) {

                        String tagName;
                        boolean defaultTagOption = true;
                        boolean containsPipe  = splittedTags[i].contains("|");

                        splitedTagNameIs = splittedTags[i].split("\\|");
                        if (splitedTagNameIs.length == 3) {
                            tagName = splitedTagNameIs[1];
                            defaultTagOption = isPushTagEnabledByDefault(splitedTagNameIs[2]);
                        } else if (splitedTagNameIs.length == 2) {
                            if ("on".equalsIgnoreCase(splitedTagNameIs[1]) || "off".equalsIgnoreCase(splitedTagNameIs[1])) {
                                defaultTagOption = isPushTagEnabledByDefault(splitedTagNameIs[1]);
                                tagName = splitedTagNameIs[0];
                            } else {
                                tagName = splitedTagNameIs[1];
                            }
                        } else if (splitedTagNameIs.length == 1) {
                            if(containsPipe) {
                                tagName = "";
                            } else {
                                tagName = splitedTagNameIs[0];
                            }
                        } else {
                            // Four or more parts also land here and give an empty name.
                            tagName = "";
                        }

                        String tagKey = splitedTagNameIs.length > 0 ? splitedTagNameIs[0] : tagName;
                        pushTags.add(tagKey);
                        pushTagNames.add(tagName);

                        handleDefaultPushTagOption(tagKey, defaultTagOption);

                    }

                } else if (pushHandler.getPushType() == PushHandler.PUSH_TYPE_URBAN_AIRSHIP) {
                    // UrbanAirship reads the same formats, but one part, or four or more, uses the
                    // first part as the name; the key is the first part.
                    for (int i = 0, size=splittedTags.length; i < size; i++) {
                        String tagName;
                        boolean defaultTagOption = true;

                        splitedTagNameIs = splittedTags[i].split("\\|");
                        if (splitedTagNameIs.length == 3) {
                            tagName = splitedTagNameIs[1];
                            defaultTagOption = isPushTagEnabledByDefault(splitedTagNameIs[2]);
                        } else if (splitedTagNameIs.length == 2) {
                            if ("on".equalsIgnoreCase(splitedTagNameIs[1]) || "off".equalsIgnoreCase(splitedTagNameIs[1])) {
                                defaultTagOption = isPushTagEnabledByDefault(splitedTagNameIs[1]);
                                tagName = splitedTagNameIs[0];
                            } else {
                                tagName = splitedTagNameIs[1];
                            }
                        } else {
                            tagName = splitedTagNameIs[0];
                        }

                        String tagKey = splitedTagNameIs[0];
                        pushTags.add(tagKey);
                        pushTagNames.add(tagName);

                        handleDefaultPushTagOption(tagKey, defaultTagOption);
                    }

                }

                pushTagsArr = pushTags.toArray(new String[pushTags.size()]);
            }

            // Stores the parsed keys (or null) and the key-to-name pairing, then shows the
            // first-run prompt and requests the provider's tags. initPushTags relies on a non-null
            // push handler, which the enclosing check ensures.
            SettingsManager.getInstance().setPushNotificationTags(pushTagsArr);
            SettingsManager.getInstance().setPushNotificationTagsNames(pushTags, pushTagNames);
            handlePush(navigationActivity);
            initPushTags();
        }
    }

    /**
     * "off" in any case gives false and "on" gives true; any other value is logged as a warning
     * and treated as on.
     */
    private boolean isPushTagEnabledByDefault(String option) {

        boolean tagOn = true;

        if ("on".equalsIgnoreCase(option) || "off".equalsIgnoreCase(option)) {
            tagOn = !"off".equalsIgnoreCase(option);
        } else {
            Logger.logDebug("Not valid on or off option for push tags configuration!");
            VerveApplication.getInstance().getEventLogger().logWarningPush("NavigationActivity-isPushTagEnabledByDefault", "Not valid on or off option for push tags configuration!");
        }

        return tagOn;
    }

    private void handleDefaultPushTagOption(String name, boolean tagOn) {
        //keep user choice - apply default push tag option only once
        if (!SettingsManager.getInstance().isPushNotificationTagEnabledOptionAvailable(name)) {
            SettingsManager.getInstance().setPushNotificationTag(name, tagOn);
        }
    }

    /**
     * Dismisses only if the dialog is showing, but clears the field either way, so a later call
     * does nothing.
     */
    private void dismissDialog() {
        if (pushNotificationsDialog != null) {
            if (pushNotificationsDialog.isShowing()) {
                pushNotificationsDialog.dismiss();
            }

            pushNotificationsDialog = null;
        }
    }

    /**
     * Shows the prompt only while the first-time flag is set. Yes, No and cancelling (for example
     * with Back) all go through handleFirstTimePush, so cancelling counts as declining.
     */
    private void handlePush(NavigationActivity navigationActivity) {

        if (SettingsManager.getInstance().isFirstTimePushNotificaitons()) {

            pushNotificationsDialog = new AlertDialog.Builder(navigationActivity)
                    .setTitle(R.string.push_notifications)
                    .setMessage(R.string.do_you_want_to_enable_notifications)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            handleFirstTimePush(true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleFirstTimePush(false);
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handleFirstTimePush(false);
                            dialog.dismiss();
                        }
                    }).create();
            pushNotificationsDialog.show();
        }
    }

    /**
     * Clears the first-time flag and stores the choice, so the prompt does not appear again. With
     * no push handler neither happens and the flag stays set.
     */
    private void handleFirstTimePush(boolean enable) {
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            SettingsManager.getInstance().setFirstTimePushNotifications(false);
            pushHandler.enablePush(enable);
        }
    }

    private void initPushTags() {
        VerveApplication.getInstance().getPushHandler().getPushTags(new PushHandler.GetTagsListener() {
            @Override
            public void onTagsReceived(Set<String> receivedTags) {
                handleReceivedTags(receivedTags);
            }
        });
    }

    /**
     * Example: with configured {a, b}, received {a} and b never added before, b is put into the
     * received set and stored as enabled. With no configured tags the received set is emptied.
     * Either way, updatePushTags then rebuilds the outgoing tags from stored settings, not from
     * tagsIn.
     */
    private void handleReceivedTags(Set<String> tagsIn) {

        String pushTags[] = SettingsManager.getInstance().getPushTags();
        if(pushTags != null && pushTags.length > 0) {

            //configured push tags are the source of truth for used push tags
            SettingsManager.getInstance().removeUnusedUsedPushTags(pushTags);

            HashSet<String> tagsToAd = new HashSet<>();
            for (String tag : pushTags) {
                if (!tagsIn.contains(tag) && !SettingsManager.getInstance().isPushTagAdded(tag)) {
                    //tags not received and not yet added
                    tagsToAd.add(tag);
                }
            }

            if(tagsToAd.size() > 0) {
                for (String tag : tagsToAd) {
                    tagsIn.add(tag);
                    SettingsManager.getInstance().setPushNotificationTag(tag, true);
                    //because we set it as enabled by default
                }
            }

        } else {
            tagsIn.clear();
        }

        //apply the enabled tags
        VerveApplication.getInstance().getPushHandler().updatePushTags();
    }

    /**
     * Create a notification intent that can be used to navigate to a certain block
     * @param navigateToBlockName name of the block to navigate to
     * @param context the Android context
     * @return the intent used to start the NavigationActivity
     */
    public static Intent createPushIntent(String navigateToBlockName, String richPushMessageId, Context context) {

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("NotificationRoutingActivity.NavigationBlockName", navigateToBlockName);
        // The message id extra is added only when non-empty, so a receiver finds it absent rather
        // than empty.
        if (!TextUtils.isEmpty(richPushMessageId)) {
            intent.putExtra("NotificationRoutingActivity.RichPushMessageId", richPushMessageId);
        }
        return intent;
    }

    public abstract void onSavedInstanceState(Bundle outState);

    /**
     * Dismissing here keeps the activity-bound dialog from staying up once the screen is no longer
     * visible.
     */
    public void onStop() {
        dismissDialog();
    }

    /**
     * Only the settings screen's push-update result code does anything: the stored enabled flag is
     * passed to the handler and the tags are recomputed.
     */
    public void updatePushOnResult(int resultCode) {

        if (resultCode == SettingsActivity.CODE_UPDATE_PUSH_NOTIFICATIONS) {

            boolean enabled = SettingsManager.getInstance().isPushEnabled();
            PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
            pushHandler.enablePush(enabled);
            pushHandler.updatePushTags();
        }
    }

    public abstract void onResume(NavigationActivity navigationActivity);

    public abstract void handleBundleOnCreate(NavigationActivity navigationActivity, Bundle savedInstanceState);

    /**
     * If push has already started, tags are set up at once; otherwise initializePushAndTags runs
     * only through the listener handed to isPushStarted.
     */
    public void onStart(NavigationActivity navigationActivity) {
        if (VerveApplication.getInstance().isPushStarted(new NavigationPushStartListener(navigationActivity))) {
            initializePushAndTags(navigationActivity);
        }
    }

    /**
     * Empty here; PushHandler.cleanNavigationHandler calls it before dropping this instance.
     */
    public void cleanup() {}


    /**
     * Holds the activity weakly, so a pending listener does not keep it alive, and skips
     * initialization when the activity is gone or finishing.
     */
    private final class NavigationPushStartListener implements PushHandler.PushStartListener {

        private WeakReference<NavigationActivity> navigationActivityRef;

        NavigationPushStartListener(NavigationActivity navigationActivity) {
            navigationActivityRef = new WeakReference<NavigationActivity>(navigationActivity);
        }
        @Override
        public void onPushStarted() {
            NavigationActivity navigationActivity = navigationActivityRef.get();
            if (navigationActivity != null && !navigationActivity.isFinishing()) {
                initializePushAndTags(navigationActivity);
            }
        }
    }
}
