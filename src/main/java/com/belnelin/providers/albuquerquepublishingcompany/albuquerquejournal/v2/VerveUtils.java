package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerParams;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.UserPreferences;
import com.garrotor.capi.VerveError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: dialogs, screen metrics, device state, assets, content helpers and the app's
 * settings. The settings (getSearchOption, isChartbeatActive, getRateAppDays ...) are read from the
 * server's UserPreferences under the key named at each getter, then from the string resource of the
 * same name, then the default given there.
 */
public class VerveUtils {

    /**
     * Search modes: ENABLED runs the search, DISABLED skips it, OPTIONAL offers it to the user.
     */
    public static enum SearchOption {
        ENABLED, DISABLED, OPTIONAL
    }

    /**
     * The screen size class of the device.
     */
    public static enum ScreenSize {
        SMALL("small"),
        NORMAL("normal"),
        LARGE("large"),
        XLARGE("xlarge");

        private String name;

        ScreenSize(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static ProgressDialog progressDialog;
    private static Activity lockedActivity;
    private static int lockedActivityOrientation;

    private static final Pattern INLINE_FRAGMENT_POSITION = Pattern.compile("data-position\\s*=\\s*['\"](\\d+)['\"]");
    private static final int DEFAULT_INLINE_FRAGMENT_POSITION = 50;
    private static final Pattern TIME_OF_DAY = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?");

    //===============================================================
    //=== Settings
    //===============================================================

    /**
     * The setting: the server's user preference of that key, else the string resource of that
     * name, else def.
     */
    private static String getSetting(String key, String def) {
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        UserPreferences userPreferences = capi != null ? capi.getUserPreferences() : null;
        if (userPreferences != null) {
            String value = userPreferences.getValue(key, null);
            if (value != null) {
                return value.trim();
            }
        }
        return VerveAppConfig.getString(key, def);
    }

    private static boolean getBooleanSetting(String key, boolean def) {
        String value = getSetting(key, null);
        return TextUtils.isEmpty(value) ? def : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static int getIntSetting(String key, int def) {
        String value = getSetting(key, null);
        try {
            return TextUtils.isEmpty(value) ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static SearchOption getSearchOptionSetting(String key, SearchOption def) {
        String value = getSetting(key, null);
        try {
            return TextUtils.isEmpty(value) ? def : SearchOption.valueOf(value.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * Local search: "search_option" (ENABLED, DISABLED or OPTIONAL), ENABLED by default.
     */
    public static SearchOption getSearchOption() {
        return getSearchOptionSetting("search_option", SearchOption.ENABLED);
    }

    /**
     * Search on the server: "online_search_option", OPTIONAL by default.
     */
    public static SearchOption getOnlineSearchOption() {
        return getSearchOptionSetting("online_search_option", SearchOption.OPTIONAL);
    }

    /** "bluekai_enabled", false by default. */
    public static boolean isBluekaiEnabledCPROV() {
        return getBooleanSetting("bluekai_enabled", false);
    }

    /** "video_gallery_as_editorial", false by default. */
    public static boolean isVideoGalleryAsEditorialEnabledCPROV() {
        return getBooleanSetting("video_gallery_as_editorial", false);
    }

    /** "chartbeat_active", false by default. */
    public static boolean isChartbeatActive() {
        return getBooleanSetting("chartbeat_active", false);
    }

    /** "chartbeat_account_id". */
    public static String getChartbeatAccountID() {
        return getSetting("chartbeat_account_id", "");
    }

    /** "chartbeat_domain". */
    public static String getChartbeatDomain() {
        return getSetting("chartbeat_domain", "");
    }

    /** "chartbeat_sub_domain". */
    public static String getChartbeatSubDomain() {
        return getSetting("chartbeat_sub_domain", "");
    }

    /** "chartbeat_prefix", put before a tracked title; never null. */
    public static String getPrefix() {
        return getSetting("chartbeat_prefix", "");
    }

    /** "chartbeat_suffix", put after a tracked title; never null. */
    public static String getSuffix() {
        return getSetting("chartbeat_suffix", "");
    }

    /** "chartbeat_max_title_length"; -1 (no limit) by default. */
    public static int getMaxTitleLength() {
        return getIntSetting("chartbeat_max_title_length", -1);
    }

    /** "chartbeat_producer". */
    public static String getProducer() {
        return getSetting("chartbeat_producer", "");
    }

    /** "chartbeat_section". */
    public static String getSection() {
        return getSetting("chartbeat_section", "");
    }

    /** "rate_app_days": days after installing, or after "later", before the rate dialog; 7. */
    public static int getRateAppDays() {
        return getIntSetting("rate_app_days", 7);
    }

    /** "rate_app_sessions": sessions before the rate dialog; 5. */
    public static int getRateAppSessions() {
        return getIntSetting("rate_app_sessions", 5);
    }

    /** "rate_app_message_text"; null gives the dialog's own text. */
    public static String getRateAppMessage() {
        return getSetting("rate_app_message_text", null);
    }

    /** "rate_app_yes_text"; null gives the dialog's own text. */
    public static String getRateAppYesText() {
        return getSetting("rate_app_yes_text", null);
    }

    /** "rate_app_no_text"; null gives the dialog's own text. */
    public static String getRateAppNoText() {
        return getSetting("rate_app_no_text", null);
    }

    /** "rate_app_later_text"; null gives the dialog's own text. */
    public static String getRateAppLaterText() {
        return getSetting("rate_app_later_text", null);
    }

    /**
     * The bool resource "facebook_logging_active", false by default (read at start-up, before
     * the user preferences exist).
     */
    public static boolean isFacebookLoggingActive(Context context) {
        return VerveAppConfig.getBoolean("facebook_logging_active", false);
    }

    /** "sharing_&lt;channel&gt;" (twitter, facebook, email, sms), true by default. */
    public static boolean isSharingEnabled(String channel) {
        return getBooleanSetting("sharing_" + channel, true);
    }

    /** "show_highlight_between_stories", false by default. */
    public static boolean isShowHighlightBetweenStories() {
        return getBooleanSetting("show_highlight_between_stories", false);
    }

    /** "circular_view_pager", false by default. */
    public static boolean isCircularViewPager() {
        return getBooleanSetting("circular_view_pager", false);
    }

    /** "forced_auto_play_videos", false by default. */
    public static boolean isForcedAutoPlayVideosEnabled() {
        return getBooleanSetting("forced_auto_play_videos", false);
    }

    /** "header_location" (ABOVE or BELOW the story image), BELOW by default. */
    public static DetailsActivity.HeaderLocation getHeaderLocation() {
        String value = getSetting("header_location", null);
        return "ABOVE".equalsIgnoreCase(value) ? DetailsActivity.HeaderLocation.ABOVE : DetailsActivity.HeaderLocation.BELOW;
    }

    /** Width of a list thumbnail in pixels (100dp). */
    public static int getThumbDefWidth() {
        return pixFromDip(100, VerveApplication.getInstance());
    }

    /** Height of a list thumbnail in pixels (75dp). */
    public static int getThumbDefHeight() {
        return pixFromDip(75, VerveApplication.getInstance());
    }

    /**
     * The app's page on the store.
     */
    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * The WDT weather service: the setting "wdt.endpoint" of the app's configuration, or null.
     */
    public static String getWDTEndpoint(Context context) {
        com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration configuration = VerveApplication.getInstance().getConfiguration();
        return configuration != null ? configuration.getString("wdt.endpoint", null) : null;
    }

    public static boolean isWDTEndpoint(Context context) {
        return !TextUtils.isEmpty(getWDTEndpoint(context));
    }

    //===============================================================
    //=== Dialogs
    //===============================================================

    /**
     * An alert with an OK button. Nothing is shown for a finishing activity.
     */
    public static void showDialogOK(String title, String message, Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows the one progress dialog, replacing one already shown.
     */
    public static void showProgressDialog(String title, String message, Context context) {
        closeProgressDialog();
        progressDialog = ProgressDialog.show(context, title, message, true, false);
    }

    /**
     * As showProgressDialog, and the activity keeps its current orientation until
     * closeProgressDialog().
     */
    public static void showProgressDialogAndLockOrientation(String title, String message, Activity activity) {
        showProgressDialog(title, message, activity);
        lockedActivity = activity;
        lockedActivityOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Closes the progress dialog, if shown, and gives back a locked orientation.
     */
    public static void closeProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of a destroyed activity is already gone
                Logger.logDebug("closeProgressDialog: " + e.getMessage());
            }
            progressDialog = null;
        }
        if (lockedActivity != null) {
            lockedActivity.setRequestedOrientation(lockedActivityOrientation);
            lockedActivity = null;
        }
    }

    /**
     * Offers to open a video that could not be played in another app.
     */
    public static void showDialogVideoFailedOptions(final String url, final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.video_error)
                .setMessage(url)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            showDialogOK(activity.getString(R.string.error_title), activity.getString(R.string.error_there_are_no_apps_configured_to_open_web_page), activity);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Plays the video in the device's video player.
     *
     * @throws ActivityNotFoundException when no app plays it
     */
    public static void playVideo(VideoPlayerParams params, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = params.getMimeType();
        intent.setDataAndType(Uri.parse(params.getVideoUrl()), TextUtils.isEmpty(mimeType) ? "video/*" : mimeType);
        activity.startActivity(intent);
    }

    /**
     * The text shown to the user for a content error.
     */
    public static String getErrorString(VerveError error, Context context) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        return context.getString(R.string.error_title);
    }

    /**
     * Writes an e-mail to the support address, the setting "support_email".
     */
    public static void supportEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSetting("support_email", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + VerveAppConfig.getAppRegVersion());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showDialogOK(context.getString(R.string.error_title), context.getString(R.string.error_there_are_no_apps_configured_to_send_emails), context);
        }
    }

    //===============================================================
    //=== Drawables
    //===============================================================

    private static Drawable getDrawable(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }

    /**
     * The menu icon of the block: the drawable named "nav_light_" and the block's icon style in
     * lower case without its extension ("Search.png" gives nav_light_search), or null.
     */
    public static Drawable getNavLightIcon(DisplayBlock block, Context context) {
        String iconStyle = block.getIconStyle();
        if (TextUtils.isEmpty(iconStyle)) {
            return null;
        }
        int dot = iconStyle.lastIndexOf('.');
        String name = (dot > 0 ? iconStyle.substring(0, dot) : iconStyle).toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        return getDrawable("nav_light_" + name, context);
    }

    /**
     * The button image of a story action: btn_save, btn_unsave, btn_comment or btn_share, light on
     * a dark article background and dark on a light one (the same drawables the story web page
     * uses); 0 when there is none.
     */
    public static int getActionDrawable(DetailsActivity.ActionType actionType, Context context) {
        boolean isDarkColor = isColorDark(context.getResources().getColor(R.color.appv2_article_background));
        String name;
        switch (actionType) {
            case SAVE:
                name = isDarkColor ? "btn_save_light" : "btn_save_dark";
                break;
            case UNSAVE:
                name = isDarkColor ? "btn_unsave_light" : "btn_unsave_dark";
                break;
            case COMMENT:
                name = isDarkColor ? "btn_comment_light" : "btn_comment_dark";
                break;
            default:
                name = isDarkColor ? "btn_share_light" : "btn_share_dark";
                break;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The drawable "accuweather_icon_&lt;icon&gt;", or null. */
    public static Drawable getAccuWeatherSmallIcon(int icon, Context context) {
        return getDrawable("accuweather_icon_" + icon, context);
    }

    /** The drawable "wsi_icon_&lt;iconCode&gt;", or null. */
    public static Drawable getWsiWeatherIcon(int iconCode, Context context) {
        return getDrawable("wsi_icon_" + iconCode, context);
    }

    /** The drawable "wdt_icon_&lt;iconCode&gt;", or null. */
    public static Drawable getDefaultWdtWeatherIcon(int iconCode, Context context) {
        return getDrawable("wdt_icon_" + iconCode, context);
    }

    /**
     * The background image of the WDT screens: the drawable "wdt_bg_night" between sunset and
     * sunrise at the place (times as "18:45" or "6:45 pm", local to the place, which is utcOffset
     * hours from UTC), else "wdt_bg_day"; 0 when there is none.
     */
    public static int getWDTWeatherBG(int iconCode, String sunrise, String sunset, double utcOffset) {
        Context context = VerveApplication.getInstance();
        String name = "wdt_bg_day";
        int sunriseMinutes = getMinuteOfDay(sunrise);
        int sunsetMinutes = getMinuteOfDay(sunset);
        if (sunriseMinutes >= 0 && sunsetMinutes >= 0) {
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int minutes = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + (int) Math.round(utcOffset * 60) + 24 * 60) % (24 * 60);
            if (minutes < sunriseMinutes || minutes >= sunsetMinutes) {
                name = "wdt_bg_night";
            }
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static int getMinuteOfDay(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        Matcher matcher = TIME_OF_DAY.matcher(time);
        if (!matcher.find()) {
            return -1;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        String amPm = matcher.group(3);
        if (amPm != null) {
            hour = hour % 12 + ("pm".equalsIgnoreCase(amPm) ? 12 : 0);
        }
        return hour * 60 + minute;
    }

    /**
     * Loads the image at url into the list cell's image view.
     */
    public static void downloadListingImage(ContentItem item, CssImageView imageView, String url) {
        ImageLoader.getInstance(imageView.getContext()).setImage(imageView, url);
    }

    /**
     * Lets the web view load http content into https pages and keep third-party cookies, as web
     * views did before Lollipop.
     */
    public static void handleLollipopWebViewChanges(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    //===============================================================
    //=== Metrics
    //===============================================================

    public static int pixFromDip(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPix(int sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeightWithoutStatusBar(Activity activity) {
        return getScreenHeight(activity) - getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static ScreenSize getScreenSize(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ScreenSize.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ScreenSize.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ScreenSize.XLARGE;
            default:
                return ScreenSize.NORMAL;
        }
    }

    /**
     * A tablet is a device whose smallest screen width is at least 600dp.
     */
    public static boolean isTablet() {
        return VerveApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the colour's perceived brightness is below half.
     */
    public static boolean isColorDark(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    //===============================================================
    //=== Device
    //===============================================================

    public static boolean checkForNetworkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the device is connected through Wi-Fi.
     */
    public static boolean isWifiForAutoPlayVideo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * True when the language and the country are known ISO codes.
     */
    public static boolean isValidLocale(Locale locale) {
        return Arrays.asList(Locale.getISOLanguages()).contains(locale.getLanguage())
                && Arrays.asList(Locale.getISOCountries()).contains(locale.getCountry());
    }

    /**
     * The rest of the stream as UTF-8 text; the caller closes the stream.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * The text of the asset file, or null when it cannot be read.
     */
    public static String readAsset(String name) {
        try {
            InputStream in = VerveApplication.getInstance().getAssets().open(name);
            try {
                return readText(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.logWarning("readAsset " + name + ": " + e.getMessage());
            return null;
        }
    }

    //===============================================================
    //=== Content
    //===============================================================

    /**
     * The image url for a thumbnail of the given size: the media url itself, whatever the size and
     * crop asked for (never null).
     */
    public static String getThumbUrl(MediaItem mediaItem, int width, int height, boolean crop) {
        return mediaItem.getUrl() != null ? mediaItem.getUrl() : "";
    }

    /**
     * The item's first image, or null.
     */
    public static MediaItem getMediaItemWithThumbUrl(ContentItem item) {
        for (MediaItem mediaItem : item.getMediaItems()) {
            if (mediaItem.getMediaType() != null && mediaItem.getMediaType().startsWith("image")) {
                return mediaItem;
            }
        }
        return null;
    }

    /**
     * True when the item is shown in a video block (video, savedVideos).
     */
    public static boolean isItemFromVideoBlock(ContentItem item, DisplayBlock displayBlock) {
        return displayBlock != null && displayBlock.getType() != null
                && displayBlock.getType().toLowerCase(Locale.US).contains("video");
    }

    /**
     * The date and time in the device's format; "" for no date.
     */
    public static String formatNewsPubDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * Where the inline fragment goes into a story, in percent of the body: its attribute
     * data-position="NN", 50 without one.
     */
    public static int getArticleInlineFragmentPosition(String html) {
        Matcher matcher = INLINE_FRAGMENT_POSITION.matcher(html);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : DEFAULT_INLINE_FRAGMENT_POSITION;
    }

    /**
     * True when the inline fragment holds the native middle ad: it carries data-native-ad="true".
     */
    public static boolean isNativeMiddleAd(String html) {
        return html.replace(" ", "").contains("data-native-ad=\"true\"");
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * The url without the suffix, compared without case.
     */
    public static String removeStaticLinkSuffix(String url, String suffix) {
        if (url.toLowerCase(Locale.US).endsWith(suffix.toLowerCase(Locale.US))) {
            return url.substring(0, url.length() - suffix.length());
        }
        return url;
    }
}
