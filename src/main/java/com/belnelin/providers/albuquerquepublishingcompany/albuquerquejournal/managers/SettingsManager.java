/*
 * Keeps the app's user settings, admin and diagnostic switches, weather places, push-tag choices
 * and rate-app counters in one private SharedPreferences file. Every getter reads that file on
 * each call and supplies a fixed default, and every setter writes through apply(), so values
 * survive restarts and no field caches them. Simple values go through the typed get/put helpers.
 * Locations are stored as "lat,lng" text, weather places as JSON objects, WDT lists and push tags
 * as JSON arrays, and the added push tags as a string set. Enums are stored by constant name and
 * read back with valueOf, with a default used when the name is unknown.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTLocationManagerFragment.ViewType;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastCity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's settings and the app's small persistent state. Every value lives in one
 * SharedPreferences file and nothing is kept in memory, so getInstance() and a new
 * SettingsManager() always see the same values.
 */
public class SettingsManager {
    /**
     * Name of the preferences file; renaming it would leave every stored value behind in the file
     * with the old name.
     */
    private static final String PREFERENCES_NAME = "SettingsManager";

    /**
     * Each key below names one stored entry; changing a key string makes the getters stop seeing
     * the value saved under the old string and fall back to their defaults.
     */
    private static final String CATEGORY_LAYOUT_MODE = "CategoryLayoutMode";
    private static final String FONT_SIZE = "FontSize";
    private static final String LAST_LOCATION = "LastLocation";
    private static final String ADMIN_AD_LOCATION = "AdminAdLocation";
    private static final String BLUEKAI_LAST = "BlueKaiLast";
    private static final String SPLASH_AD_LAST = "SplashAdLast";
    private static final String ADMIN = "Admin";
    private static final String AD_PREVIEW_ACTIVATED = "AdPreviewActivated";
    private static final String QA_PREVIEW_ACTIVATED = "QAPreviewActivated";
    private static final String QA_PREVIEW_ON = "QAPreviewOn";
    private static final String QA_PREVIEW_LOCATION = "QAPreviewLocation";
    private static final String REMOTE_CSS_ACTIVATED = "RemoteCssActivated";
    private static final String ADMIN_AD_FEEDBACK = "AdminAdFeedback";
    private static final String DIAGNOSTICS_CONFIG_ENDPOINT = "DiagnosticsConfigEndpoint";
    private static final String DIAGNOSTICS_EVENT_LOGGER = "DiagnosticsEventLogger";
    private static final String USE_NATIVE_PLAYER = "UseNativePlayer";
    private static final String AD_UI = "AdUI";
    private static final String AD_UI_SOURCE = "AdUISource";
    private static final String CSS_DIAGNOSTICS_URL = "CSSDiagnosticsUrl";
    private static final String CSS_DIAGNOSTICS_REFRESH_TIME = "CSSDiagnosticsRefreshTime";
    private static final String CSS_AUTO_REFRESH_ENABLED = "CSSAutoRefreshEnabled";
    private static final String CSS_AUTO_REFRESH_RESTART = "CSSAutoRefreshRestart";
    private static final String AD_PREVIEW_PARAMETERS_ON_DEEP_LINK = "ShowAdPreviewParametersOnDeepLink";
    private static final String QA_PREVIEW_ON_DEEP_LINK = "ShowQAPreviewOnDeepLink";
    private static final String CSS_DIAGNOSTICS_ON_DEEP_LINK = "ShowCSSDiagnosticsOnDeepLink";
    private static final String EVENT_LOGS_ON_DEEP_LINK = "ShowEventLogsOnDeepLink";
    private static final String AUTO_PLAY_VIDEOS = "AutoPlayVideos";
    private static final String AUTO_PLAY_DIALOG_SHOWN = "AutoPlayDialogShown";
    private static final String ACCUWEATHER_UNITS_MODE = "AccuWeatherUnitsMode";
    private static final String WSI_WEATHER_UNITS_MODE = "WsiWeatherUnitsMode";
    private static final String WDT_WEATHER_UNITS_MODE = "WDTWeatherUnitsMode";
    private static final String WSI_WEATHER_LAST_CITY = "WsiWeatherLastCity";
    private static final String WDT_ADDED_LOCATIONS = "WDTAddedLocations";
    private static final String WDT_SELECTED_LOCATION = "WDTSelectedLocation";
    private static final String WDT_SELECTED_PSEUDO_LOCATION = "WDTSelectedPseudoLocation";
    private static final String WDT_DEFAULT_LOCATION_ADDED = "WDTDefaultLocationAdded";
    private static final String PUSH_ENABLED = "PushEnabled";
    private static final String PUSH_SOUND_ENABLED = "PushSoundEnabled";
    private static final String PUSH_VIBRATION_ENABLED = "PushVibrationEnabled";
    private static final String FIRST_TIME_PUSH_NOTIFICATIONS = "FirstTimePushNotifications";
    private static final String PUSH_TAGS = "PushTags";
    /**
     * These two prefixes end in a dot because a tag is appended to form one key per tag, for
     * example "PushTagEnabled." plus "news" gives "PushTagEnabled.news".
     */
    private static final String PUSH_TAG_NAME = "PushTagName.";
    private static final String PUSH_TAG_ENABLED = "PushTagEnabled.";
    /**
     * Key of a string set, not a plain string, holding every tag for which setPushNotificationTag
     * has stored a choice.
     */
    private static final String PUSH_USED_TAGS = "PushUsedTags";
    private static final String RATE_APP_INSTALL_DATE = "RateAppInstallDate";
    private static final String RATE_APP_REMIND_LATER_DATE = "RateAppRemindLaterDate";
    private static final String RATE_APP_SESSIONS = "RateAppSessions";
    private static final String RATE_APP_SHOWN = "RateAppShown";
    private static final String RATE_APP_SHOWN_THIS_SESSION = "RateAppShownThisSession";

