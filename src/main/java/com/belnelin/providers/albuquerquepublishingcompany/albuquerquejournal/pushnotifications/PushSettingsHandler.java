/*
 * Builds the push-notification part of the settings screen into a given LinearLayout, but only
 * once the app's push handler reports that it has started. initPushViews adds a master alerts
 * switch, then whatever rows the subclass adds in initViews, then one switch per named push tag,
 * then vibrate and sound switches. The tag, vibrate and sound rows are kept in
 * pushNotificationTagViews, so handleAlertsGroupEnable can grey them out or restore them together
 * whenever the master switch changes. Switch state lives in SettingsManager and the PushHandler,
 * and each click reads the stored value, flips it, writes it back and redraws the button.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class PushSettingsHandler {

    /**
     * Rows whose enabled look follows the master alerts switch. The list is private, so rows a
     * subclass adds in initViews are not in it and the master switch does not grey them out.
     */
    private ArrayList<View> pushNotificationTagViews = new ArrayList<>();
    View idView;

    public void initPushViews(final SettingsActivity settingsActivity, LinearLayout settingsContainer) {
        // When the handler has not started, nothing at all is added, so the whole alerts section
        // is absent.
        if (VerveApplication.getInstance().getPushHandler().isStarted()) {
            final SettingsManager settings = SettingsManager.getInstance();
            LayoutInflater inflater = LayoutInflater.from(settingsContainer.getContext());
            View itemAlerts = inflater.inflate(R.layout.settings_item_section_with_button, null);
            ((TextView) itemAlerts.findViewById(R.id.textSection)).setText(R.string.alerts); //localized
            View buttonOnOffAlerts = itemAlerts.findViewById(R.id.buttonOnOff);
            settingsActivity.setOnOffButton(buttonOnOffAlerts, settings.isPushEnabled());
            buttonOnOffAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at click time rather than captured, so each click
                    // alternates correctly even after other code has changed the setting.
                    boolean enabled = !settings.isPushEnabled();
                    SettingsManager.getInstance().setPushEnabled(enabled);
                    // Tells the activity's caller that push settings changed; the tag switches set
                    // the same result code.
                    settingsActivity.setResult(SettingsActivity.CODE_UPDATE_PUSH_NOTIFICATIONS);
                    handleAlertsGroupEnable(settingsActivity, enabled);
                    settingsActivity.setOnOffButton(v, enabled);
                }
            });

            settingsContainer.addView(itemAlerts);

            initViews(settingsActivity, settingsContainer);

            // Emptied before rows are added, so a second call does not keep rows from an earlier
            // build in the group.
            pushNotificationTagViews.clear();
            final String[] pushTags = settings.getPushTags();
            if (pushTags != null && pushTags.length > 0) {
                String pushName;
                for (final String tag : pushTags) {
                    pushName = settings.getPushTagsName(tag);
                    // A tag with no display name gets no row, so it is neither shown nor toggled
                    // here.
                    if (!TextUtils.isEmpty(pushName)) {
                        View itemAlertTag = inflater.inflate(R.layout.settings_item_with_button, null);
                        ((TextView) itemAlertTag.findViewById(R.id.textLeft)).setText(settings.getPushTagsName(tag));
                        View buttonOnOffTag = itemAlertTag.findViewById(R.id.buttonOnOff);
                        settingsActivity.setOnOffButton(buttonOnOffTag, settings.isPushNotificationTagEnabled(tag));
                        buttonOnOffTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean tagValue = settings.isPushNotificationTagEnabled(tag);
                                settings.setPushNotificationTag(tag, !tagValue);
                                settingsActivity.setResult(SettingsActivity.CODE_UPDATE_PUSH_NOTIFICATIONS);
                                settingsActivity.setOnOffButton(v, settings.isPushNotificationTagEnabled(tag));
                            }
                        });
                        settingsContainer.addView(itemAlertTag);
                        pushNotificationTagViews.add(itemAlertTag);
                    }
                }
            }

            PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
            View itemVibrate = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) itemVibrate.findViewById(R.id.textLeft)).setText(R.string.vibrate);
            View buttonOnOffVibrate = itemVibrate.findViewById(R.id.buttonOnOff);
            settingsActivity.setOnOffButton(buttonOnOffVibrate, pushHandler.isVibrationEnabled());
            // The activity itself handles vibrate and sound clicks, and the SettingsType tag set
            // on each button tells the two apart.
            buttonOnOffVibrate.setOnClickListener(settingsActivity);
            buttonOnOffVibrate.setTag(SettingsActivity.SettingsType.SETTINGS_ALERTS_VIBRATE);
            settingsContainer.addView(itemVibrate);
            pushNotificationTagViews.add(itemVibrate);

            View itemSound = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) itemSound.findViewById(R.id.textLeft)).setText(R.string.sound);
            View buttonOnOffSound = itemSound.findViewById(R.id.buttonOnOff);
            settingsActivity.setOnOffButton(buttonOnOffSound, pushHandler.isSoundEnabled());
            buttonOnOffSound.setOnClickListener(settingsActivity);
            buttonOnOffSound.setTag(SettingsActivity.SettingsType.SETTINGS_ALERTS_SOUND);
            settingsContainer.addView(itemSound);
            pushNotificationTagViews.add(itemSound);

            // Runs after every group row exists, so the rows start greyed out when push is stored
            // as disabled.
            handleAlertsGroupEnable(settingsActivity, settings.isPushEnabled());
        }
    }

    private void handleAlertsGroupEnable(SettingsActivity settingsActivity, boolean enabled) {
        for (View view : pushNotificationTagViews) {
            // Each row must contain a view with id disableView, because handleViewEnable receives
            // that child and not the row.
            settingsActivity.handleViewEnable(view.findViewById(R.id.disableView), enabled);
        }
    }

    public void toggleVibration(SettingsActivity settingsActivity, View view) {
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            // Flips the stored value, then reads it back for the button, so the switch shows what
            // the handler holds. With no handler, nothing changes.
            boolean vibrate = pushHandler.isVibrationEnabled();
            pushHandler.setVibrateEnabled(!vibrate);
            settingsActivity.setOnOffButton(view, pushHandler.isVibrationEnabled());
        }
    }

    public void toggleSound(SettingsActivity settingsActivity, View view) {
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            // Same read, flip and read-back pattern as toggleVibration, applied to the sound flag.
            boolean sound = pushHandler.isSoundEnabled();
            pushHandler.setSoundEnabled(!sound);
            settingsActivity.setOnOffButton(view, pushHandler.isSoundEnabled());
        }
    }


    public void onAppReset() {
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        // Tags are cleared only on a started handler, while the first-time flag is set and push is
        // disabled in every case.
        if (pushHandler.isStarted()) {
            VerveApplication.getInstance().getPushHandler().setPushTags(new HashSet<String>());
        }
        SettingsManager.getInstance().setFirstTimePushNotifications(true);
        pushHandler.enablePush(false);
    }

    public void onResume() {
        idView = null;
    }

    public abstract void initAdminSettings(SettingsActivity settingsActivity, LinearLayout adminLayout);
    public abstract void customAction(SettingsActivity activity, SettingsActivity.SettingsType item);
    public abstract void onPause(SettingsActivity settingsActivity);
    public abstract void cleanup();

    protected abstract void initViews(SettingsActivity settingsActivity, LinearLayout settingsContainer);

}
