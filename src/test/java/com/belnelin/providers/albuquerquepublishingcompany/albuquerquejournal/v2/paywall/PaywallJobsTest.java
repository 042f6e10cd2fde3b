/*
 * Tests the paywall as a reader meets it: each test writes a feed naming one paywall vendor, with
 * every vendor URL pointing at a local PaywallStubServer. It then opens stories from the main
 * screen and checks whether the TownNews login dialog appears. Enclosed runs two nested classes,
 * EachHandler with one row per handler and Jobs with single cases, and both extend WithTheStandIn.
 * WithTheStandIn sets capi.feed to a temp file per class and starts a new server per test. The
 * helpers share the static server, feed and main; startServer resets main so each test starts the
 * app afresh, and useFeed must run after startServer since it needs the server's URL.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.tecnavia.TecnaviaPaywallHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import paywallstub.PaywallStubServer;
import si.garratia.paywall.townnews.R.id;

/**
 * Paywalls as a reader meets them: the check of an article opened from the main screen (DetailsActivity), the
 * login dialog, the subscriptions row of the settings. Every vendor's service is the stand-in, named in the feed.
 */
@RunWith(Enclosed.class)
public class PaywallJobsTest {

    /**
     * USER is typed at every login and shows in the settings row after a paid one.
     */
    static final String USER = "reader@example.com";
    static final String PASSWORD = "reader-pass";
    /**
     * Titles from stubs/data/feed.json; PREMIUM carries the Premium badge there, and the free ones
     * do not.
     */
    static final String PREMIUM = "State budget sets aside money for new schools";
    static final String FREE_1 = "City council approves downtown transit plan";
    static final String FREE_2 = "River levels rise after spring runoff";

    /** The stand-in; only this test makes it answer paid. */
    static class TestServer extends PaywallStubServer {
        /**
         * volatile so a value set on the test thread is seen by the thread serving requests.
         */
        volatile boolean paid;

        @Override
        protected boolean isSubscribed(String user) {
            // Every user counts as subscribed exactly when paid is set.
            return paid;
        }
    }

    static TestServer server;
    static File feed;
    static NavigationActivity main;

    static void pointTheFeedAtATempFile() throws Exception {
        // createTempFile gives an empty file that useFeed fills before the app starts;
        // deleteOnExit removes it when the JVM ends.
        feed = File.createTempFile("paywall-feed", ".json");
        feed.deleteOnExit();
        System.setProperty("capi.feed", feed.getPath());
    }

    static void startServer() throws Exception {
        server = new TestServer();
        server.start();
        // Cleared so openStory starts a new main screen instead of reusing the previous test's.
        main = null;
    }