    /**
     * Shared instance created lazily by getInstance(); it holds no state of its own.
     */
    private static SettingsManager instance;

    /**
     * Layout of the news lists. The list position in getNames() is the ordinal.
     */
    public static enum CategoryLayoutMode {
        /**
         * Constants are stored by name(), e.g. "PHOTO", not by the display text that getName()
         * returns.
         */
        THUMBNAILS("Thumbnails"),
        PHOTO("Photo"),
        SUMMARIES("Summaries"),
        CSS("CSS");

        private String name;

        CategoryLayoutMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Builds the display names in declaration order, so names[i] belongs to values()[i] and a
         * chosen index maps back through values()[index].
         */
        public static String[] getNames() {
            CategoryLayoutMode[] modes = values();
            String[] names = new String[modes.length];
            for (int i = 0; i < modes.length; i++) {
                names[i] = modes[i].getName();
            }
            return names;
        }
    }

    /**
     * Text size of the story pages. getPos() is the index in FONT_SIZES and getWebSize() the
     * default font size of the story web view.
     */
    public static enum FontSize {
        /**
         * pos must equal the declaration position for getPos() to index FONT_SIZES; EXTRA_LARGE
         * has pos 3 and is FONT_SIZES[3], so a new size must keep that match.
         */
        SMALL("Small", 0, 14),
        NORMAL("Normal", 1, 16),
        LARGE("Large", 2, 18),
        EXTRA_LARGE("Extra Large", 3, 21);

        /**
         * Copy of values() made once, because values() returns a new array on every call.
         */
        public static final FontSize[] FONT_SIZES = values();

        private String name;
        private int pos;
        private int webSize;

        FontSize(String name, int pos, int webSize) {
            this.name = name;
            this.pos = pos;
            this.webSize = webSize;
        }

        public String getName() {
            return name;
        }

        public int getPos() {
            return pos;
        }

        public int getWebSize() {
            return webSize;
        }

        /**
         * Names in FONT_SIZES order, so index i of the result matches getPos() of FONT_SIZES[i];
         * for example index 3 is "Extra Large".
         */
        public static String[] getFontSizeNames() {
            String[] names = new String[FONT_SIZES.length];
            for (int i = 0; i < FONT_SIZES.length; i++) {
                names[i] = FONT_SIZES[i].getName();
            }
            return names;
        }
    }

    /**
     * The ad user id and where it came from, shown on the admin rows.
     */
    public static class AdUI {
        /**
         * Either value may be null; getAdUI passes a null source when only the id is stored.
         */
        private String ui;
        private String source;

        public AdUI(String ui, String source) {
            this.ui = ui;
            this.source = source;
        }

