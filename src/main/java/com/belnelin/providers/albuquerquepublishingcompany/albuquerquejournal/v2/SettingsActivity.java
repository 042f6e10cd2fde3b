/*
 * Builds and runs the app's settings screen, in which each row is a view tagged with a
 * SettingsType value. onVResume clears settingsContainer and re-inflates every row from current
 * stored values, so the list always shows fresh state. onClick dispatches on the clicked view's
 * tag to toggle a stored setting, open a dialog fragment or start another activity. The public
 * on…Selected, on…Changed and on…Clicked methods apply a choice, then refresh the affected row by
 * finding it through its tag. Location pickers return a CODE_UPDATE_* result code, which reloads
 * that provider's weather data and refreshes the location titles when the load ends.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Publisher;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ShareManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.PushHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.PushSettingsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.adpreview.AdPreviewParametersActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.adpreview.AdPreviewScreenShotsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.autoplayvideo.AutoPlayVideoHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.diagnostics.EventLoggerActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.diagnostics.CSSDiagnosticsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsAdminAdLocationDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsAppResetDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsCategoryLayoutDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsEditionDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsFontSizeDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallLogoutListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.townnews.TownNewsPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.qapreview.QAPreviewActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTLocationTypeHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.activities.WDTForecastLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherDataListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastLocationActivity;
import com.garrotor.advert.adattribution.AdvAttributionSettings;
import com.garrotor.advert.adattribution.VerveSupportService;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.Locale;
import com.garrotor.capi.LocaleListener;
import com.garrotor.capi.PartnerModules;
import com.garrotor.capi.VerveError;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Registered as the click listener of most rows and on/off buttons, so every tap passes through
 * onClick and is routed by the view's tag.
 */
public class SettingsActivity extends VerveFragmentActivity implements View.OnClickListener {
    /**
     * Plain explicit intent with no extras; callers that need the CODE_RESTART_APP result must
     * start it for a result.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * The CODE_CHANGE_* values are request codes passed to startActivityForResult, while the
     * CODE_UPDATE_* values are the result codes the pickers return; onVActivityResult switches
     * only on the result code.
     */
    public static final int CODE_CHANGE_ACCUWEATHER_LOCATION = 1325;
    public static final int CODE_CHANGE_WSI_WEATHER_LOCATION = 1327;
    public static final int CODE_CHANGE_WDT_WEATHER_LOCATION = 1329;
    public static final int CODE_UPDATE_WSI_WEATHER_DATA = 1328;
    public static final int CODE_UPDATE_ACCUWEATHER_DATA = 1326;
    public static final int CODE_UPDATE_WDT_WEATHER_DATA = 1330;
    /**
     * Declared with the other codes but not matched by updateWeatherData, so as a result code it
     * takes the default branch there, which just closes the progress dialog.
     */
    public static final int CODE_UPDATE_PUSH_NOTIFICATIONS = 16666;
    /**
     * Passed to setResult after an edition change or an app reset so the activity that started
     * this screen can tell a restart is needed.
     */
    public static final int CODE_RESTART_APP = 1400;

    /**
     * Built from the fully qualified class name plus a suffix, so the action string cannot collide
     * with actions named after other classes.
     */
    public static final String ACTION_REFRESH_UA_APID_VALUE = SettingsActivity.class.getName() + ".REFRESH_UA_APID_VALUE";

    /**
     * Parent of every row. It is emptied and refilled on each resume, and rows are later found in
     * it with findViewWithTag(SettingsType).
     */
    private LinearLayout settingsContainer;

    /**
     * Null when the application has no push handler; every use in this class checks for null
     * first.
     */
    private PushSettingsHandler pushSettingsHandler;

    /**
     * Time in milliseconds of the last click onClick accepted. It starts at 0, so the first click
     * always passes the 600 ms check.
     */
    private long lastOnClickEvent = 0;

    /**
     * True between onVPause and onVResume. Dialog fragments and weather-title updates are skipped
     * while it is set, so no fragment transaction or view update runs on a paused screen.
     */
    private boolean isPaused = false;

    /**
     * Its location type, compared case-insensitively with "lock", decides whether the
     * SETTINGS_WDT_WEATHER_LOCATION row can be changed.
     */
    private WDTLocationTypeHandler locationTypeHandler;

    /**
     * Used only in onClick's default branch, to log a tag that no case handles.
     */
    private EventLogger eventLogger;

    /**
     * Set in onVResume only when the matching block exists, and kept so onWeatherDataEvent can
     * rewrite those rows' titles after an asynchronous load.
     */
    @Nullable
    private View wsiLocation, accuLocation;

    /**
     * Maps display name to URL in insertion order, which is also the order of the privacy rows.
     * onClick looks up the URL by the tapped row's text.
     */
    private LinkedHashMap<String, String> privacyPolicyMap;
    /**
     * Holds the open logout confirmation, so a second tap can dismiss it before a new one is
     * built; each of its buttons and its cancel listener set it back to null.
     */
    private AlertDialog logoutDialog;

    /**
     * Success and failure go to the same handler, so the progress dialog opened by
     * updateWeatherData is closed whatever the outcome.
     */
    private final WeatherDataListener weatherDataListener = new WeatherDataListener() {
        @Override
        public void onWeatherDataReady() {
            onWeatherDataEvent();
        }

        @Override
        public void onWeatherDataFailed(Exception ex) {
            onWeatherDataEvent();
        }
    };

    /**
     * Closes the progress dialog first, so it is closed even when the screen is paused or
     * finishing, and only then refreshes the stored location rows.
     */
    private void onWeatherDataEvent() {
        VerveUtils.closeProgressDialog();

        // A paused or finishing screen may be rebuilt or gone; onVResume sets the titles again
        // when it rebuilds the rows.
        if (isPaused || isFinishing()) return;

        // The SETTINGS_WDT_WEATHER_LOCATION row is not stored in a field, so only the two rows
        // held here are refreshed after a load.
        if (wsiLocation != null) {
            setWeatherLocationTitle(wsiLocation, SettingsType.SETTINGS_WSI_WEATHER_LOCATION);
        }

        if (accuLocation != null) {
            setWeatherLocationTitle(accuLocation, SettingsType.SETTINGS_ACCUWEATHER_LOCATION);
        }
    }

    /**
     * Tag values attached to rows and buttons. UNKNOWN is the fallback onClick uses when a view's
     * tag cannot be cast to this type.
     */
    public enum SettingsType {
        UNKNOWN, SETTINGS_FONT_SIZE, SETTINGS_ACCUWEATHER_UNITS, SETTINGS_ACCUWEATHER_LOCATION, SETTINGS_WSI_WEATHER_UNITS,
        SETTINGS_WSI_WEATHER_LOCATION, SETTINGS_WDT_WEATHER_UNITS, SETTINGS_WDT_WEATHER_LOCATION, SETTINGS_APP_EDITION, SETTINGS_APP_RECOMMEND, SETTINGS_APP_CONTACT, SETTINGS_APP_ABOUT, SETTINGS_APP_PRIVACY_POLICY,
        SETTINGS_APP_RESET, SETTINGS_ALERTS_VIBRATE, SETTINGS_ALERTS_SOUND, SETTINGS_ADMIN_DEVICE_TYPE, SETTINGS_ADMIN_DEVICE_SIZE, SETTINGS_ADMIN_CATEGORY_LAYOUT, SETTINGS_ADMIN_AD_LOCATION,
        SETTINGS_ADMIN_AD_FEEDBACK, SETTINGS_ADMIN_AD_UI, SETTINGS_ADMIN_AD_UIS, SETTINGS_ADMIN_AD_GEOFENCE_DIAGNOSTIC, SETTINGS_ADMIN_UA_KEY,
        SETTINGS_ADMIN_UA_SECRET, SETTINGS_ADMIN_UA_GCM_ID, SETTINGS_ADMIN_UA_APID, SETTINGS_RICH_PUSH_INBOX, SETTINGS_APP_SUBSCRIPTIONS,
        SETTINGS_ADMIN_NATIVE_PLAYER, SETTINGS_ADMIN_AD_PREVIEW_SCREENSHOTS, SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS, SETTINGS_ADMIN_QA_PREVIEW,
        SETTINGS_ADMIN_CSS_DIAGNOSTICS, SETTINGS_ADMIN_CONFIG_ENDPOINT, SETTINGS_ADMIN_EVENT_LOGGER, AUTO_PLAY_VIDEOS
    }