    /** Writes the feed with this paywall value and every vendor's settings, URL/ standing for the stand-in. */
    static void useFeed(String paywall, String... moreSettings) throws Exception {
        // The base is always the checked-in stubs feed, so each call replaces the settings of an
        // earlier one rather than adding to them.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/feed.json").toPath()), StandardCharsets.UTF_8));
        JSONObject prefs = json.getJSONObject("preferences");
        // URL/ becomes server.getUrl(""), so api=URL/town-news turns into the server's base URL
        // followed by town-news.
        prefs.put("paywall", paywall.replace("URL/", server.getUrl("")));
        // Key and value pairs; every vendor's settings are written whichever paywall is named.
        String[] settings = {"syncronex_authorize_url", "URL/syncronex/authorize", "syncronex_sign_in_url", "URL/syncronex/login",
                "syncronex_password_url", "URL/syncronex/password", "tecnavia_app_id", "app-1", "tecnavia_service_url", "URL/tecnavia",
                "gristmill_paywall_app_id", "app-2", "gristmill_paywall_host", "URL/gristmill", "pressplus_zoneuuid", "zone-3",
                "pressplus_service_url", "URL/pressplus", "stl_paywall_syncronex_url", "URL/stl/authorize",
                "stl_paywall_syncronex_company", "co", "stl_paywall_syncronex_property", "prop", "stl_paywall_blox_url", "URL/stl/login",
                "stl_paywall_blox_key", "k", "stl_paywall_blox_secret", "s", "wehco_authentication_url", "URL/wehco",
                "wehco_registration_url", "URL/wehco/register", "wehco_pub_group", "group", "wehco_free_page_views", "0",
                "dispatch_pw_base_url", "URL/dispatch", "dispatch_pw_register_url", "URL/dispatch/register",
                "dispatch_pw_forgot_password_url", "URL/dispatch/password", "dispatch_pw_contact_support_url", "URL/dispatch/support",
                "dispatch_pw_privacy_policy_url", "URL/dispatch/privacy", "dispatch_pw_subscribe_url", "URL/dispatch/subscribe",
                "dispatch_pw_product_name", "news"};
        // moreSettings, also key and value pairs, is applied after the defaults, so a repeated key
        // wins: wehco_free_page_views goes from 0 to 1.
        for (String[] list : new String[][]{settings, moreSettings}) {
            for (int i = 0; i < list.length; i += 2) {
                prefs.put(list[i], list[i + 1].replace("URL/", server.getUrl("")));
            }
        }
        // Written before the app starts, since the tests start or reopen the main screen after
        // this.
        Files.write(feed.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Taps the story on the main screen (started first if need be): the article screen, after its check. */
    static DetailsActivity openStory(String title) {
        // main is started once per test and then reused, so later stories open from the same
        // screen.
        if (main == null) {
            main = AppDriver.startToMainScreen();
        }
        findStory(main.findViewById(R.id.news_placeholder), title).performClick();
        // AppDriver.follow starts the activity the click asked for and returns it.
        DetailsActivity details = (DetailsActivity) AppDriver.follow(main);
        // Runs 600 ms of main-looper time; idleUntil returns without failing when the dialog never
        // shows, as the free-article checks rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppDriver.idleUntil(() -> loginDialog() != null);
        return details;
    }

    static View findStory(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.textNews && title.equals(String.valueOf(((TextView) view).getText()))) {
            // From the matching title, climbs to the RecyclerView's direct child, the row that
            // takes the click.
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first over children; a view that is not a group ends the loop at once and yields
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findStory(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The paywall's login dialog (the TownNews layout) when it shows. */
    static Dialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog with the TownNews login button counts, so a dismissed or other
        // dialog gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id.townNewsLoginButton) != null ? dialog : null;
    }

    static void logIn(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(id.townNewsUsername)).setText(USER);
        ((EditText) dialog.findViewById(id.townNewsPassword)).setText(password);
        dialog.findViewById(id.townNewsLoginButton).performClick();
        // Waits until the dialog closes or shows its error text.
        AppDriver.idleUntil(() -> !dialog.isShowing() || dialog.findViewById(id.townNewsError).getVisibility() == View.VISIBLE);
    }

    /** Opens the story from the main screen, reads whether the paywall asks for a login, and goes back. */
    static boolean asksForLogin(String title) {
        DetailsActivity details = openStory(title);
        // Read before close, which ends the article screen.
        boolean asks = loginDialog() != null;
        close(details);
        return asks;
    }

    /** Back to the main screen: the article screen is finished and torn down. */
    static void close(Activity activity) {
        // The article's pause, stop and destroy are run through Instrumentation and the looper is
        // idled, so the paywall handler tears down before the next story opens.
        activity.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app reads the real clock: moves the start of the paywall's metering period back. */
    static void backDateMeter(String paywallId, Duration by) {
        // Reads the period start stored under paywallId.meterStart, 0 if none, and writes it
        // earlier by the duration. commit writes at once, so the next open sees it: with reset=1,
        // a day back makes that open fall in a new period.
        long start = PaywallMeter.getPreferences().getLong(paywallId + ".meterStart", 0);
        PaywallMeter.getPreferences().edit().putLong(paywallId + ".meterStart", start - by.toMillis()).commit();
    }

    /** A temp feed for the class and the paywall stand-in for each test. */
    public abstract static class WithTheStandIn {
        @BeforeClass
        public static void feed() throws Exception {
            pointTheFeedAtATempFile();
        }

        @AfterClass
        public static void restoreTheFeed() {
            System.clearProperty("capi.feed");
        }

        @Before
        public void start() throws Exception {
            startServer();
        }

        @After
        public void stop() {
            server.stop();
        }
    }

    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class EachHandler extends WithTheStandIn {

        /**
         * One row for each way a handler differs: its own authorize URL, its URL only once set up at start, one URL for
         * both, its settings in the paywall value.
         */
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> paywalls() {
            // Each row is the paywall value, the path its login request hits and the path of its
            // authorize request; the server logs requests as path then verb.
            return Arrays.asList(new Object[][]{
                    {"syncronex", "/syncronex/login", "/syncronex/authorize"}, {"tecnavia", "/tecnavia", "/tecnavia"},
                    {"dispatch", "/dispatch", "/dispatch"}, {"town-news, api=URL/town-news, key=k, secret=s", "/town-news", "/town-news"}});
        }

        private final String paywall;
        private final String loginPath;
        private final String authorizePath;

        public EachHandler(String paywall, String loginPath, String authorizePath) {
            this.paywall = paywall;
            this.loginPath = loginPath;
            this.authorizePath = authorizePath;
        }

        @Test
        public void aLoginWithoutSubscriptionClosesThePremiumArticleAndTheNextOneAsksAgain() throws Exception {
            // free=0 leaves no free views, so the premium story asks at once.
            useFeed(paywall + ", free=0");
            DetailsActivity details = openStory(PREMIUM);
            logIn(loginDialog(), PASSWORD);

            // The login reached the handler's path, and with paid false the app toasts and
            // finishes the article.
            assertTrue(server.getRequests().contains(loginPath + " login"));
            assertEquals("Your account has no active subscription.", ShadowToast.getTextOfLatestToast());
            assertTrue(details.isFinishing());

            // Opening again calls authorize, which still finds no subscription, so the dialog
            // shows again.
            openStory(PREMIUM);
            assertTrue(server.getRequests().contains(authorizePath + " authorize"));
            assertNotNull(loginDialog());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Jobs extends WithTheStandIn {

        @Test
        public void premiumArticlePastTheFreeViewsAsksForTownNewsLoginAndCancelClosesIt() throws Exception {
            useFeed("town-news, api=URL/town-news, key=k, secret=s, free=0");
            DetailsActivity details = openStory(PREMIUM);

            Dialog dialog = loginDialog();
            assertEquals("Please log in to continue reading.", ((TextView) dialog.findViewById(id.townNewsTitle)).getText().toString());
            // A wrong password leaves the dialog up with its error and the article open.
            logIn(dialog, "wrong");
            assertEquals("Invalid username or password.", ((TextView) dialog.findViewById(id.townNewsError)).getText().toString());
            assertFalse(details.isFinishing());

            // Cancel finishes the article once the looper runs.
            dialog.findViewById(id.townNewsCancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(details.isFinishing());
        }

        @Test
        public void freeViewsOpenArticlesUntilUsedAndAgainAfterTheReset() throws Exception {
            // One free view per period: FREE_1 takes it, FREE_2 asks, and FREE_1 opens again
            // without another login.
            useFeed("syncronex, premium=0, free=1, reset=1");
            assertFalse(asksForLogin(FREE_1));
            assertTrue(asksForLogin(FREE_2));
            assertFalse(asksForLogin(FREE_1));

            // A day back ends the one-day period, so FREE_2 opens free.
            backDateMeter("syncronex", Duration.ofDays(1));
            assertFalse(asksForLogin(FREE_2));
        }

        @Test
        public void premiumOnlyPaywallLeavesOtherArticlesFree() throws Exception {
            // premium=1 gates only premium stories, so with free=0 a free story still opens.
            useFeed("gristmill, premium=1, free=0");
            assertFalse(asksForLogin(FREE_1));
            assertTrue(asksForLogin(PREMIUM));
        }

        @Test
        public void photoGalleriesStayFreeAndVideosAskWhenTheirFlagsSaySo() throws Exception {
            // The photo and video flags decide for galleries and videos: photo=0 leaves photos
            // free, video=1 makes videos ask.
            useFeed("pressplus, premium=0, free=0, photo=0, video=1");
            // Set here so asksForLogin reuses this screen, with its Multimedia sections open.
            main = AppDriver.startToMainScreen();
            AppDriver.tapMenuEntry(main, "Multimedia ›");
            AppDriver.tapMenuEntry(main, "Photos");
            AppDriver.idleUntil(() -> !AppDriver.storyTitles(main).isEmpty());
            assertFalse(asksForLogin("Photos: Balloons over the valley"));

            AppDriver.tapMenuEntry(main, "Video");
            AppDriver.idleUntil(() -> AppDriver.storyTitles(main).contains("Video: The night glow from the air"));
            assertTrue(asksForLogin("Video: The night glow from the air"));
        }

        @Test
        public void wehcoCountsItsOwnFreeViewsOverAWeek() throws Exception {
            // The extra wehco_free_page_views of 1 decides, not free=5: one view passes and the
            // second asks.
            useFeed("wehco, premium=0, free=5, reset=weekly", "wehco_free_page_views", "1");
            assertFalse(asksForLogin(FREE_1));
            assertTrue(asksForLogin(FREE_2));

            // Six days back is still inside the weekly period; one more day, seven in all, starts
            // a new one.
            backDateMeter("wehco", Duration.ofDays(6));
            assertTrue(asksForLogin(FREE_2));
            backDateMeter("wehco", Duration.ofDays(1));
            assertFalse(asksForLogin(FREE_2));
        }

        @Test
        public void paidLoginOpensTheArticleAndSettingsShowTheUserUntilLogout() throws Exception {
            // With paid set, the server answers subscribed to the login and later authorize calls.
            server.paid = true;
            useFeed("dispatch, free=0");
            DetailsActivity details = openStory(PREMIUM);
            logIn(loginDialog(), PASSWORD);
            // The first wait ends once the dialog returns or authorize was requested; the second
            // gives the dialog time to reappear, and the asserts require that it stayed closed.
            AppDriver.idleUntil(() -> loginDialog() != null || server.getRequests().contains("/dispatch authorize"));
            AppDriver.idleUntil(() -> loginDialog() != null);
            assertFalse(details.isFinishing());
            assertNull(loginDialog());
            close(details);
            assertFalse(asksForLogin(PREMIUM));

            main.findViewById(R.id.button_settings).performClick();
            Activity settings = AppDriver.follow(main);
            // Found by its tag in the settings view tree; its left text shows the logged-in user.
            View row = settings.getWindow().getDecorView().findViewWithTag(SettingsActivity.SettingsType.SETTINGS_APP_SUBSCRIPTIONS);
            TextView user = (TextView) row.findViewById(R.id.textLeft);
            assertEquals(USER, user.getText().toString());

            row.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idleUntil(() -> "Not logged in".equals(user.getText().toString()));
            assertEquals("Not logged in", user.getText().toString());
            assertTrue(server.getRequests().contains("/dispatch logout"));
        }

        @Test
        public void anUnreachableServiceNeverLetsTheReaderPast() throws Exception {
            // A server started and stopped gives a URL where nothing now listens, used for the STL
            // authorize URL.
            PaywallStubServer gone = new PaywallStubServer();
            gone.start();
            String nowhere = gone.getUrl("gone");
            gone.stop();
            useFeed("stl, free=0", "stl_paywall_syncronex_url", nowhere);
            openStory(PREMIUM);
            logIn(loginDialog(), PASSWORD);

            // After a login the service could not answer, the next open still shows the dialog and
            // keeps the article open behind it.
            DetailsActivity again = openStory(PREMIUM);
            assertNotNull(loginDialog());
            assertFalse(again.isFinishing());
        }

        @Test
        public void appStartSetsUpTecnavia() throws Exception {
            // A new process: the handler's statics are not set up yet.
            Field initialized = TecnaviaPaywallHandler.class.getDeclaredField("paywallInitialized");
            // Resets the private static flag by reflection, since every test runs in one JVM and
            // an earlier app start may have set it.
            initialized.setAccessible(true);
            initialized.set(null, false);
            useFeed("tecnavia");

            // Starting the main screen with the tecnavia feed must set the flag again.
            AppDriver.startToMainScreen();
            assertTrue(TecnaviaPaywallHandler.isPaywallInitialized());
        }
    }
}