        public String getUi() {
            return ui;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * Creates the instance on first use; because every value is read from preferences, a
     * separately built SettingsManager behaves the same.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public SettingsManager() {
    }

    /**
     * Looked up on each call instead of kept in a field; Android returns the same
     * SharedPreferences object for the same file name within a process. Requires
     * VerveApplication.getInstance() to be set, so the application object must exist before any
     * setting is read.
     */
    private SharedPreferences getPreferences() {
        return VerveApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after a put sees the new value; each helper opens its own editor, so two puts are two
     * separate writes.
     */
    private void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    private void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    private void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    private String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    /**
     * A null value removes the key, so the next getString returns the caller's default;
     * setLocation, setWDTLocation and setPushNotificationTags rely on this to clear an entry.
     */
    private void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Clears every setting (app reset).
     */
    public void reset() {
        // Removes every key, including admin flags, push choices and rate-app counters; later
        // reads return each getter's default, such as true for isPushEnabled() and 0 for
        // getRateAppSessions().
        getPreferences().edit().clear().apply();
    }

    // layout and font

    /**
     * The layout the lists use: the mode chosen on the admin row, else the one the configuration
     * names ("category.layout"), else THUMBNAILS.
     */
    public CategoryLayoutMode getCategoryLayoutMode() {
        // Delegates to the admin getter, so both methods always return the same mode.
        return getAdminCategoryLayoutMode();
    }

    public CategoryLayoutMode getAdminCategoryLayoutMode() {
        // The configuration value is only the default: a stored admin choice wins. The name must
        // match a constant exactly, e.g. "SUMMARIES"; a value like "Summaries", from either
        // source, makes valueOf throw and THUMBNAILS is returned.
        String name = getString(CATEGORY_LAYOUT_MODE, VerveApplication.getInstance().getConfiguration()
                .getString(Configuration.CATEGORY_LAYOUT, CategoryLayoutMode.THUMBNAILS.name()));
        try {
            return CategoryLayoutMode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return CategoryLayoutMode.THUMBNAILS;
        }
    }

    public void setAdminCategoryLayoutMode(CategoryLayoutMode mode) {
        // Stores name(), which getAdminCategoryLayoutMode reads back with valueOf.
        putString(CATEGORY_LAYOUT_MODE, mode.name());
    }

    public FontSize getFontSize() {
        // Stored as the constant name, e.g. "EXTRA_LARGE"; a missing key reads as "NORMAL", and an
        // unknown name is caught below and also gives NORMAL.
        String name = getString(FONT_SIZE, FontSize.NORMAL.name());
        try {
            return FontSize.valueOf(name);
        } catch (IllegalArgumentException e) {
            return FontSize.NORMAL;
        }
    }

    public void setFontSize(FontSize fontSize) {
        putString(FONT_SIZE, fontSize.name());
    }

    // locations

    private Location getLocation(String key) {
        // Values come from setLocation as latitude, comma, longitude in Double's text form, e.g.
        // "35.08,-106.65"; that form never contains a comma, so split gives exactly two parts.
        String value = getString(key, null);
        if (value == null) {
            return null;
        }
        String[] latLng = value.split(",");
        // The provider string only labels the Location; it gets latitude and longitude and no
        // time, accuracy or other fields.
        Location location = new Location("Storage");
        location.setLatitude(Double.parseDouble(latLng[0]));
        location.setLongitude(Double.parseDouble(latLng[1]));
        return location;
    }

    private void setLocation(String key, Location location) {
        // Concatenation uses Double.toString, which does not depend on locale, so a decimal comma
        // cannot appear; a null location removes the key and getLocation then returns null.
        putString(key, location == null ? null : location.getLatitude() + "," + location.getLongitude());
    }

    public Location getLastLocation() {
        return getLocation(LAST_LOCATION);
    }

    public void setLastLocation(Location location) {
        setLocation(LAST_LOCATION, location);
    }

    public Location getAdminAdLocation() {
        return getLocation(ADMIN_AD_LOCATION);
    }

    public void setAdminAdLocation(Location location) {
        setLocation(ADMIN_AD_LOCATION, location);
    }

    /**
     * Same effect as setAdminAdLocation(null): the key is removed and getAdminAdLocation() returns
     * null.
     */
    public void clearAdminAdLocation() {
        getPreferences().edit().remove(ADMIN_AD_LOCATION).apply();
    }

    // timestamps (ms)

    public long getBlueKaiLast() {
        // Defaults to 0, the epoch, when never set, so the current time minus this value is the
        // whole clock value in milliseconds.
        return getLong(BLUEKAI_LAST, 0);
    }

    public void setBlueKaiLast(long time) {
        putLong(BLUEKAI_LAST, time);
    }

    public long getSplashAdLast() {
        return getLong(SPLASH_AD_LAST, 0);
    }

    /**
     * Set by the splash-ad code when a splash ad is requested.
     */
    public void setSplashAdLast(long time) {
        putLong(SPLASH_AD_LAST, time);
    }

    // admin and diagnostics (switched on by the app's deep links, see SplashActivity)

    public boolean isAdmin() {
        // false on a fresh install or after reset(), like the other admin switches below.
        return getBoolean(ADMIN, false);
    }

    public void setAdmin(boolean admin) {
        putBoolean(ADMIN, admin);
    }

    public boolean isAdPreviewActivated() {
        return getBoolean(AD_PREVIEW_ACTIVATED, false);
    }

    public void setAdPreviewActivated(boolean activated) {
        putBoolean(AD_PREVIEW_ACTIVATED, activated);
    }

    public boolean isQAPreviewActivated() {
        return getBoolean(QA_PREVIEW_ACTIVATED, false);
    }

    public void setQAPreviewActivated(boolean activated) {
        putBoolean(QA_PREVIEW_ACTIVATED, activated);
    }

    /**
     * True while the content is read from the QA preview location (set on the QA preview screen).
     */
    public boolean isQAPreviewOn() {
        return getBoolean(QA_PREVIEW_ON, false);
    }

    public void setQAPreviewOn(boolean on) {
        putBoolean(QA_PREVIEW_ON, on);
    }

    public String getQAPreviewLocation() {
        // Empty string rather than null when unset, so callers can test isEmpty() without a null
        // check.
        return getString(QA_PREVIEW_LOCATION, "");
    }

    public void setQAPreviewLocation(String location) {
        putString(QA_PREVIEW_LOCATION, location);
    }

    public boolean isRemoteCssActivated() {
        return getBoolean(REMOTE_CSS_ACTIVATED, false);
    }

    public void setRemoteCssActivated(boolean activated) {
        putBoolean(REMOTE_CSS_ACTIVATED, activated);
    }

    public boolean getAdminAdFeedback() {
        return getBoolean(ADMIN_AD_FEEDBACK, false);
    }

    public void setAdminAdFeedback(boolean enabled) {
        putBoolean(ADMIN_AD_FEEDBACK, enabled);
    }

    public String getDiagnosticsConfigEndpoint() {
        // Unlike the QA location and CSS URL getters, this one returns null when unset.
        return getString(DIAGNOSTICS_CONFIG_ENDPOINT, null);
    }

    public void setDiagnosticsConfigEndpoint(String endpoint) {
        putString(DIAGNOSTICS_CONFIG_ENDPOINT, endpoint);
    }

    public boolean isDiagnosticsEventLoggerEnabled() {
        return getBoolean(DIAGNOSTICS_EVENT_LOGGER, false);
    }

    public void setDiagnosticsEventLoggerEnabled(boolean enabled) {
        putBoolean(DIAGNOSTICS_EVENT_LOGGER, enabled);
    }

    public boolean getUseNativePlayer() {
        return getBoolean(USE_NATIVE_PLAYER, false);
    }

    public void setUseNativePlayer(boolean useNativePlayer) {
        putBoolean(USE_NATIVE_PLAYER, useNativePlayer);
    }

    /**
     * Null while no ad user id is stored.
     */
    public AdUI getAdUI() {
        // Only the id decides presence: a stored source without an id still gives null, and an id
        // without a source gives an AdUI whose getSource() is null.
        String ui = getString(AD_UI, null);
        if (ui == null) {
            return null;
        }
        return new AdUI(ui, getString(AD_UI_SOURCE, null));
    }

    // CSS diagnostics

    public String getCSSDiagnosticsUrl() {
        return getString(CSS_DIAGNOSTICS_URL, "");
    }

    public void setCSSDiagnosticsUrl(String url) {
        putString(CSS_DIAGNOSTICS_URL, url);
    }

    /**
     * The refresh interval as the user typed it.
     */
    public String getCSSDiagnosticsRefreshTime() {
        // Returned unparsed; "" when nothing is stored.
        return getString(CSS_DIAGNOSTICS_REFRESH_TIME, "");
    }

    public void setCSSDiagnosRefreshTime(String refreshTime) {
        putString(CSS_DIAGNOSTICS_REFRESH_TIME, refreshTime);
    }

    public boolean isCSSAutoRefreshEnabled() {
        return getBoolean(CSS_AUTO_REFRESH_ENABLED, false);
    }

    public void setCSSAutoRefreshEnabled(boolean enabled) {
        putBoolean(CSS_AUTO_REFRESH_ENABLED, enabled);
    }

    public boolean isCSSAutoRefreshRestart() {
        return getBoolean(CSS_AUTO_REFRESH_RESTART, false);
    }

    public void setCSSAutoRefreshRestart(boolean restart) {
        putBoolean(CSS_AUTO_REFRESH_RESTART, restart);
    }

    // one-shot deep-link flags

    public boolean isShowAdPreviewParametersOnDeepLink() {
        return getBoolean(AD_PREVIEW_PARAMETERS_ON_DEEP_LINK, false);
    }

    public void setShowAdPreviewParametersOnDeepLink(boolean show) {
        putBoolean(AD_PREVIEW_PARAMETERS_ON_DEEP_LINK, show);
    }

    public boolean isShowQAPreviewOnDeepLink() {
        return getBoolean(QA_PREVIEW_ON_DEEP_LINK, false);
    }

    public void setShowQAPreviewOnDeepLink(boolean show) {
        putBoolean(QA_PREVIEW_ON_DEEP_LINK, show);
    }

    public boolean isCSSDiagnosticsOnDeepLink() {
        return getBoolean(CSS_DIAGNOSTICS_ON_DEEP_LINK, false);
    }

    public void setShowCSSDiagnosticsOnDeepLink(boolean show) {
        putBoolean(CSS_DIAGNOSTICS_ON_DEEP_LINK, show);
    }

    public boolean isShowEventLogsOnDeepLink() {
        return getBoolean(EVENT_LOGS_ON_DEEP_LINK, false);
    }

    public void setShowEventLogsOnDeepLink(boolean show) {
        putBoolean(EVENT_LOGS_ON_DEEP_LINK, show);
    }

    // auto-play

    public boolean isAutoPlayVideos() {
        return getBoolean(AUTO_PLAY_VIDEOS, false);
    }

    public void setAutoPlayVideos(boolean autoPlay) {
        putBoolean(AUTO_PLAY_VIDEOS, autoPlay);
    }

    public boolean wasAutoPlayVideosShown() {
        // Reads the key that setAutoPlayDialogShown writes, so the two methods form one pair.
        return getBoolean(AUTO_PLAY_DIALOG_SHOWN, false);
    }

    public void setAutoPlayDialogShown(boolean shown) {
        putBoolean(AUTO_PLAY_DIALOG_SHOWN, shown);
    }

    // weather (units: 0 = Fahrenheit, 1 = Celsius)

    public int getAccuWeatherUnitsMode() {
        // Each weather provider has its own units key, so changing one provider's units leaves the
        // others as they were.
        return getInt(ACCUWEATHER_UNITS_MODE, 0);
    }

    public void setAccuWeatherUnitsMode(int mode) {
        putInt(ACCUWEATHER_UNITS_MODE, mode);
    }

    public int getWsiWeatherUnitsMode() {
        return getInt(WSI_WEATHER_UNITS_MODE, 0);
    }

    public void setWsiWeatherUnitsMode(int mode) {
        putInt(WSI_WEATHER_UNITS_MODE, mode);
    }

    public int getWDTWeatherUnitsMode() {
        return getInt(WDT_WEATHER_UNITS_MODE, 0);
    }

    public void setWDTWeatherUnitsMode(int mode) {
        putInt(WDT_WEATHER_UNITS_MODE, mode);
    }

    /**
     * The WSI forecast city the user chose last, or null.
     */
    public WsiForecastCity getWsiWeatherLastCity() {
        String value = getString(WSI_WEATHER_LAST_CITY, null);
        if (value == null) {
            return null;
        }
        try {
            // optString with a null fallback returns null for a missing field; since
            // JSONObject.put with null removes the key, a city saved with a null state reads back
            // with a null state.
            JSONObject json = new JSONObject(value);
            return new WsiForecastCity(json.optString("cityName", null), json.optString("stateName", null), json.optString("countryCode", null));
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - invalid WSI city", e);
            return null;
        }
    }

    /**
     * Set by the WSI location screen when the user picks a city.
     */
    public void setWsiWeatherLastCity(WsiForecastCity city) {
        // The city's getters run before the try can catch anything but JSONException, so city must
        // not be null.
        try {
            JSONObject json = new JSONObject();
            json.put("cityName", city.getCityName());
            json.put("stateName", city.getStateName());
            json.put("countryCode", city.getCountryCode());
            putString(WSI_WEATHER_LAST_CITY, json.toString());
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - cannot store WSI city", e);
        }
    }

    /**
     * The AccuWeather place the user chose, or null (set by the AccuWeather location screen).
     */
    public AccuWeatherCity getAccuWeatherCity() {
        // Uses a literal key instead of a constant; setAccuWeatherCity must write the same string
        // for the two to match.
        String value = getString("AccuWeatherCity", null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            return new AccuWeatherCity(
                    json.optString("key", null), json.optString("city", null), json.optString("adminArea", null),
                    json.optString("postalCode", null), json.optString("countryCode", null));
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - invalid AccuWeather city", e);
            return null;
        }
    }

    public void setAccuWeatherCity(AccuWeatherCity city) {
        try {
            JSONObject json = new JSONObject();
            json.put("key", city.getKey());
            json.put("city", city.getCity());
            json.put("adminArea", city.getAdminArea());
            json.put("postalCode", city.getPostalCode());
            json.put("countryCode", city.getCountryCode());
            putString("AccuWeatherCity", json.toString());
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - cannot store AccuWeather city", e);
        }
    }

    /**
     * Writes exactly the keys fromJson reads: the location name goes to "cityName" and
     * getLocationCountry() to "stateAbbr", so renaming a key means changing both methods.
     * Coordinates are written only when present, and a null name is left out because put with null
     * removes the key.
     */
    private static JSONObject toJson(WDTLocation location) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cityName", location.getLocationName());
        json.put("displayName", location.getDisplayName());
        json.put("stateAbbr", location.getLocationCountry());
        if (location.getLocationCoordinates() != null) {
            json.put("latitude", location.getLocationCoordinates().latitude);
            json.put("longitude", location.getLocationCoordinates().longitude);
        }
        // getViewType() must not be null; its name() is what fromJson hands to ViewType.valueOf.
        json.put("viewType", location.getViewType().name());
        return json;
    }

    /**
     * Rebuilds a WDTLocation around a new WDTForecastCity from the fields toJson wrote.
     */
    private static WDTLocation fromJson(JSONObject json) {
        WDTForecastCity city = new WDTForecastCity();
        // isNull is true for a missing key, so a name that toJson left out comes back as null
        // instead of the "" that optString would give.
        city.setCityName(json.isNull("cityName") ? null : json.optString("cityName"));
        city.setDisplayName(json.isNull("displayName") ? null : json.optString("displayName"));
        city.setStateAbbr(json.isNull("stateAbbr") ? null : json.optString("stateAbbr"));
        // Both coordinates must be present; a stored latitude without a longitude leaves the city
        // without a LatLng.
        if (json.has("latitude") && json.has("longitude")) {
            city.setLatLng(json.optDouble("latitude"), json.optDouble("longitude"));
        }
        // A missing viewType reads as LOCATION; any stored name must be one of ViewType's
        // constants, as valueOf accepts nothing else.
        return new WDTLocation(city, ViewType.valueOf(json.optString("viewType", ViewType.LOCATION.name())));
    }

    /**
     * Returns null both when nothing is stored and when the text is not a JSON object, logging
     * only the second case.
     */
    private WDTLocation getWDTLocation(String key) {
        String value = getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(value));
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - invalid WDT location", e);
            return null;
        }
    }

