package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

/**
 * Provides push settings UI handling for onesignal push messaging
 */
@Keep
public class OSSettingsHandler extends PushSettingsHandler {

    /**
     * initialize push view for adding to sections
     */
    @Override
    protected void initViews(SettingsActivity settingsActivity, LinearLayout ll) {
    }

    /**
     * Used to initialize the push specific admin settings
     *
     * @param settingsActivity
     */
    @Override
    public void initAdminSettings(SettingsActivity settingsActivity, LinearLayout ll) {
        // The row is inflated without a parent and is attached to ll only at the end. idView is
        // the inherited field that keeps the row.
        idView = LayoutInflater.from(settingsActivity).inflate(R.layout.settings_more_view_item, null);
        ((TextView) idView.findViewById(R.id.textLeft)).setText(R.string.onesignal_user_id);
        // The user id is null until OneSignal's idsAvailable callback has fired, so the right-hand
        // text can be empty early in the session.
        OSPushHandler pushHandler = (OSPushHandler) VerveApplication.getInstance().getPushHandler();
        ((TextView) idView.findViewById(R.id.textRight)).setText(pushHandler.getUserId());
        // The row is identified by the SETTINGS_ADMIN_UA_APID type, so code that looks rows up by
        // this tag finds the OneSignal id here.
        idView.setTag(SettingsActivity.SettingsType.SETTINGS_ADMIN_UA_APID);
        ll.addView(idView);
    }

    /**
     * Use this for any push specific button clicked
     *
     * @param settingsActivity
     * @param buttonType
     */
    @Override
    public void customAction(SettingsActivity settingsActivity, SettingsActivity.SettingsType buttonType) {
        // nothing to do
    }

    /**
     * Called when the settings activity pauses
     *
     * @param settingsActivity
     */
    @Override
    public void onPause(SettingsActivity settingsActivity) {

    }

    /**
     * Action to take when this settings handler is no longer needed
     */
    @Override
    public void cleanup() {
    }
}
