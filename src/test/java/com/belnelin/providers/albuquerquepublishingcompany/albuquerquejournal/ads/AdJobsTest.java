/*
 * Drives the whole app under Robolectric and checks ad behaviour through the requests the ad SDK
 * writes under the VerveAdSDK log tag, because no ad is ever filled. It covers banners on lists,
 * articles and static links, the middle ad inside an article, the splash ad on return to the
 * foreground, the MoPub interstitial adapter, and the location requests the SDK schedules with
 * alarms. The feed is rewritten once before all tests, and the log is cleared before each one, so
 * requests() and logs() see only what the current test produced.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.find;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.openStory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsWebView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.adpreview.AdPreviewParametersActivity;
import com.garrotor.advert.VerveAdSDK;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.VerveInterstitial;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Ads through the ad SDK stand-in (never an ad): banners, the middle ad, splash, MoPub, and the device location. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * Targeting prefix expected for Top stories. Category 12 comes from the adCategoryId that
     * adFeed adds to the inline ad unit; the content URL is appended per screen and is the literal
     * null on a list.
     */
    private static final String TOP = "category=12, keywords=Top stories, contentUrl=";

    /** The feed with an ad category on Top stories, a static link with the ad display suffix, and splash ads on. */
    @BeforeClass
    public static void adFeed() throws IOException {
        // Each replace must match the stub feed's exact text. If that text changed, the
        // replacement would silently do nothing, and the tests would fail for lack of the
        // category, the splash setting or the Ad test entry.
        AppDriver.useFeed(json -> json
                .replace("\"inlineAdunit\": true,", "\"inlineAdunit\": true, \"adCategoryId\": 12,")
                .replace("\"preferences\": {", "\"preferences\": {\"splash_ad_active\": \"true\",")
                .replace("\"xmlUrl\": \"about.html\"}", "\"xmlUrl\": \"about.html\"}, {\"name\": \"Ad test\", \"type\": \"staticLink\", \"xmlUrl\": \"about.html#showad\"}"));
    }

    @AfterClass
    public static void plainFeed() {
        // Clears the feed property so classes that run later load the default feed.
        System.clearProperty("capi.feed");
    }

    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    @Test
    public void listsAndArticlesAskForABannerWithTheirBlocksAndItemsTargetingAndAnEmptyOneLeavesNoGap() {
        NavigationActivity main = AppDriver.startToMainScreen();
        // The list makes exactly one banner request; with no fill, the bottom ad view is gone and
        // leaves no empty gap.
        assertEquals(Arrays.asList(TOP + "null"), requests());
        assertEquals(View.GONE, main.findViewById(R.id.adview_bottom).getVisibility());

        ShadowLog.clear();
        DetailsActivity details = openStory(main, "River levels rise after spring runoff");
        // Half a second of main-looper time lets the article log its banner request; contains is
        // used, so other requests logged in that time do not fail the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(requests().contains(TOP + "https://example.com/news/river-levels.html"));
        assertEquals(View.GONE, details.findViewById(R.id.adview_bottom).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsHaveABannerWhenTheAppAllowsIt() {
        AppDriver.startToMainScreen();
        // Only the count is checked: in landscape the main list still makes its single banner
        // request.
        assertEquals(1, requests().size());
    }

    @Test
    public void staticLinksOnlyWithTheDisplaySuffixAndTheUserNewsScreenNeverHaveABanner() {
        NavigationActivity main = AppDriver.startToMainScreen();
        AppDriver.tapMenuEntry(main, "More \u203a");
        AppDriver.idleUntil(() -> AppDriver.menuEntries(main).contains("Ad test"));
        // Only the Ad test link, whose URL ends in the display suffix added by adFeed, should ask
        // for a banner. The assertion message names the entry that failed.
        for (String entry : new String[] {"About this app", "Send us your news", "Ad test"}) {
            ShadowLog.clear();
            AppDriver.tapMenuEntry(main, entry);
            AppDriver.idleUntil(() -> entry.equals(AppDriver.sectionTitle(main)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(entry, entry.equals("Ad test") ? 1 : 0, requests().size());
            assertEquals(View.GONE, main.findViewById(R.id.adview_bottom).getVisibility());
        }
    }

    @Test
    public void theMiddleAdGoesAtTheConfiguredShareOfTheBodyAndIsAskedForOnceThePagePlacesIt() {
        DetailsActivity details = openStory(AppDriver.startToMainScreen(), "City council approves downtown transit plan");
        DetailsWebView webView = find(details.findViewById(R.id.details_gallery_pager).findViewWithTag("page0"), DetailsWebView.class).get(0);
        // The article HTML must carry the placeholder div right after the paragraph that ends with
        // downtown., where the configured share of this story's body falls.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("downtown.</p><div id=\"vrv-inline-ad\""));

        // the page's script reports where the placeholder is: the native middle ad is asked for, and with no fill stays hidden
        ShadowLog.clear();
        webView.getMiddleAdHandler().setWebObjectPosition(400, 250);
        // Idling after the reported position lets the native ad request and its no-fill answer run
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(TOP + "https://example.com/news/transit-plan.html"), requests());
        assertEquals(View.INVISIBLE, ((View) webView.getMiddleMraidAd().getParent()).getVisibility());
    }

    @Test
    public void backInTheForegroundASplashAdIsAskedForOnceTheIntervalHasPassedAndWithNoneTheAppGoesOn() {
        NavigationActivity main = AppDriver.startToMainScreen();
        VerveApplication app = VerveApplication.getInstance();
        // First pass: last shown now, so the interval has not passed and no request is expected.
        // Second pass: last shown at 0, so it has passed and exactly one request is logged.
        for (long last : new long[] {System.currentTimeMillis(), 0}) {
            ShadowLog.clear();
            SettingsManager.getInstance().setSplashAdLast(last);
            // Reporting no foreground activity and then the main screen makes the app go to the
            // background and come back.
            app.onAppBackgroundStateChanged(null);
            app.onAppBackgroundStateChanged(main);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(last == 0 ? 1 : 0, logs("SplashAd - request").size());
        }
        // After both passes the main screen is still running and nothing was started over it, so a
        // missing splash ad does not hold up the app.
        assertTrue(!main.isFinishing() && shadowOf(main).getNextStartedActivity() == null);
    }

    @Test
    public void aMoPubInterstitialLoadsThroughTheSdkAndReportsTheNoFill() throws Exception {
        AppDriver.startToMainScreen();
        List<String> told = new ArrayList<>();
        // A dynamic proxy records every listener callback as its method name plus the name of its
        // first argument, here an enum error code, so the order of callbacks can be compared as
        // text.
        CustomEventInterstitial.CustomEventInterstitialListener listener = (CustomEventInterstitial.CustomEventInterstitialListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitial.CustomEventInterstitialListener.class},
                (proxy, method, args) -> told.add(method.getName() + " " + (args == null ? "" : ((Enum<?>) args[0]).name())));

        // Server extras without KeyWord make the adapter fail at once with a configuration error.
        // With KeyWord partner, it requests an interstitial, which the SDK answers with no fill
        // once the looper idles.
        new MoPub().load(listener, Collections.singletonMap("other", "x"));
        new MoPub().load(listener, Collections.singletonMap("KeyWord", "partner"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onInterstitialFailed ADAPTER_CONFIGURATION_ERROR", "onInterstitialFailed NETWORK_NO_FILL"), told);
        // Exactly one interstitial request reached the SDK, for a phone with the keyword partner.
        assertEquals(1, logs("InterstitialAd - request PHONE, keyword partner").size());

        // with the ad SDK off for this app, MoPub is told at once and can go on to its next network
        Field appContext = VerveAdSDK.class.getDeclaredField("appContext");
        // appContext is a declared static field, so it is opened by reflection and set to null on
        // the class itself.
        appContext.setAccessible(true);
        appContext.set(null, null);
        told.clear();
        new MoPub().load(listener, Collections.singletonMap("KeyWord", "partner"));
        // No looper idling here: the failure must be reported synchronously, within load.
        assertEquals(Arrays.asList("onInterstitialFailed ADAPTER_CONFIGURATION_ERROR"), told);
    }

    @Test
    public void theBestFixOfEachWindowIsStoredForTheAppAndRequestsSpaceOutWhileTheDeviceStaysStill() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the ad SDK's request at start found no provider; then a request on each alarm: still, still, still, moved 2 km
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        List<Long> delays = new ArrayList<>();
        // The first value is never used, because no request is answered before the first delay is
        // read. Each later value answers one alarm's request with three fixes: one with 500 m
        // accuracy, one with 40 m, and one a degree further north with no accuracy set.
        for (double latitude : new double[] {Double.NaN, 35.08, 35.08, 35.08, 35.10}) {
            if (!delays.isEmpty()) {
                answerTheNextRequest(locations, alarms, fix(latitude, 500), fix(latitude, 40), fix(latitude + 1, 0));
            }
            // Milliseconds of elapsed realtime from now until the next scheduled location alarm.
            delays.add(alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        }
        // Traced: 300000 before any fix, 360000 after each of the first two answers at 35.08,
        // 420000 after the third, and 300000 again once the fixes move to 35.10.
        assertEquals(Arrays.asList(300000L, 360000L, 360000L, 420000L, 300000L), delays);

        Location stored = VerveApplication.getInstance().getCAPI().getAdApi().getLocation();
        // The SDK kept the 40 m fix of the last window; neither the 500 m fix nor the fix at 36.10
        // with no accuracy won.
        assertEquals(Arrays.asList(35.10, 40f), Arrays.asList(stored.getLatitude(), stored.getAccuracy()));
        assertEquals(35.10, VerveApplication.getInstance().getLastLocation().getLatitude(), 1e-9);
        AppDriver.startToMainScreen();
        Activity preview = AppDriver.start(new Intent(context, AdPreviewParametersActivity.class));
        // The ad preview screen shows the same stored fix, with the latitude printed as 35.1.
        assertTrue(AppDriver.texts(preview.getWindow().getDecorView()).contains("Device location (ad SDK): 35.1, -106.65"));
    }

    @Test
    public void aDwellPointLeftByTheLastRunIsDroppedOnceTheDeviceIsAwayFromItSoTheRequestsSpaceOutAtTheNewSpot() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the last run of the app stood still 2 km south and stored the spot
        context.getSharedPreferences("verveapiloc", Context.MODE_PRIVATE).edit()
                .putString("LocationProxy_Dwell_locLat", "35.08").putString("LocationProxy_Dwell_locLong", "-106.65").apply();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            answerTheNextRequest(locations, alarms, fix(35.10, 40));
            delays.add(alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        }
        // The first answer at 35.10 is away from the seeded spot and gives 300000, as the move to
        // 35.10 did in the test above. The second, at the same place, gives 360000.
        assertEquals(Arrays.asList(300000L, 360000L), delays);
    }

    // ---- helpers

    /** MoPub's side: it loads the custom event its server configuration names. */
    static class MoPub extends VerveInterstitial {
        /**
         * Exposes the inherited loadInterstitial to the tests, with an empty map of local extras.
         */
        void load(CustomEventInterstitialListener listener, Map<String, String> serverExtras) {
            loadInterstitial(RuntimeEnvironment.getApplication(), listener, new HashMap<>(), new HashMap<>(serverExtras));
        }
    }

    /** The next alarm's location request, answered with these fixes; the work they start is given its time. */
    static void answerTheNextRequest(LocationManager locations, ShadowAlarmManager alarms, Location... fixes) {
        // Fires the earliest scheduled alarm, then waits until the SDK has registered a location
        // listener, so no fix is simulated before anyone listens.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(AppDriver.idleUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty()));
        for (Location fix : fixes) {
            shadowOf(locations).simulateLocation(fix);
        }
        // A condition that never holds makes idleUntil run until it gives up, which gives the
        // background work time to finish; the result is ignored.
        AppDriver.idleUntil(() -> false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    static Location fix(double latitude, float accuracy) {
        // Every fix is a network fix at longitude -106.65.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-106.65);
        // An accuracy of 0 leaves the accuracy unset, so hasAccuracy is false for that fix.
        if (accuracy > 0) {
            location.setAccuracy(accuracy);
        }
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are taken at creation, so the
        // fix's age is measured from this moment on either clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The targeting of the banner requests the ad SDK got, as it logs them. */
    static List<String> requests() {
        List<String> targeting = logs("AdView - request");
        // Keeps only the text between AdRequest{ and , location=; a message that does not have
        // that shape stays as it was logged.
        targeting.replaceAll(request -> request.replaceAll(".*AdRequest\\{(.*), location=.*", "$1"));
        return targeting;
    }

    static List<String> logs(String start) {
        List<String> found = new ArrayList<>();
        // Returns, in log order, the messages under the VerveAdSDK tag that start with the given
        // text.
        ShadowLog.getLogsForTag("VerveAdSDK").stream().filter(item -> item.msg.startsWith(start)).forEach(item -> found.add(item.msg));
        return found;
    }
}