    private void setWDTLocation(String key, WDTLocation location) {
        try {
            // A null location removes the key, so getWDTLocation then returns null.
            putString(key, location == null ? null : toJson(location).toString());
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - cannot store WDT location", e);
        }
    }

    /**
     * The saved WDT locations in list order; a new, modifiable list that is empty when none are
     * saved.
     */
    public List<WDTLocation> getWDTAddedLocations() {
        // A JSON error stops the loop: entries parsed before the bad one are kept and returned,
        // and later ones are dropped.
        List<WDTLocation> locations = new ArrayList<>();
        String value = getString(WDT_ADDED_LOCATIONS, null);
        if (value != null) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    locations.add(fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Logger.logWarning("SettingsManager - invalid WDT locations", e);
            }
        }
        return locations;
    }

    /**
     * Replaces the whole stored list in one write; if any entry fails to convert, putString is
     * never reached and the old list stays.
     */
    public void setWDTAddedLocations(List<WDTLocation> locations) {
        try {
            JSONArray array = new JSONArray();
            for (WDTLocation location : locations) {
                array.put(toJson(location));
            }
            putString(WDT_ADDED_LOCATIONS, array.toString());
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - cannot store WDT locations", e);
        }
    }

    public WDTLocation getWDTSelectedLocation() {
        return getWDTLocation(WDT_SELECTED_LOCATION);
    }

    public void setWDTSelectedLocation(WDTLocation location) {
        setWDTLocation(WDT_SELECTED_LOCATION, location);
    }

    /**
     * Kept under its own key, separate from the selected location, so the two can hold different
     * places.
     */
    public WDTLocation getWDTSelectedPseudoLocation() {
        return getWDTLocation(WDT_SELECTED_PSEUDO_LOCATION);
    }

    public void setWDTSelectedPseudoLocation(WDTLocation location) {
        setWDTLocation(WDT_SELECTED_PSEUDO_LOCATION, location);
    }

    public boolean wasWDTDefaultLocationAdded() {
        return getBoolean(WDT_DEFAULT_LOCATION_ADDED, false);
    }

    public void setWDTDefaultLocationAdded(boolean added) {
        putBoolean(WDT_DEFAULT_LOCATION_ADDED, added);
    }

    // push notifications

    public boolean isPushEnabled() {
        // Push, sound and vibration default to true, so a fresh install or reset() reports them on
        // until the user turns them off.
        return getBoolean(PUSH_ENABLED, true);
    }

    public void setPushEnabled(boolean enabled) {
        putBoolean(PUSH_ENABLED, enabled);
    }

    public boolean isPushSoundEnabled() {
        return getBoolean(PUSH_SOUND_ENABLED, true);
    }

    public void setPushSoundEnabled(boolean enabled) {
        putBoolean(PUSH_SOUND_ENABLED, enabled);
    }

    public boolean isPushVibrationEnabled() {
        return getBoolean(PUSH_VIBRATION_ENABLED, true);
    }

    public void setPushVibrationEnabled(boolean enabled) {
        putBoolean(PUSH_VIBRATION_ENABLED, enabled);
    }

    /**
     * True until the first-time push question has been answered.
     */
    public boolean isFirstTimePushNotificaitons() {
        return getBoolean(FIRST_TIME_PUSH_NOTIFICATIONS, true);
    }

    public void setFirstTimePushNotifications(boolean firstTime) {
        putBoolean(FIRST_TIME_PUSH_NOTIFICATIONS, firstTime);
    }

    /**
     * The configured push tags, or null when none are configured.
     */
    public String[] getPushTags() {
        // Stored as JSON array text, e.g. ["news","sports"]; a parse error is logged and treated
        // like having no tags.
        String value = getString(PUSH_TAGS, null);
        if (value == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(value);
            String[] tags = new String[array.length()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = array.getString(i);
            }
            return tags;
        } catch (JSONException e) {
            Logger.logWarning("SettingsManager - invalid push tags", e);
            return null;
        }
    }

    public void setPushNotificationTags(String[] tags) {
        // Arrays.asList wraps the array for JSONArray's collection constructor; null removes the
        // key so getPushTags returns null, while an empty array is stored as [] and reads back as
        // a zero-length array.
        putString(PUSH_TAGS, tags == null ? null : new JSONArray(Arrays.asList(tags)).toString());
    }

    public String getPushTagsName(String tag) {
        // Reads the prefix plus the tag, e.g. "PushTagName.news"; null if
        // setPushNotificationTagsNames never stored a name for it.
        return getString(PUSH_TAG_NAME + tag, null);
    }

    /**
     * names.get(i) is the display name of tags.get(i).
     */
    public void setPushNotificationTagsNames(ArrayList<String> tags, ArrayList<String> names) {
        // All names go through one editor and one apply(), so they are stored together; names must
        // have at least tags.size() entries or get(i) throws, and any extra names are ignored.
        SharedPreferences.Editor editor = getPreferences().edit();
        for (int i = 0; i < tags.size(); i++) {
            editor.putString(PUSH_TAG_NAME + tags.get(i), names.get(i));
        }
        editor.apply();
    }

    public boolean isPushNotificationTagEnabled(String tag) {
        // Defaults to false, so a tag with no stored choice counts as off;
        // isPushNotificationTagEnabledOptionAvailable tells an explicit false apart from no
        // choice.
        return getBoolean(PUSH_TAG_ENABLED + tag, false);
    }

    /**
     * Stores the user's choice for the tag and records the tag as added.
     */
    public void setPushNotificationTag(String tag, boolean enabled) {
        // The set returned by getStringSet must not be modified, so it is copied before adding.
        // Writing the flag and the set in one editor stores the choice and its tag together.
        Set<String> usedTags = new HashSet<>(getPreferences().getStringSet(PUSH_USED_TAGS, new HashSet<String>()));
        usedTags.add(tag);
        getPreferences().edit().putBoolean(PUSH_TAG_ENABLED + tag, enabled).putStringSet(PUSH_USED_TAGS, usedTags).apply();
    }

    /**
     * True when a choice is stored for the tag.
     */
    public boolean isPushNotificationTagEnabledOptionAvailable(String tag) {
        // contains() checks only the key, so a stored false also counts as available.
        return getPreferences().contains(PUSH_TAG_ENABLED + tag);
    }

    public boolean isPushTagAdded(String tag) {
        // The stored set is only read here, so no copy is needed; the empty default covers a set
        // never written.
        return getPreferences().getStringSet(PUSH_USED_TAGS, new HashSet<String>()).contains(tag);
    }

    /**
     * Forgets the added tags, and their choices, that are not among the given configured tags.
     */
    public void removeUnusedUsedPushTags(String[] configuredTags) {
        // configuredTags must not be null, because Arrays.asList would throw.
        List<String> configured = Arrays.asList(configuredTags);
        Set<String> usedTags = new HashSet<>(getPreferences().getStringSet(PUSH_USED_TAGS, new HashSet<String>()));
        SharedPreferences.Editor editor = getPreferences().edit();
        // Loops over a copy so tags can be removed from usedTags without a
        // ConcurrentModificationException. Example: used {a, b} and configured [b, c] remove a and
        // its "PushTagEnabled.a" choice and store {b}; c is not added.
        for (String tag : new ArrayList<>(usedTags)) {
            if (!configured.contains(tag)) {
                usedTags.remove(tag);
                editor.remove(PUSH_TAG_ENABLED + tag);
            }
        }
        // The pruned set and the removed choices are written together in one apply().
        editor.putStringSet(PUSH_USED_TAGS, usedTags).apply();
    }

    // rate app

    /**
     * 0 while no install date is stored.
     */
    public long getRateAppInstallDate() {
        return getLong(RATE_APP_INSTALL_DATE, 0);
    }

    public void setRateAppInstallDate(long date) {
        putLong(RATE_APP_INSTALL_DATE, date);
    }

    public long getRateAppRemindLaterDate() {
        // 0 when no remind-later date is stored.
        return getLong(RATE_APP_REMIND_LATER_DATE, 0);
    }

    public void setRateAppRemindLaterDate(long date) {
        putLong(RATE_APP_REMIND_LATER_DATE, date);
    }

    public int getRateAppSessions() {
        return getInt(RATE_APP_SESSIONS, 0);
    }

    public void incrementRateAppSessions() {
        // Reads, adds one and writes; because apply() updates memory at once, two calls in a row
        // take a stored 0 to 2.
        putInt(RATE_APP_SESSIONS, getRateAppSessions() + 1);
    }

    public void resetRateAppShownSessions() {
        // Sets the count back to 0, the same value a fresh install reads.
        putInt(RATE_APP_SESSIONS, 0);
    }

    public boolean wasRateAppShown() {
        return getBoolean(RATE_APP_SHOWN, false);
    }

    public void setRateAppShown(boolean shown) {
        putBoolean(RATE_APP_SHOWN, shown);
    }

    public boolean wasRateAppShownThisSession() {
        // Stored like the other flags, so it stays true across restarts until something sets it to
        // false.
        return getBoolean(RATE_APP_SHOWN_THIS_SESSION, false);
    }

    public void setRateAppShownThisSession(boolean shown) {
        putBoolean(RATE_APP_SHOWN_THIS_SESSION, shown);
    }
}