    /**
     * One-time setup. It resolves shared helpers from VerveApplication, wires the close button and
     * applies the flexible UI rules to the root view, before onVResume adds any rows.
     */
    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        VerveApplication app = VerveApplication.getInstance();

        this.eventLogger = app.getEventLogger();
        // Both the application's push handler and its settings handler may be absent; a null here
        // turns off every push-related row and action below.
        this.pushSettingsHandler = (app.getPushHandler() != null ? app.getPushHandler().getSettingsHandler() : null);
        this.locationTypeHandler = new WDTLocationTypeHandler();

        settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);

        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(R.string.settings);

        Button buttonBack = (Button) findViewById(R.id.button_close);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs once, while settingsContainer is still empty, because rows are only added in
        // onVResume.
        app.getFlexibleUiHandler().applySettingsRules(findViewById(R.id.rootView));
    }

    /**
     * Rebuilds the whole row list on every resume: font size, auto-play, publisher rows, each
     * configured weather section, push rows, paywall, app rows, privacy rows, reset, ad preview
     * and then the admin section. Optional sections depend on configuration checked at that
     * moment, so rows can appear or vanish between resumes.
     */
    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        isPaused = false;

        final LayoutInflater inflater = getLayoutInflater();

        View v;

        // Without this, each resume would append a second copy of every row.
        settingsContainer.removeAllViews();

        // The push handler is resumed before its views are inserted further down by initPushViews.
        if (pushSettingsHandler != null) {
            pushSettingsHandler.onResume();
        }

        // The tag is on the row itself, so onClick receives the row and onSettingsFontSizeSelected
        // can find it again by tag.
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        setFontSizeTitle(v);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_FONT_SIZE);
        settingsContainer.addView(v);

        // For on/off rows the listener and tag sit on the inner buttonOnOff view, not on the row,
        // so onClick gets the button and can restyle it directly.
        v = inflater.inflate(R.layout.settings_item_with_button, null);
        TextView autoPlayVideosText = (TextView) v.findViewById(R.id.textLeft);
        autoPlayVideosText.setText(R.string.settings_auto_play_videos);
        autoPlayVideosText.setMaxLines(2);
        View buttonOnOffAutoPlayVideos = v.findViewById(R.id.buttonOnOff);
        setAutoPlayVideosButton(buttonOnOffAutoPlayVideos);
        buttonOnOffAutoPlayVideos.setOnClickListener(this);
        buttonOnOffAutoPlayVideos.setTag(SettingsType.AUTO_PLAY_VIDEOS);
        settingsContainer.addView(v);

        // Publisher-specific rows are added exactly as returned, with whatever listeners they
        // already carry; they are placed directly after the auto-play row.
        Publisher publisher = VerveApplication.getInstance().getConfiguration().getPublisher();
        List<View> additionalViews = publisher.getPublisherSpecificSettings(this);
        for(View view : additionalViews) {
            settingsContainer.addView(view);
        }

        // The section appears only when a block of that kind exists. The location row is stored in
        // accuLocation and its title is set after it has been added.
        if (VerveApplication.getInstance().getCAPI().getAccuWeatherBlock() != null) {
            View vv;

            v = inflater.inflate(R.layout.settings_item_section, null);
            TextView textSection = (TextView) v.findViewById(R.id.textSection);
            textSection.setText(R.string.accu_weather);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            TextView textLeft = (TextView) v.findViewById(R.id.textLeft);
            textLeft.setText(R.string.settings_weather_units);
            vv = v.findViewById(R.id.buttonOnOff);
            setWeatherUnitsButton(vv, SettingsType.SETTINGS_ACCUWEATHER_UNITS);
            vv.setOnClickListener(this);
            vv.setTag(SettingsType.SETTINGS_ACCUWEATHER_UNITS);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ACCUWEATHER_LOCATION);
            accuLocation = v;
            settingsContainer.addView(v);

            setWeatherLocationTitle(v, SettingsType.SETTINGS_ACCUWEATHER_LOCATION);
        }

        // The section shows if either the forecast or the radar block exists, but the location row
        // needs the forecast block, so a radar-only setup shows only the units toggle.
        if (VerveApplication.getInstance().getCAPI().getWsiForecastBlock() != null || VerveApplication.getInstance().getCAPI().getWsiRadarBlock() != null) {
            View vv;

            v = inflater.inflate(R.layout.settings_item_section, null);
            TextView textSection = (TextView) v.findViewById(R.id.textSection);
            textSection.setText(R.string.wsi_weather);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            TextView textLeft = (TextView) v.findViewById(R.id.textLeft);
            textLeft.setText(R.string.settings_weather_units);
            vv = v.findViewById(R.id.buttonOnOff);
            setWeatherUnitsButton(vv, SettingsType.SETTINGS_WSI_WEATHER_UNITS);
            vv.setOnClickListener(this);
            vv.setTag(SettingsType.SETTINGS_WSI_WEATHER_UNITS);
            settingsContainer.addView(v);

            if (VerveApplication.getInstance().getCAPI().getWsiForecastBlock() != null) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                setWeatherLocationTitle(v, SettingsType.SETTINGS_WSI_WEATHER_LOCATION);
                v.setOnClickListener(this);
                this.wsiLocation = v;
                v.setTag(SettingsType.SETTINGS_WSI_WEATHER_LOCATION);

                settingsContainer.addView(v);
            }
        }

        // This section also needs a non-empty endpoint from VerveUtils.getWDTEndpoint, not only
        // the block.
        if (VerveApplication.getInstance().getCAPI().getWDTForecastBlock() != null && !TextUtils.isEmpty(VerveUtils.getWDTEndpoint(this))) {
            View vv;

            v = inflater.inflate(R.layout.settings_item_section, null);
            TextView textSection = (TextView) v.findViewById(R.id.textSection);
            textSection.setText(R.string.wdt_weather);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            TextView textLeft = (TextView) v.findViewById(R.id.textLeft);
            textLeft.setText(R.string.settings_weather_units);
            vv = v.findViewById(R.id.buttonOnOff);
            setWeatherUnitsButton(vv, SettingsType.SETTINGS_WDT_WEATHER_UNITS);
            vv.setOnClickListener(this);
            vv.setTag(SettingsType.SETTINGS_WDT_WEATHER_UNITS);
            settingsContainer.addView(v);

            // Unlike the other two location rows, this one is not kept in a field; its title is
            // set here and again on each rebuild.
            if (VerveApplication.getInstance().getCAPI().getWDTForecastBlock() != null) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                setWeatherLocationTitle(v, SettingsType.SETTINGS_WDT_WEATHER_LOCATION);
                v.setOnClickListener(this);
                v.setTag(SettingsType.SETTINGS_WDT_WEATHER_LOCATION);

                settingsContainer.addView(v);
            }
        }

        // Push rows are inserted at this point, after the weather sections and before the paywall
        // section.
        if (pushSettingsHandler != null) {
            pushSettingsHandler.initPushViews(this, settingsContainer);
        }

        // The subscription section is built only when a paywall is configured and its handler
        // allows logout; init runs before getUserId is read.
        if (PaywallUtils.isPaywallConfigured()) {
            PaywallHandler paywallHandler = PaywallUtils.createPaywallHandler();
            if (paywallHandler.isLogoutEnabled()) {
                paywallHandler.init(this);

                v = inflater.inflate(R.layout.settings_item_section, null);
                TextView tv = (TextView) v.findViewById(R.id.textSection);
                tv.setText(R.string.paywall_subscriptions);
                settingsContainer.addView(v);

                v = inflater.inflate(R.layout.settings_item_disableable, null);
                v.setTag(SettingsType.SETTINGS_APP_SUBSCRIPTIONS);

                // An empty or null user id counts as logged out: the row shows
                // paywall_not_logged_in, gets no click listener and has its disable overlay shown.
                String userId = paywallHandler.getUserId();
                boolean enabled = false;
                if (!TextUtils.isEmpty(userId)) {
                    enabled = true;
                }

                ((TextView) v.findViewById(R.id.textLeft)).setText(enabled ? userId : getString(R.string.paywall_not_logged_in));

                // With a null listener a logged-out row cannot start the logout dialog; the
                // overlay set up by handleViewEnable also absorbs its touches.
                v.setOnClickListener(enabled ? this : null);
                handleViewEnable(v.findViewById(R.id.disableView), enabled);

                settingsContainer.addView(v);
            }
        }

        v = inflater.inflate(R.layout.settings_item_section, null);
        TextView vv = (TextView) v.findViewById(R.id.textSection);
        vv.setText(R.string.app_name);
        settingsContainer.addView(v);

        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        setEditionTitle(v);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_EDITION);
        settingsContainer.addView(v);

        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.recommend);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_RECOMMEND);
        settingsContainer.addView(v);

        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.contact_support);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_CONTACT);
        settingsContainer.addView(v);

        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.about);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_ABOUT);
        settingsContainer.addView(v);

        //inflate all privacy related items
        privacyPolicyMap = getPrivacyPolicyConfiguration();

        // The built-in default URL is replaced by the user preference "privacy_url" whenever that
        // preference is non-empty.
        String defaultPrivacyPolicyUrl = "http://garrotor.com/privacy.html";
        String privacy_url = VerveApplication.getInstance().getCAPI().getUserPreferences().getValue("privacy_url", "");
        if (!TextUtils.isEmpty(privacy_url)) {
            defaultPrivacyPolicyUrl = privacy_url;
        }
        // Looks for a configured entry named exactly "Privacy Policy"; the match is exact and
        // case-sensitive, so "privacy policy" does not count.
        boolean privacyPolicyExists = false;
        for (String name : privacyPolicyMap.keySet()) {
            if ("Privacy Policy".equals(name)) {
                privacyPolicyExists = true;
                break;
            }
        }
        // With no such entry, a row under the localized privacy_policy name is put first, then the
        // configured entries follow. For example, config ["Terms | u1"] gives rows privacy_policy
        // then Terms.
        if (!privacyPolicyExists) {
            LinkedHashMap<String, String> tmpMap = new LinkedHashMap<>();
            tmpMap.put(getString(R.string.privacy_policy), defaultPrivacyPolicyUrl);
            tmpMap.putAll(privacyPolicyMap);
            privacyPolicyMap = tmpMap;
        }

        // Every privacy row shares one tag; onClick tells them apart by the row's displayed text,
        // which is the map key.
        for (String name : privacyPolicyMap.keySet()) {
            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            vv = (TextView) v.findViewById(R.id.textLeft);
            vv.setText(name);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_APP_PRIVACY_POLICY);
            settingsContainer.addView(v);
        }
        //End privacy related

        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        // Only opens a confirmation dialog; the actual reset runs in onAppResetClicked.
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.reset);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_RESET);
        settingsContainer.addView(v);

        SettingsManager settings = SettingsManager.getInstance();

        // Ad preview rows depend only on isAdPreviewActivated, not on admin mode, so they can
        // appear for non-admin users.
        if (settings.isAdPreviewActivated()) {
            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            vv = (TextView) v.findViewById(R.id.textLeft);
            vv.setText(R.string.ad_preview_screenshots);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_PREVIEW_SCREENSHOTS);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            vv = (TextView) v.findViewById(R.id.textLeft);
            vv.setText(R.string.ad_preview_parameters);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS);
            settingsContainer.addView(v);
        }

        // Admin-only rows. Device type and device size use the plain settings_item layout and get
        // no click listener, so they only display values.
        if (settings.isAdmin()) {
            View button;

            v = inflater.inflate(R.layout.settings_item_section, null);
            TextView tv = (TextView) v.findViewById(R.id.textSection);
            tv.setText(R.string.admin);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item, null);
            setAdminDeviceTypeTitle(v);
            v.setTag(SettingsType.SETTINGS_ADMIN_DEVICE_TYPE);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item, null);
            setAdminDeviceSizeTitle(v);
            v.setTag(SettingsType.SETTINGS_ADMIN_DEVICE_SIZE);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            setAdminCategoryLayoutTitle(v);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_CATEGORY_LAYOUT);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            setAdminAdLocationTitle(v);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_LOCATION);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            vv = (TextView) v.findViewById(R.id.textLeft);
            vv.setText(R.string.ad_feedback);
            button = v.findViewById(R.id.buttonOnOff);
            setOnOffButton(button, settings.getAdminAdFeedback());
            button.setOnClickListener(this);
            button.setTag(SettingsType.SETTINGS_ADMIN_AD_FEEDBACK);
            settingsContainer.addView(v);

            // The UI and source rows are filled together by setAdUserId; neither gets a click
            // listener.
            v = inflater.inflate(R.layout.settings_more_view_item, null);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_UI);
            settingsContainer.addView(v);

            View vvv = inflater.inflate(R.layout.settings_item, null);
            vvv.setTag(SettingsType.SETTINGS_ADMIN_AD_UIS);
            settingsContainer.addView(vvv);

            setAdUserId(v, vvv);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            vv = (TextView) v.findViewById(R.id.textLeft);
            vv.setText(R.string.ad_geofence_diagnostic);
            button = v.findViewById(R.id.buttonOnOff);
            // The stored state of this toggle is read from AdvAttributionSettings, not from
            // SettingsManager.
            setOnOffButton(button, AdvAttributionSettings.isDiagnosticModeEnabled(this));
            button.setOnClickListener(this);
            button.setTag(SettingsType.SETTINGS_ADMIN_AD_GEOFENCE_DIAGNOSTIC);
            settingsContainer.addView(v);

            if (pushSettingsHandler != null) {
                pushSettingsHandler.initAdminSettings(this, settingsContainer);
            }

            // The native-player toggle is only offered on API level 16 (JELLY_BEAN) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v = inflater.inflate(R.layout.settings_item_with_button, null);
                vv = (TextView) v.findViewById(R.id.textLeft);
                vv.setText(R.string.use_native_player);
                button = v.findViewById(R.id.buttonOnOff);
                setOnOffButton(button, SettingsManager.getInstance().getUseNativePlayer());
                button.setOnClickListener(this);
                button.setTag(SettingsType.SETTINGS_ADMIN_NATIVE_PLAYER);
                settingsContainer.addView(v);
            }

            if (settings.isQAPreviewActivated()) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                vv = (TextView) v.findViewById(R.id.textLeft);
                vv.setText(R.string.qa_preview_settings);
                v.setOnClickListener(this);
                v.setTag(SettingsType.SETTINGS_ADMIN_QA_PREVIEW);
                settingsContainer.addView(v);
            }

            if (settings.isRemoteCssActivated()) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                vv = (TextView) v.findViewById(R.id.textLeft);
                vv.setText(R.string.css_diagnostics);
                v.setOnClickListener(this);
                v.setTag(SettingsType.SETTINGS_ADMIN_CSS_DIAGNOSTICS);
                settingsContainer.addView(v);
            }

            // Shown only when a diagnostics configuration endpoint is set; tapping it asks
            // VerveSupportService for a configuration, as onClick shows.
            String configurationEndpoint = SettingsManager.getInstance().getDiagnosticsConfigEndpoint();
            if (!TextUtils.isEmpty(configurationEndpoint)) {
                v = inflater.inflate(R.layout.settings_more_view_item, null);
                vv = (TextView) v.findViewById(R.id.textLeft);
                vv.setText(R.string.diagnostics_configuration_endpoint);
                vv = (TextView) v.findViewById(R.id.textRight);
                vv.setText(configurationEndpoint);
                v.setTag(SettingsType.SETTINGS_ADMIN_CONFIG_ENDPOINT);
                settingsContainer.addView(v);
                v.setOnClickListener(this);
            }

            if (SettingsManager.getInstance().isDiagnosticsEventLoggerEnabled()) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                vv = (TextView) v.findViewById(R.id.textLeft);
                vv.setText(R.string.diagnostics_event_logs);
                v.setOnClickListener(this);
                v.setTag(SettingsType.SETTINGS_ADMIN_EVENT_LOGGER);
                settingsContainer.addView(v);
            }
        }

        // A settings pageview is reported on every resume, including returns from dialogs' host
        // activities and pickers.
        VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.SETTINGS);
    }

    /**
     * Sets isPaused before anything else so that late callbacks see the paused state.
     */
    @Override
    protected void onVPause() {
        super.onVPause();
        isPaused = true;

        if (pushSettingsHandler != null) {
            pushSettingsHandler.onPause(this);
        }
    }

    /**
     * Right-hand text is the name of the font size currently stored in SettingsManager.
     */
    private void setFontSizeTitle(View v) {
        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.text_size);
        vv = (TextView) v.findViewById(R.id.textRight);
        vv.setText(SettingsManager.getInstance().getFontSize().getName());
    }

    // type: SETTINGS_ACCUWEATHER_UNITS or SETTINGS_WSI_WEATHER_UNITS or SETTINGS_WDT_WEATHER_UNITS
    private void setWeatherUnitsButton(View v, SettingsType type) {
        // Reads the stored units mode for the given provider. Any other type returns before the
        // view is touched, so its labels and colors stay unchanged.
        int units_mode;
        switch (type) {
            case SETTINGS_ACCUWEATHER_UNITS:
                units_mode = SettingsManager.getInstance().getAccuWeatherUnitsMode();
                break;
            case SETTINGS_WSI_WEATHER_UNITS:
                units_mode = SettingsManager.getInstance().getWsiWeatherUnitsMode();
                break;
            case SETTINGS_WDT_WEATHER_UNITS:
                units_mode = SettingsManager.getInstance().getWDTWeatherUnitsMode();
                break;
            default:
                return;
        }

        TextView vv;
        vv = (TextView) v.findViewById(R.id.textOff);
        vv.setText(R.string.weather_unit_fahrenheit);
        vv = (TextView) v.findViewById(R.id.textOn);
        vv.setText(R.string.weather_unit_celsius);

        // mode 0 is Fahrenheit, anything else Celsius
        setOnOffButton(v, (units_mode != 0));
    }

    /**
     * Labels the two halves of the button, lets AutoPlayVideoHandler adjust the settings view,
     * then styles the button from the stored flag.
     */
    private void setAutoPlayVideosButton(View v) {
        ((TextView) v.findViewById(R.id.textOff)).setText(R.string.settings_off);
        ((TextView) v.findViewById(R.id.textOn)).setText(R.string.settings_on);

        AutoPlayVideoHandler.handleSettingsView();
        setOnOffButton(v, SettingsManager.getInstance().isAutoPlayVideos());
    }

    // type: SETTINGS_ACCUWEATHER_LOCATION or SETTINGS_WSI_WEATHER_LOCATION or SETTINGS_WDT_WEATHER_LOCATION
    public void setWeatherLocationTitle(final View v, SettingsType settingsType) {
        // Logs and returns on a null view, so callers may pass a row that was never built.
        if (v == null) {
            Logger.logDebug("Settings Activity - Cannot set Location title: passed view is null");
            return;
        }

        // Builds the right-hand text from the provider's stored or cached location; if that yields
        // an empty string, getBackupWeatherLocationText supplies a placeholder and may start a
        // lookup that fills the text later.
        StringBuilder stringBuilder = new StringBuilder();
        // Writes a geocoded name into this row's right text when it arrives, replacing the
        // placeholder.
        GeocodingHelper.LocationNameReceivedCallback callback = new GeocodingHelper.LocationNameReceivedCallback() {
            @Override
            public void onLocationNameReceived(String location) {
                ((TextView) v.findViewById(R.id.textRight)).setText(location);
            }
        };


        switch (settingsType) {
            // Gives "City, State", or only the city when the state is empty. For example, city
            // "Springfield" with state "IL" becomes "Springfield, IL".
            case SETTINGS_WSI_WEATHER_LOCATION: {
                WsiForecastCity city;
                city = SettingsManager.getInstance().getWsiWeatherLastCity();
                if (city != null) {
                    String location_name = city.getCityName();
                    String state = city.getStateName();
                    stringBuilder.append(location_name);

                    if (!TextUtils.isEmpty(state)) {
                        stringBuilder.append(", ");
                        stringBuilder.append(state);
                    }
                }
                if (stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(getBackupWeatherLocationText(settingsType, callback));
                }
            }
            break;
            // Shows the admin area after the city only for country code "US" with a non-empty
            // area, otherwise the country code. For example, Austin/US/Texas gives "Austin, Texas"
            // and Toronto/CA gives "Toronto, CA".
            case SETTINGS_ACCUWEATHER_LOCATION: {
                String city;
                String country_code;
                String area_name;
                AccuWeatherData weatherData;
                weatherData = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
                if (weatherData != null) {
                    city = weatherData.getLocalCity();
                    country_code = weatherData.getLocalCountryCode();
                    area_name = weatherData.getLocalAdminArea();

                    stringBuilder.append(city);

                    if (!TextUtils.isEmpty(country_code)) {
                        stringBuilder.append(", ");
                        if (country_code.equals("US") && !TextUtils.isEmpty(area_name)) {
                            stringBuilder.append(area_name);
                        } else {
                            stringBuilder.append(country_code);
                        }
                    }
                }
                if (stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(getBackupWeatherLocationText(settingsType, callback));
                }
            }
            break;
            case SETTINGS_WDT_WEATHER_LOCATION: {
                // A location type of "lock", in any letter case, shows the locked text instead of
                // the chosen location.
                if (locationTypeHandler.getLocationType().toLowerCase().equals("lock")) {
                    stringBuilder.append(getResources().getString(R.string.wdt_location_locked));
                } else {
                    WDTLocation location;
                    location = SettingsManager.getInstance().getWDTSelectedLocation();
                    // A stored location with an empty name adds nothing, which leads to the
                    // placeholder fallback below.
                    if (location != null && !TextUtils.isEmpty(location.getLocationName())) {
                        stringBuilder.append(location.getLocationName());

                        if (!TextUtils.isEmpty(location.getLocationCountry())) {
                            stringBuilder.append(", ");
                            stringBuilder.append(location.getLocationCountry());
                        }
                    }
                }
                if (stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(getBackupWeatherLocationText(settingsType, callback));
                }
            }
            break;
            default:
                break;
        }

        // The left label is the same for all three providers; only the right-hand text differs.
        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.settings_weather_location);
        vv = (TextView) v.findViewById(R.id.textRight);
        vv.setText(stringBuilder.toString());
    }

    /**
     * Shows the name of the locale currently held by the CAPI instance.
     */
    private void setEditionTitle(View v) {
        final Locale locale = VerveApplication.getInstance().getCAPI().getLocale();

        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.edition);
        vv = (TextView) v.findViewById(R.id.textRight);
        vv.setText(locale.getName());
    }

    /**
     * Marks the chosen half of the button: when on, textOn gets the "on" color and textOff the
     * "off" color, and the colors swap when off. The view must contain both textOff and textOn.
     */
    public void setOnOffButton(View v, boolean on) {
        if (on) {
            v.setBackgroundResource(R.drawable.settings_btn_on);
            ((TextView) v.findViewById(R.id.textOff)).setTextColor(getResources().getColor(R.color.appv2_settings_off));
            ((TextView) v.findViewById(R.id.textOn)).setTextColor(getResources().getColor(R.color.appv2_settings_on));
        } else {
            v.setBackgroundResource(R.drawable.settings_btn_off);
            ((TextView) v.findViewById(R.id.textOff)).setTextColor(getResources().getColor(R.color.appv2_settings_on));
            ((TextView) v.findViewById(R.id.textOn)).setTextColor(getResources().getColor(R.color.appv2_settings_off));
        }
    }

    /**
     * Finds the ad location row built in the admin section by its tag and refreshes it.
     */
    private void setAdminAdLocationTitle() {
        View v = settingsContainer.findViewWithTag(SettingsType.SETTINGS_ADMIN_AD_LOCATION);
        setAdminAdLocationTitle(v);
    }

    /**
     * Latitude and longitude are formatted with "0.0##", which keeps one to three decimals. For
     * example, 35.08439 becomes "35.084" and -106.6 stays "-106.6". With no stored location the
     * right text is cleared.
     */
    private void setAdminAdLocationTitle(View v) {
        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.ad_location);

        Location loc = SettingsManager.getInstance().getAdminAdLocation();

        if (loc != null) {
            String lat_long = String.format(getResources().getString(R.string.lat_long_),
                    new DecimalFormat("0.0##").format(loc.getLatitude()),
                    new DecimalFormat("0.0##").format(loc.getLongitude()));
            vv = (TextView) v.findViewById(R.id.textRight);
            vv.setText(lat_long);
        } else {
            vv = (TextView) v.findViewById(R.id.textRight);
            vv.setText("");
        }
    }

    /**
     * Shows tablet or phone according to VerveUtils.isTablet.
     */
    private void setAdminDeviceTypeTitle(View v) {
        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.device_type);
        vv = (TextView) v.findViewById(R.id.textRight);
        vv.setText(VerveUtils.isTablet() ? R.string.device_type_tablet : R.string.device_type_phone);
    }

    /**
     * Maps the display's densityDpi to a bucket name, so 320 (DENSITY_XHIGH) gives "xhdpi".
     * Densities not listed keep "unknown density".
     */
    private void setAdminDeviceSizeTitle(View v) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        String dpiName = "unknown density";
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_260:
                dpiName = "260dpi";
                break;
            case DisplayMetrics.DENSITY_280:
                dpiName = "280dpi";
                break;
            case DisplayMetrics.DENSITY_300:
                dpiName = "300dpi";
                break;
            case DisplayMetrics.DENSITY_340:
                dpiName = "340dpi";
                break;
            case DisplayMetrics.DENSITY_360:
                dpiName = "360dpi";
                break;
            case DisplayMetrics.DENSITY_400:
                dpiName = "400dpi";
                break;
            case DisplayMetrics.DENSITY_420:
                dpiName = "420dpi";
                break;
            case DisplayMetrics.DENSITY_560:
                dpiName = "560dpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                dpiName = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                dpiName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpiName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpiName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpiName = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                dpiName = "xxxhdpi";
                break;
        }

        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.device_size);
        vv = (TextView) v.findViewById(R.id.textRight);
        // The result reads "<screen size name> & <density name>".
        vv.setText(String.format("%s & %s", VerveUtils.getScreenSize(this).getName(), dpiName));
    }

    /**
     * Right-hand text is the name of the category layout mode stored in SettingsManager.
     */
    private void setAdminCategoryLayoutTitle(View v) {
        TextView vv;
        vv = (TextView) v.findViewById(R.id.textLeft);
        vv.setText(R.string.category_layout);
        vv = (TextView) v.findViewById(R.id.textRight);
        vv.setText(SettingsManager.getInstance().getAdminCategoryLayoutMode().getName());
    }

    /**
     * Fills two rows, one for the ad UI and one for its source. A missing AdUI or a null field is
     * shown as the literal text "null".
     */
    private void setAdUserId(View uiView, View sourceView) {
        String ui = null, uis = null;
        SettingsManager.AdUI adId = SettingsManager.getInstance().getAdUI();

        if (adId != null) {
            ui = adId.getUi();
            uis = adId.getSource();
        }

        TextView vv;
        vv = (TextView) uiView.findViewById(R.id.textLeft);
        vv.setText(R.string.ad_ui);
        vv = (TextView) uiView.findViewById(R.id.textRight);
        vv.setText(ui != null ? ui : "null");

        vv = (TextView) sourceView.findViewById(R.id.textLeft);
        vv.setText(R.string.ad_uis);
        vv = (TextView) sourceView.findViewById(R.id.textRight);
        vv.setText(uis != null ? uis : "null");
    }

    /**
     * Shows the overlay and makes it consume touches when disabled, hides it and passes touches
     * through when enabled. A null view is ignored, and each call replaces the previous touch
     * listener.
     */
    public void handleViewEnable(final View view, final boolean enabled) {
        if (view != null) {
            // When shown, the overlay sits above the row's content and takes its touches.
            view.setVisibility(enabled ? View.GONE : View.VISIBLE);
            // The listener captures enabled at call time; returning true consumes every touch on
            // the overlay while the row is disabled.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enabled;
                }
            });
        }
    }

    /**
     * Debounces taps, resolves the SettingsType from the view's tag and runs the matching action.
     * Tags that no case handles are logged as errors.
     */
    @Override
    public void onClick(final View v) {
        final long d = new Date().getTime();
        // A click within 600 ms of the last accepted one is dropped and does not move the
        // timestamp. For example, accepted at 1000, then 1500 is ignored and 1700 is accepted (700
        // > 600).
        if (d - lastOnClickEvent <= 600) {
            Logger.logDebug("Ignored double click");
            return;
        }

        lastOnClickEvent = d;

        SettingsType type;
        // A tag of another type makes the cast throw, and the view is handled as UNKNOWN, which
        // falls to the default branch.
        try {
            type = (SettingsType) v.getTag();
        } catch (Exception e) {
            type = SettingsType.UNKNOWN;
        }
        switch (type) {
            // Each units toggle flips between 0 and 1, so any non-zero mode becomes 0
            // (Fahrenheit). The view is the button itself, so it is restyled in place.
            case SETTINGS_ACCUWEATHER_UNITS:
                int currentUnitsMode = SettingsManager.getInstance().getAccuWeatherUnitsMode();
                SettingsManager.getInstance().setAccuWeatherUnitsMode(currentUnitsMode == 0 ? 1 : 0);
                setWeatherUnitsButton(v, type);
                break;
            case SETTINGS_WSI_WEATHER_UNITS:
                currentUnitsMode = SettingsManager.getInstance().getWsiWeatherUnitsMode();
                SettingsManager.getInstance().setWsiWeatherUnitsMode(currentUnitsMode == 0 ? 1 : 0);
                setWeatherUnitsButton(v, type);
                break;
            case SETTINGS_WDT_WEATHER_UNITS:
                currentUnitsMode = SettingsManager.getInstance().getWDTWeatherUnitsMode();
                SettingsManager.getInstance().setWDTWeatherUnitsMode(currentUnitsMode == 0 ? 1 : 0);
                setWeatherUnitsButton(v, type);
                break;
            // The picker's result code, not this request code, decides what onVActivityResult
            // reloads.
            case SETTINGS_WSI_WEATHER_LOCATION:
                Intent intent = WsiForecastLocationActivity.createIntent(this);
                startActivityForResult(intent, CODE_CHANGE_WSI_WEATHER_LOCATION);
                break;
            case SETTINGS_ACCUWEATHER_LOCATION:
                intent = AccuWeatherLocationActivity.createIntent(this);
                startActivityForResult(intent, CODE_CHANGE_ACCUWEATHER_LOCATION);
                break;
            case SETTINGS_WDT_WEATHER_LOCATION:
                // While the type is "lock" the picker is not opened; a toast explains why instead.
                if (locationTypeHandler.getLocationType().toLowerCase().equals("lock")) {
                    Toast.makeText(this, getString(R.string.wdt_toast_location_locked), Toast.LENGTH_LONG).show();
                } else {
                    intent = WDTForecastLocationActivity.createIntent(this, WDTForecastLocationActivity.StartType.FROM_SETTINGS, null);
                    // The extra's key and value are strings that the target activity reads to
                    // choose its transition animation.
                    intent.putExtra("FragmentActivity.ApplayTransitionAnimation", TransitionAnimationStates.ANIMATION_SLIDE_LEFT.name());
                    startActivityForResult(intent, CODE_CHANGE_WDT_WEATHER_LOCATION);
                }
                break;
            // Dialog fragments are shown only when not paused, since showing one after state is
            // saved can fail.
            case SETTINGS_FONT_SIZE:
                if (!isPaused) {
                    SettingsFontSizeDialogFragment dialog = SettingsFontSizeDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "font_size_dialog");
                }
                break;
            case SETTINGS_APP_EDITION:
                settingsAppEdition();
                break;
            // The body names the app by its R.string.app_name string and adds the store URL. The
            // subject uses appName, which swaps one specific app name for a longer form, so only
            // the subject changes.
            case SETTINGS_APP_RECOMMEND:
                String recommendedUrl = VerveUtils.getStoreUrl(this);

                String recommendedBody = getString(R.string.recommend_body, getString(R.string.app_name), recommendedUrl);
                String appName = getString(R.string.app_name);
                if ("Noticias ETX".equals(appName)) {
                    appName = "Noticias del Este de Texas";
                }

                ShareManager.getInstance().sendEmail(getSupportFragmentManager(), "",
                        getString(R.string.recommend_subject, appName),
                        recommendedBody, null, getString(R.string.recommend));
                break;
            case SETTINGS_APP_CONTACT:
                VerveUtils.supportEmailIntent(this);
                break;
            case SETTINGS_APP_ABOUT:
                intent = SettingsAboutActivity.createIntent(this);
                startActivity(intent);
                break;
            // The row's displayed text is the map key. A missing entry or an invalid URL only
            // logs; otherwise the URL opens in a browser through ACTION_VIEW.
            case SETTINGS_APP_PRIVACY_POLICY:
                String url = privacyPolicyMap.get(((TextView)v.findViewById(R.id.textLeft)).getText());
                if (URLUtil.isValidUrl(url)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } else {
                    Logger.logDebug("SettingsActivity: privacy policy url not valid");
                }
                break;
            // The order matters: the new value is stored, the handler is told of the change, and
            // only then is the button restyled from the stored flag.
            case AUTO_PLAY_VIDEOS:
                SettingsManager settingsManager = SettingsManager.getInstance();
                boolean autoPlayVideos = settingsManager.isAutoPlayVideos();
                settingsManager.setAutoPlayVideos(!autoPlayVideos);
                AutoPlayVideoHandler.handleSettingsChange();
                setAutoPlayVideosButton(v);
                break;
            case SETTINGS_APP_RESET:
                if (!isPaused) {
                    SettingsAppResetDialogFragment dialog = SettingsAppResetDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "app_reset_dialog");
                }
                break;
            case SETTINGS_ALERTS_VIBRATE:
                if (pushSettingsHandler != null) {
                    pushSettingsHandler.toggleVibration(this, v);
                }
                break;
            case SETTINGS_ALERTS_SOUND:
                if (pushSettingsHandler != null) {
                    pushSettingsHandler.toggleSound(this, v);
                }
                break;
            case SETTINGS_ADMIN_CATEGORY_LAYOUT:
                if (!isPaused) {
                    SettingsCategoryLayoutDialogFragment dialog = SettingsCategoryLayoutDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "admin_category_layout_dialog");
                }
                break;
            case SETTINGS_ADMIN_AD_LOCATION:
                if (!isPaused) {
                    SettingsAdminAdLocationDialogFragment dialog = SettingsAdminAdLocationDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "admin_ad_location_dialog");
                }
                break;
            // The button is restyled from the value read back after saving, so it reflects what
            // was actually stored.
            case SETTINGS_ADMIN_AD_FEEDBACK:
                boolean adFeedback = SettingsManager.getInstance().getAdminAdFeedback();
                SettingsManager.getInstance().setAdminAdFeedback(!adFeedback);
                setOnOffButton(v, SettingsManager.getInstance().getAdminAdFeedback());
                break;

            // The new state is written through InvokeHelper and read back from
            // AdvAttributionSettings to style the button.
            case SETTINGS_ADMIN_AD_GEOFENCE_DIAGNOSTIC:
                boolean diagnostic = AdvAttributionSettings.isDiagnosticModeEnabled(this);
                InvokeHelper.setDiagnosticMode(this, !diagnostic);
                setOnOffButton(v, AdvAttributionSettings.isDiagnosticModeEnabled(this));
                break;

            case SETTINGS_RICH_PUSH_INBOX:
                if (pushSettingsHandler != null) {
                    pushSettingsHandler.customAction(this, SettingsType.SETTINGS_RICH_PUSH_INBOX);
                }
                break;
            // Any open logout dialog is dismissed first, so at most one is showing at a time.
            case SETTINGS_APP_SUBSCRIPTIONS:
                if (logoutDialog != null) {
                    logoutDialog.dismiss();
                }

                logoutDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.paywall_logout)
                        .setMessage(R.string.paywall_logout_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes builds a fresh paywall handler and inits it before logout,
                                // rather than reusing the handler from onVResume.
                                PaywallHandler paywallHandler = PaywallUtils.createPaywallHandler();
                                paywallHandler.init(SettingsActivity.this);

                                paywallHandler.logout(new PaywallLogoutListener() {
                                    @Override
                                    public void onLogoutSuccess() {
                                        // On success the row is turned into the logged-out state
                                        // that onVResume would build: not-logged-in text, no
                                        // listener, overlay shown and consuming touches.
                                        TextView tv = ((TextView)v.findViewById(R.id.textLeft));
                                        tv.setText(R.string.paywall_not_logged_in);

                                        v.findViewById(R.id.disableView).setVisibility(View.VISIBLE);
                                        v.setOnClickListener(null);
                                        handleViewEnable(v.findViewById(R.id.disableView), false);
                                    }

                                    @Override
                                    public void onLogoutFailed() {
                                        VerveUtils.showDialogOK(getString(R.string.paywall_logout), getString(R.string.dispatch_pw_logout_error), SettingsActivity.this);
                                    }
                                });
                                // The dialog closes as soon as logout starts, without waiting for
                                // success or failure; failure is reported in a separate OK dialog.
                                logoutDialog.dismiss();
                                logoutDialog = null;
                            }
                        })
                        .setNegativeButton(R.string.paywall_logout_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logoutDialog.dismiss();
                                logoutDialog = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                logoutDialog.dismiss();
                                logoutDialog = null;
                            }
                        })
                        .create();

                logoutDialog.show();

                break;
            case SETTINGS_ADMIN_NATIVE_PLAYER:
                boolean useNativePlayer = SettingsManager.getInstance().getUseNativePlayer();
                SettingsManager.getInstance().setUseNativePlayer(!useNativePlayer);
                setOnOffButton(v, SettingsManager.getInstance().getUseNativePlayer());
                break;
            case SETTINGS_ADMIN_AD_PREVIEW_SCREENSHOTS:
                startActivity(new Intent(this, AdPreviewScreenShotsActivity.class));
                break;
            case SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS:
                startActivity(new Intent(this, AdPreviewParametersActivity.class));
                break;
            case SETTINGS_ADMIN_QA_PREVIEW:
                startActivity(new Intent(this, QAPreviewActivity.class));
                break;
            case SETTINGS_ADMIN_CSS_DIAGNOSTICS:
                startActivity(new Intent(this, CSSDiagnosticsActivity.class));
                break;
            // Asks VerveSupportService for a configuration, passing this package name under
            // "sign"; onAppResetClicked sends the same request.
            case SETTINGS_ADMIN_CONFIG_ENDPOINT:
                Intent requestConfigIntent = new Intent(this, VerveSupportService.class);
                requestConfigIntent.putExtra("sign", this.getPackageName());
                requestConfigIntent.setAction("request_configuration");
                startService(requestConfigIntent);
                break;
            case SETTINGS_ADMIN_EVENT_LOGGER:
                startActivity(new Intent(this, EventLoggerActivity.class));
                break;
            default:
                // Also reached for tags with no case, such as the display-only admin rows, and for
                // UNKNOWN.
                eventLogger.logErrorOther("SettingsActivity-onClick", "Settings type: " + type.toString());
        }
    }

    /**
     * Dispatches on resultCode, not requestCode. The location pickers report which provider to
     * reload through their result code (one of the CODE_UPDATE_* values); any other result closes
     * the progress dialog again. The 500 ms delay lets this activity finish resuming before the
     * progress dialog is shown.
     */
    @Override
    public void onVActivityResult(int requestCode, final int resultCode, Intent data) {
        // The Handler is created on the thread that delivers activity results, so
        // updateWeatherData runs on that thread after 500 ms. A cancelled picker takes the default
        // branch, which only opens and closes the progress dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateWeatherData(resultCode);
            }
        }, 500);
    }

    /**
     * Shows a progress dialog, then starts the reload chosen by the code; weatherDataListener
     * closes the dialog when the load ends. Other codes close it at once.
     */
    private void updateWeatherData(final int updateCode) {
        // Runs 500 ms after the result, by which time the activity may already be finishing.
        if (isFinishing()) return;

        VerveUtils.showProgressDialog(getResources().getString(R.string.refreshing_weather_), "", this);
        switch (updateCode) {
            case CODE_UPDATE_ACCUWEATHER_DATA:
                VerveApplication.getInstance().getCAPI().loadAccuWeatherData(true, weatherDataListener);
                break;
            case CODE_UPDATE_WSI_WEATHER_DATA:
                VerveApplication.getInstance().getCAPI().loadWsiWeatherData(true, weatherDataListener);
                break;
            case CODE_UPDATE_WDT_WEATHER_DATA:
                VerveApplication.getInstance().getCAPI().loadWDTWeatherData(true, weatherDataListener);
                break;
            default:
                VerveUtils.closeProgressDialog();
        }
    }

    /**
     * Restarts the whole locale fetch, including its progress dialog.
     */
    public void onAppEditionLocalesNeeded() {
        settingsAppEdition();
    }

    /**
     * Closes any open progress dialog and releases the push settings handler before the base class
     * tears down.
     */
    @Override
    protected void onVDestroy() {
        VerveUtils.closeProgressDialog();
        cleanupPushSettingsHandler();
        super.onVDestroy();
    }

    /**
     * Cleans up the push settings handler first, then tells the application's push handler to
     * clear its settings handler; each step runs only if its handler exists.
     */
    private void cleanupPushSettingsHandler() {
        if (pushSettingsHandler != null) {
            pushSettingsHandler.cleanup();
        }
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            pushHandler.cleanSettingsHandler();
        }
    }

    /**
     * Stores the locale for re-registration, then returns CODE_RESTART_APP to the caller and
     * closes this screen.
     */
    public void onAppEditionSelected(Locale locale) {
        VerveApplication.getInstance().getCAPI().setReRegisterLocale(locale);
        setResult(CODE_RESTART_APP);
        finish();
    }

    /**
     * Index of the current locale in the last fetched list, or -1 when it is absent; both fields
     * are set to the same value before the edition dialog opens.
     */
    private int currentLocaleIndex;
    private int selectedLocaleIndex;

    /**
     * Fetches locales asynchronously behind a progress dialog. On success it locates the current
     * locale by name and opens the edition dialog with that index; on failure it shows the error.
     */
    private void settingsAppEdition() {
        VerveUtils.showProgressDialog(getResources().getString(R.string.loading_locales_), "", this);

        LocaleListener localeListener = new LocaleListener() {
            @Override
            public void onLocalesRecieved(List<Locale> locales) {
                // Reset to -1 on every fetch, so a current locale missing from the new list is
                // passed as -1.
                currentLocaleIndex = selectedLocaleIndex = -1;

                int localeIndex = 0;
                Locale selectedLocale = VerveApplication.getInstance().getCAPI().getLocale();
                for (Locale locale : locales) {
                    // compareTo returning 0 means the names are equal. For example, with names [A,
                    // B, C] and current B, both indices become 1.
                    if (locale.getName().compareTo(selectedLocale.getName()) == 0) {
                        currentLocaleIndex = selectedLocaleIndex = localeIndex;
                        break;
                    }
                    ++localeIndex;
                }

                VerveUtils.closeProgressDialog();
                // If the list arrives while the screen is paused, the progress dialog still closes
                // but no selection dialog is shown.
                if (!isPaused) {
                    SettingsEditionDialogFragment dialog = SettingsEditionDialogFragment.newInstance(locales, currentLocaleIndex, selectedLocaleIndex);
                    dialog.show(getSupportFragmentManager(), "dialog_edition_select");
                }
            }

            @Override
            public void onLocalesFailed(VerveError error) {
                VerveUtils.closeProgressDialog();
                VerveUtils.showDialogOK(getString(R.string.show_locales), VerveUtils.getErrorString(error, SettingsActivity.this), SettingsActivity.this);
            }
        };
        VerveApplication.getInstance().getCAPI().getLocales(localeListener);
    }

    /**
     * selectedFontSizeMode must be a valid index into FONT_SIZES; a value outside it makes the
     * array access throw. The row title is refreshed only if the row is present.
     */
    public void onSettingsFontSizeSelected(int selectedFontSizeMode) {
        SettingsManager.getInstance().setFontSize(SettingsManager.FontSize.FONT_SIZES[selectedFontSizeMode]);
        View view = settingsContainer.findViewWithTag(SettingsType.SETTINGS_FONT_SIZE);
        if (view != null) {
            setFontSizeTitle(view);
        }
    }

    /**
     * Resets push, paywall, stored settings and CAPI state in that order, requests a fresh
     * configuration, then closes with CODE_RESTART_APP.
     */
    public void onAppResetClicked() {
        if (pushSettingsHandler != null) {
            pushSettingsHandler.onAppReset();
        }

        if(PaywallUtils.isPaywallConfigured()) {
            PaywallHandler paywallHandler = PaywallUtils.createPaywallHandler();

            // Only a TownNewsPaywallHandler is logged out during a reset, and without a listener,
            // so its result is not observed.
            if (paywallHandler instanceof TownNewsPaywallHandler) {
                paywallHandler.init(this);
                paywallHandler.logout(null);
            }
        }

        // Stored settings are cleared before the CAPI reset and the pageview handler reset.
        SettingsManager.getInstance().reset();
        VerveApplication.getInstance().getCAPI().reset();
        VerveApplication.getInstance().getCAPI().resetPageViewHandlers();

        Intent requestConfigIntent = new Intent(this, VerveSupportService.class);
        requestConfigIntent.putExtra("sign", this.getPackageName());
        requestConfigIntent.setAction("request_configuration");
        startService(requestConfigIntent);

        setResult(CODE_RESTART_APP);
        finish();
    }

    /**
     * Stores the mode, refreshes the row and rebuilds the flexible UI, then brings
     * NavigationActivity to the front.
     */
    public void onAdminCategoryLayoutSelected(SettingsManager.CategoryLayoutMode categoryLayoutMode) {
        SettingsManager.getInstance().setAdminCategoryLayoutMode(categoryLayoutMode);
        // The flexible UI is deinitialized only when the row is found, while initialize below runs
        // for CSS mode whether or not it was.
        View view = settingsContainer.findViewWithTag(SettingsType.SETTINGS_ADMIN_CATEGORY_LAYOUT);
        if (view != null) {
            setAdminCategoryLayoutTitle(view);
            VerveApplication.getInstance().getFlexibleUiHandler().deinitialize();
        }
        if (categoryLayoutMode == SettingsManager.CategoryLayoutMode.CSS) {
            VerveApplication.getInstance().getFlexibleUiHandler().initialize(getApplicationContext());
        }

        // CLEAR_TOP with NEW_TASK removes activities above an existing NavigationActivity, so the
        // new layout mode takes effect when it shows again.
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Stores a manual ad location, or clears it when either string is empty or fails to parse. For
     * example, "35.1" and "-106.6" are stored, while "" or "abc" clears the location.
     */
    public void onAdminAdLocationChanged(String lat, String lng) {
        Location locNew = null;

        if (!lat.equals("") && !lng.equals("")) {
            locNew = new Location("Storage");
            // Double.parseDouble throws on text that is not a number; the catch drops the
            // half-filled Location so the stored location is cleared instead.
            try {
                locNew.setLatitude(Double.parseDouble(lat));
                locNew.setLongitude(Double.parseDouble(lng));
            } catch (Exception e) {
                locNew = null;
            }
        }

        if (locNew != null) {
            SettingsManager.getInstance().setAdminAdLocation(locNew);
        } else {
            SettingsManager.getInstance().clearAdminAdLocation();
        }

        // Refreshes the row from storage, so it shows exactly what was saved or cleared.
        setAdminAdLocationTitle();
    }

    /**
     * Reads the "legal" string array, where each entry has the form "Name | URL". Entries without
     * exactly two parts are skipped, and an absent array gives an empty map.
     */
    private LinkedHashMap<String, String> getPrivacyPolicyConfiguration() {
        LinkedHashMap<String, String> configMap = new LinkedHashMap<>();
        String[] strings = VerveAppConfig.getStringArray("legal");
        if(strings != null) {
            for(String s : strings) {
                // Splits on a pipe together with any whitespace around it, so "Terms | u1" gives
                // ["Terms", "u1"] and "A|b|c" gives three parts and is dropped.
                String[] tmpSplit = s.split("\\s*\\|\\s*");
                // A repeated name overwrites the URL but keeps its first position, because
                // re-putting a key does not change LinkedHashMap order.
                if(tmpSplit.length == 2) {
                    configMap.put(tmpSplit[0], tmpSplit[1]);
                }
            }
        }

        return configMap;
    }

    /**
     * Returns the weather_no_location text on every path. When coordinates can be found, it also
     * starts an asynchronous reverse-geocode whose callback later replaces that text in the row.
     */
    private String getBackupWeatherLocationText(SettingsType type, GeocodingHelper.LocationNameReceivedCallback callback) {
        DisplayBlock displayBlock = null;
        try {
            // Picks the provider's display block; any other type leaves it null, so only the
            // device location can then supply coordinates.
            switch (type) {
                case SETTINGS_WSI_WEATHER_LOCATION:
                    displayBlock = VerveApplication.getInstance().getCAPI().getWsiForecastBlock();
                    break;
                case SETTINGS_ACCUWEATHER_LOCATION:
                    displayBlock = VerveApplication.getInstance().getCAPI().getAccuWeatherBlock();
                    break;
                case SETTINGS_WDT_WEATHER_LOCATION:
                    displayBlock = VerveApplication.getInstance().getCAPI().getWDTForecastBlock();
                    break;
            }

            double lat, lon;
            // The device's last known location takes priority over coordinates embedded in the
            // block's URL.
            if (VerveApplication.getInstance().getLastLocation() != null) {
                Location location = VerveApplication.getInstance().getLastLocation();
                lat = location.getLatitude();
                lon = location.getLongitude();
            } else if (displayBlock != null) {
                Uri uri = Uri.parse(displayBlock.getXmlUrl());
                lat = Double.parseDouble(uri.getQueryParameter("latitude"));
                lon = Double.parseDouble(uri.getQueryParameter("longitude"));
            } else {
                // Thrown only to reach the catch, which returns the placeholder text.
                throw new Exception("No location!");
            }

            // The lookup runs asynchronously; the result reaches the row only through the
            // callback.
            GeocodingHelper geocodingHelper = new GeocodingHelper(this);
            geocodingHelper.getLocationNameAsync(lat, lon, callback);

        } catch (Exception e) {
            // Any failure while finding coordinates ends here, before geocoding starts.
            return getResources().getString(R.string.weather_no_location);
        }

        // The same placeholder is returned after the lookup has started, because the real name can
        // only arrive later through the callback.
        return getResources().getString(R.string.weather_no_location);
    }
}
