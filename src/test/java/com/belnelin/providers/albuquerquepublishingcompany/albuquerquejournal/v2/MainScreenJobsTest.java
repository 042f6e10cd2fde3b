/*
 * Checks the main screen's menu, routing, search, breaking-news bar, restarts, sessions,
 * analytics, cookie banner, comments, crash log and diagnostics links. Before the class runs,
 * capi.feed points at a temporary file and pageview.handlers lists two page-view handlers plus
 * Recorder. A default uncaught-exception handler is also installed that snapshots the event log.
 * Before each test, feed() rewrites the temporary file from the stock feed with no edits and the
 * Recorder log is cleared. A test that needs other data calls feed or feedWith again. Each call
 * starts from the stock file, so edits never add up; later edits must repeat earlier ones, and the
 * app sees the new file only when it next reads the hierarchy or refreshes. The helpers at the end
 * click with drawing, page the slide menu, search and find rows.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager.CategoryLayoutMode.CSS;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager.CategoryLayoutMode.PHOTO;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager.CategoryLayoutMode.SUMMARIES;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager.CategoryLayoutMode.THUMBNAILS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.VervePageViewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.chartbeat.ChartbeatPageViewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.chartbeat.ChartbeatPageViewHandlerRaycom;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternNewsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsListFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsPhotoCentricFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsSummariesFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.StaticLinkFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SubmitStoryFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiRadarFragment;
import com.chartbeat.androidsdk.Tracker;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.HierarchyListener;
import com.garrotor.capi.Verve;
import com.garrotor.capi.VerveError;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen's jobs, started as the user starts them, on a copy of stubs/data/feed.json that a test
 * may edit (the app reads the feed when it loads the hierarchy and again on each refresh).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * The breaking-news headline of the stock feed. Edits replace it to change what the bar shows.
     */
    private static final String STORM = "Storm warning issued for the metro area until 9 p.m.";
    private static final String GLOW = "Balloon festival adds a night glow on Friday";
    private static final String GLOW_VIDEO = "Video: The night glow from the air";
    /**
     * Text in the stock prefs used as an anchor: an edit appends extra preferences after it.
     */
    private static final String PREFS = "\"paywall\": \"\"";
    /**
     * Start of the "Send us your news" block. Edits insert new menu blocks in front of it.
     */
    private static final String MORE = "{\"name\": \"Send us your news\"";

    /**
     * The temporary copy of the feed that capi.feed names, rewritten by feedWith.
     */
    private static File feedFile;
    /** The event log file as the handler that ran before the app's crash handler found it. */
    private static String crashLogSeenByPreviousHandler;

    @BeforeClass
    public static void useOwnFeedAndHandlers() throws IOException {
        feedFile = File.createTempFile("feed", ".json");
        // Marks the file for deletion when the JVM exits.
        feedFile.deleteOnExit();
        System.setProperty("capi.feed", feedFile.getAbsolutePath());
        // Recorder is added to the handler list, so its reportStaticLink sees every static link
        // that the app reports.
        System.setProperty("pageview.handlers", VervePageViewHandler.class.getName() + "," + ChartbeatPageViewHandler.class.getName()
                + "," + Recorder.class.getName());
        // Installed in BeforeClass, so it is already the default handler when a test's application
        // sets up its own. It reads the event log at the moment it is called.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                crashLogSeenByPreviousHandler = new String(Files.readAllBytes(
                        new File(app().getFilesDir(), "event_log.txt").toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // If reading fails, the exception text is kept instead, and the crash test then
                // prints it as its failure message.
                crashLogSeenByPreviousHandler = e.toString();
            }
        });
    }

    @AfterClass
    public static void restoreSettings() {
        System.clearProperty("capi.feed");
        System.clearProperty("pageview.handlers");
    }

    @Before
    public void plainFeed() {
        feed();
        Recorder.log.clear();
    }

    @Test
    public void menuOpensPagesIntoAGroupAndBackAndItsPhoneSmsAndBrowserEntriesOpenThoseApps() {
        // Adds phone, text and browser links just before "Send us your news" in the More group.
        feed(MORE, "{\"name\": \"Call us\", \"type\": \"staticLink\", \"xmlUrl\": \"tel:5055550100\"}, "
                + "{\"name\": \"Text us\", \"type\": \"staticLink\", \"xmlUrl\": \"sms:5055550100\"}, "
                + "{\"name\": \"Our site\", \"type\": \"staticLink\", \"xmlUrl\": \"https://example.com/site#browser\"}, " + MORE);
        NavigationActivity main = AppDriver.startToMainScreen();
        // click() also draws the screen for 100 frames, which lets the slide menu finish moving
        // before isMenuShown is read.
        click(main.findViewById(R.id.hamburger_button_menu));
        assertTrue(main.getSlideMenuHelper().isMenuShown());
        tap(main, "News ›");
        assertEquals(Arrays.asList("Top stories", "Local", "Sports", "Briefs"), AppDriver.menuEntries(main));
        click(menuPage(main).findViewById(R.id.back_button_menu));
        assertEquals(Arrays.asList("News ›", "Multimedia ›", "Saved stories", "Weather", "More ›"), AppDriver.menuEntries(main));

        tap(main, "More ›");
        // Each row holds the entry name, the expected action and the expected data. The #browser
        // suffix picks the browser and is removed from the URL that is opened.
        String[][] entries = {{"Call us", Intent.ACTION_DIAL, "tel:5055550100"}, {"Text us", Intent.ACTION_SENDTO, "sms:5055550100"},
                {"Our site", Intent.ACTION_VIEW, "https://example.com/site"}};
        for (String[] entry : entries) {
            tap(main, entry[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(entry[1], started.getAction());
            assertEquals(entry[2], started.getDataString());
        }
        // Only the browser entry reaches reportStaticLink. The phone and text entries are not
        // reported.
        assertEquals(Arrays.asList("staticLink Our site https://example.com/site"), Recorder.log);
        assertEquals("Top stories", AppDriver.sectionTitle(main));
        click(main.findViewById(R.id.hamburger_button_menu));
        assertFalse(main.getSlideMenuHelper().isMenuShown());
        // The default locale is not among the banner's locales, so the banner view is never added.
        assertNull("no cookie banner outside its locales", main.findViewById(R.id.cookie_consent_banner_infl));
    }

    @Test
    public void routingFollowsTheBlockTypeTheLinkAndTheLayoutMode() {
        // Pairs of entry name and wlappurl path. The loop below turns each pair into a staticLink
        // block.
        String[] links = {"AccuWeather", "accuweather", "Forecast", "wsiforecast", "Radar", "wsiradar?zoom=6", "Traffic", "wsitraffic",
                "Partner", "partner"};
        String blocks = "";
        for (int i = 0; i < links.length; i += 2) {
            blocks += "{\"name\": \"" + links[i] + "\", \"type\": \"staticLink\", \"xmlUrl\": \"http://wlappurl/" + links[i + 1] + "\"}, ";
        }
        feed(MORE, blocks + MORE);
        NavigationActivity main = AppDriver.startToMainScreen();
        // Each row holds a layout mode, a block name and the fragment class expected. Saved photos
        // in THUMBNAILS mode still gets PatternNewsFragment, and Video gets the photo-centric
        // list, so the mode alone does not decide the fragment.
        Object[][] routes = {{THUMBNAILS, "Top stories", NewsListFragment.class}, {PHOTO, "Top stories", NewsPhotoCentricFragment.class},
                {SUMMARIES, "Sports", NewsSummariesFragment.class}, {CSS, "Local", PatternNewsFragment.class},
                {SUMMARIES, "Saved stories", NewsSummariesFragment.class}, {THUMBNAILS, "Video", NewsPhotoCentricFragment.class},
                {THUMBNAILS, "Saved videos", NewsPhotoCentricFragment.class}, {CSS, "Photos", PatternNewsFragment.class},
                {THUMBNAILS, "Saved photos", PatternNewsFragment.class}, {THUMBNAILS, "AccuWeather", AccuWeatherFragment.class},
                {THUMBNAILS, "Forecast", WsiForecastFragment.class}, {THUMBNAILS, "Radar", WsiRadarFragment.class},
                {THUMBNAILS, "Traffic", WsiRadarFragment.class}, {THUMBNAILS, "Partner", StaticLinkFragment.class},
                {THUMBNAILS, "Send us your news", SubmitStoryFragment.class}, {THUMBNAILS, "Weather", VerveFragment.class}};
        for (Object[] route : routes) {
            SettingsManager.getInstance().setAdminCategoryLayoutMode((SettingsManager.CategoryLayoutMode) route[0]);
            // The false argument is passed as is. The call returns true only if the name is found
            // in the menu hierarchy.
            assertTrue(main.setMenuSelectedBlock((String) route[1], false, app().getCAPI().getMenuHierarchy()));
            // Swaps the content fragment at once, without menu taps.
            main.replaceContentFragment();
            assertEquals(route[1] + " in " + route[0], route[2], main.getContentFragment().getClass());
        }
        // This class sets no wdt.endpoint, so one of these routes leaves an alert dialog behind.
        assertNotNull("no WDT endpoint configured", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theEmptyPageOfABlockThatCannotOpenRequestsItsBannerWithTheForecastModuleInTheBuild() {
        NavigationActivity main = AppDriver.startToMainScreen();
        // Clears the log first, so only the tap's own banner request can match.
        ShadowLog.clear();
        tap(main, "Weather");
        assertEquals(VerveFragment.class, main.getContentFragment().getClass());
        assertEquals("Weather", AppDriver.sectionTitle(main));
        assertTrue(ShadowLog.getLogsForTag("VerveAdSDK").stream().anyMatch(log -> log.msg.startsWith("AdView - request")));
    }

    @Test
    public void aHighlightedStaticLinkOpensItsPageAndTheMenuPathDownToIt() {
        // Inserts "About this app" as a highlight at position 1 of Top stories.
        feed("\"name\": \"Top stories\",", "\"name\": \"Top stories\", \"highlights\": [{\"block\": \"About this app\", \"position\": 1}],");
        NavigationActivity main = AppDriver.startToMainScreen();
        choose(main, "News ›");
        click(row(main, "About this app"));
        // The static link's page loads by URL in the content fragment's web view.
        String url = shadowOf(find(main.getContentFragment().getView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/about.html"));
        assertEquals("About this app", AppDriver.sectionTitle(main));
        // The selected stack is the path from the menu root down to the highlighted block. The
        // active stack holds only the root.
        assertEquals(Arrays.asList("Menu", "More"), names(main.getMenuSelectedParentBlockStack()));
        assertEquals(Arrays.asList("Menu"), names(main.getMenuActiveParentBlockStack()));
        assertEquals(Arrays.asList("Send us your news", "About this app"), AppDriver.menuEntries(main));
    }

    @Test
    public void searchShowsOfflineHitsAddsOnlineOnesOnSearchMoreAndCloseRestoresTheSection() {
        NavigationActivity main = AppDriver.startToMainScreen();
        openSearch(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toptitle_search).getVisibility());
        assertFalse(main.getSlideMenuHelper().isMenuShown());
        // A query of spaces counts as empty and does not switch to search results.
        search(main, "   ");
        assertEquals("an empty query does nothing", "Top stories", AppDriver.sectionTitle(main));

        search(main, "night glow");
        AppDriver.idleUntil(() -> AppDriver.storyTitles(main).contains(GLOW));
        assertEquals("Search Results", AppDriver.sectionTitle(main));
        assertEquals(Arrays.asList(GLOW), AppDriver.storyTitles(main));
        // The offline results end with a row that runs the online search when clicked.
        click(row(main, "Continue searching online…"));
        AppDriver.idleUntil(() -> AppDriver.storyTitles(main).size() > 1);
        // The online search adds only the hit not already listed, so the night-glow story appears
        // once.
        assertEquals("online hits added once", Arrays.asList(GLOW, GLOW_VIDEO), AppDriver.storyTitles(main));
        // The online search is reported once, as a page view with partnerModule=1.
        assertEquals(1, count(verve().getReports(), "partnerModule=1"));

        click(main.findViewById(R.id.button_close));
        AppDriver.idleUntil(() -> "Top stories".equals(AppDriver.sectionTitle(main)));
        assertEquals("Top stories", AppDriver.sectionTitle(main));
        assertEquals(View.GONE, main.findViewById(R.id.toptitle_search).getVisibility());
    }

    @Test
    public void enabledOnlineSearchRunsAtOnceAndAnEmptyQueryDoesNothingInAnyMode() {
        // With online search ENABLED, the online hits come with the first search and no extra tap
        // is needed.
        feed(PREFS, PREFS + ", \"online_search_option\": \"ENABLED\"");
        NavigationActivity main = AppDriver.startToMainScreen();
        openSearch(main);
        search(main, "night glow");
        AppDriver.idleUntil(() -> AppDriver.storyTitles(main).size() > 1);
        assertEquals(Arrays.asList(GLOW, GLOW_VIDEO), AppDriver.storyTitles(main));
        assertEquals("one page view a search", 1, count(verve().getReports(), "partnerModule=1"));
        click(main.findViewById(R.id.button_close));

        for (String online : new String[] {"OPTIONAL", "ENABLED"}) {
            // Every pass rewrites the feed from stock with search disabled and one online option.
            // The refresh makes the app read it again.
            feed(PREFS, PREFS + ", \"search_option\": \"DISABLED\", \"online_search_option\": \"" + online + "\"");
            refreshBreakingNews();
            // Waits until the app has read the new option before searching.
            AppDriver.idleUntil(() -> VerveUtils.getOnlineSearchOption().name().equals(online));
            openSearch(main);
            search(main, " ");
            assertEquals(online, "Top stories", AppDriver.sectionTitle(main));
            click(main.findViewById(R.id.button_close));
        }
    }

    @Test
    public void breakingNewsBarRefreshesOnBroadcastAndOnItsIntervalAndHidesOnSavedAndUserNews() {
        String interval = "\"breaking_news_autorefresh_secs\": 60";
        // Shortens the refresh interval from 300 to 60 seconds.
        feed("\"breaking_news_autorefresh_secs\": 300", interval);
        NavigationActivity main = AppDriver.startToMainScreen();
        RecyclerView bar = main.findViewById(R.id.recyclerViewBreakingNews);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(bar).equals(STORM)));

        // Keeps the 60 s interval and replaces the stock headline, so only a reload shows the new
        // text.
        feed("\"breaking_news_autorefresh_secs\": 300", interval, STORM, "Water main break closes Central Avenue");
        refreshBreakingNews();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(bar).equals("Water main break closes Central Avenue")));

        feed("\"breaking_news_autorefresh_secs\": 300", interval, STORM, "Crews contain a grass fire");
        // 59 000 ms is one second short of the 60 s interval, so the bar must still show the old
        // headline.
        idle(59000);
        assertFalse(AppDriver.idleUntil(() -> AppDriver.texts(bar).equals("Crews contain a grass fire")));
        // The extra 1 000 ms reaches 60 s, which brings the scheduled refresh.
        idle(1000);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(bar).equals("Crews contain a grass fire")));

        choose(main, "Saved stories");
        // The bar is hidden on the saved list and on the user news form, and it comes back on a
        // news section.
        assertEquals(View.GONE, bar.getVisibility());
        choose(main, "More ›", "Send us your news");
        assertEquals(View.GONE, bar.getVisibility());
        choose(main, "News ›", "Local");
        assertTrue(AppDriver.idleUntil(() -> bar.getVisibility() == View.VISIBLE));
    }

    @Test
    public void aNewHierarchyRestartsTheMainScreenOnTheSameSection() {
        NavigationActivity main = AppDriver.startToMainScreen();
        choose(main, "News ›", "Local");
        // Bumps the hierarchy version. The refresh reads the new feed, and the main screen
        // restarts itself.
        feed("\"version\": \"1\"", "\"version\": \"2\"");
        refreshBreakingNews();
        Activity restarted = AppDriver.follow(main);
        assertTrue(String.valueOf(restarted), restarted instanceof NavigationActivity);
        assertEquals("Local", AppDriver.sectionTitle(restarted));
    }

    @Test
    public void anUpdateShowsItsDialogAndALostEditionGoesThroughTheSplashScreen() {
        // A minimum app version of 99 is set above the installed build, which triggers the update
        // dialog.
        feed("\"minAppVersion\": 0", "\"minAppVersion\": 99");
        NavigationActivity main = AppDriver.startToMainScreen();
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("A new version of"));

        // Stores "Main edition" as the chosen locale in the com.garrotor.capi prefs.
        main.getSharedPreferences("com.garrotor.capi", 0).edit().putString("locale", "Main edition").commit();
        // Keeps the version edit, since every feed() call starts from stock, and renames the
        // stored edition. The chosen edition then no longer exists in the feed.
        feed("\"minAppVersion\": 0", "\"minAppVersion\": 99", "{\"name\": \"Main edition\"}", "{\"name\": \"North edition\"}");
        refreshBreakingNews();
        assertTrue(AppDriver.follow(main) instanceof SplashActivity);
        // Losing the edition finishes the main screen and sends the user through SplashActivity to
        // choose again.
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachReturnToTheForegroundCountsASessionAndRunsTheLocationAndCssRefreshes() {
        SettingsManager.getInstance().setCSSAutoRefreshEnabled(true);
        // Starts the main screen from the cssdiagnostics link and gets its controller from
        // AppDriver.controllers, so the test can move it to the background and back.
        ActivityController<?> screen = AppDriver.controllers.get(AppDriver.openLink("cssdiagnostics"));
        assertEquals(1, SettingsManager.getInstance().getRateAppSessions());
        assertTrue(app().getFlexibleUiHandler().isAutoRefreshInProgress());
        deviceLocation(35.2);
        // Waits 15 minutes of looper time, enough for the refresh to run and store the stored
        // location's latitude.
        idle(15 * 60000);
        assertEquals("the refresh asks for a fix", 35.2, SettingsManager.getInstance().getLastLocation().getLatitude(), 0.01);

        screen.pause().stop();
        // One second lets the stop take effect before the checks.
        idle(1000);
        assertFalse(app().getFlexibleUiHandler().isAutoRefreshInProgress());
        deviceLocation(36.5);
        idle(15 * 60000);
        // With the screen stopped, the new latitude of 36.5 is not picked up, and the last fix
        // stays 35.2.
        assertEquals("stopped in the background", 35.2, SettingsManager.getInstance().getLastLocation().getLatitude(), 0.01);

        screen.restart().resume();
        // Coming back to the foreground counts as the second session and restarts the refresh.
        assertEquals(2, SettingsManager.getInstance().getRateAppSessions());
        assertTrue(app().getFlexibleUiHandler().isAutoRefreshInProgress());
    }

    @Test
    public void listingStoryAndSettingsPageViewsReachVerveAndChartbeat() {
        // The first edit switches on Chartbeat in the prefs. The second gives story s1 an
        // externalId, which becomes the tracked view id.
        feed(PREFS, PREFS + ", \"chartbeat_active\": \"true\", \"chartbeat_account_id\": \"1234\", \"chartbeat_domain\": \"news.example.com\"",
                "{\"guid\": \"s1\",", "{\"guid\": \"s1\", \"externalId\": \"cb-s1\",");
        NavigationActivity main = AppDriver.startToMainScreen();
        // The listing report names block 3, which is Top stories.
        assertTrue(verve().getReports().contains("contentListing block=3 Top stories"));

        click(row(main, "City council approves downtown transit plan"));
        assertTrue(AppDriver.follow(main) instanceof DetailsActivity);
        assertTrue(verve().getReports().contains("contentView block=3 guid=s1"));
        assertEquals("cb-s1", Tracker.getViewId());
        assertEquals(Arrays.asList("Top stories"), Tracker.getSections());

        click(main.findViewById(R.id.hamburger_button_menu));
        click(main.findViewById(R.id.button_settings));
        assertTrue(AppDriver.follow(main) instanceof SettingsActivity);
        // The settings screen is reported as a custom view with partnerModule=2.
        assertTrue(verve().getReports().contains("customView guid=null block=1 partnerModule=2"));
    }

    @Test
    public void chartbeatAuthorsLoseOnlyALeadingByAndRaycomTracksTheLinksPath() {
        // Sets an externalId on s2 and s3 and replaces their creator and link fields. The [^}]*
        // part keeps each match inside its own item's object. For s2 the creator starts with "By"
        // as part of the first name; for s3 it is a lowercase "by", two spaces, the name and a
        // trailing space.
        feedWith(json -> json.replace(PREFS, PREFS + ", \"chartbeat_active\": \"true\", \"chartbeat_account_id\": \"1234\", "
                        + "\"chartbeat_domain\": \"news.example.com\", \"chartbeat_producer\": \"kabq\", \"chartbeat_section\": \"news\"")
                .replaceAll("(\"guid\": \"(s[23])\",)", "$1 \"externalId\": \"cb-$2\",")
                .replaceFirst("(\"guid\": \"s2\"[^}]*\"creator\": \")[^\"]*", "$1Byron Smith")
                .replaceFirst("(\"guid\": \"s3\"[^}]*\"creator\": \")[^\"]*", "$1by  Ana Torres ")
                .replaceFirst("(\"guid\": \"s3\"[^}]*\"link\": \")[^\"]*", "$1https://example.com/news/https-guide.html?page=2"));
        // Loads the hierarchy without any screen, so the handlers can be called directly.
        loadHierarchy();
        ChartbeatPageViewHandler chartbeat = new ChartbeatPageViewHandler();
        chartbeat.init(app(), verve());
        for (String[] author : new String[][] {{"s2", "Byron Smith"}, {"s3", "Ana Torres"}}) {
            // The "By" that begins a name is kept whole, while a leading "by" word with its
            // spaces, and the trailing space, are removed.
            chartbeat.reportPageview(verve().findBlockById(3), verve().findContentItem(author[0]), false, null, null);
            assertEquals("cb-" + author[0], Tracker.getViewId());
            assertEquals(Arrays.asList(author[1]), Tracker.getAuthors());
        }
        ChartbeatPageViewHandlerRaycom raycom = new ChartbeatPageViewHandlerRaycom();
        raycom.init(app(), verve());
        raycom.reportPageview(verve().findBlockById(3), verve().findContentItem("s3"), false, null, null);
        // This handler uses the link's path and query as the view id, and tracks the producer's
        // articles list and all articles as the authors.
        assertEquals("/news/https-guide.html?page=2", Tracker.getViewId());
        assertEquals(Arrays.asList("kabq-articles", "all-articles"), Tracker.getAuthors());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void cookieBannerShowsInItsLocalesAndOnceClosedStaysClosedOnEveryScreen() {
        ActivityController<NavigationActivity> first = mainScreen();
        // Two main screens live at once, so closing the banner on one must reach the other.
        NavigationActivity second = mainScreen().get();
        View banner = first.get().findViewById(R.id.cookie_consent_banner_infl);
        assertEquals(View.VISIBLE, banner.getVisibility());

        click(second.findViewById(R.id.close_banner));
        assertEquals(View.GONE, second.findViewById(R.id.cookie_consent_banner_infl).getVisibility());
        // The first screen checks the banner again when it resumes.
        first.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        // After the banner is closed, a new main screen does not add the banner view at all.
        assertNull(mainScreen().get().findViewById(R.id.cookie_consent_banner_infl));
    }

    @Test
    public void browserShowsItsPageAndBackGoesBackInThePagesHistoryFirst() {
        loadHierarchy();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent("Help", "https://example.com/help.html", app())).setup().get();
        assertEquals("Help", AppDriver.sectionTitle(browser));
        // The browser's web view is the first WebView under its fragment placeholder.
        WebView page = find(browser.findViewById(R.id.fragment_placeholder), WebView.class);
        assertEquals("https://example.com/help.html", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).pushEntryToHistory("https://example.com/help.html");
        shadowOf(page).pushEntryToHistory("https://example.com/help/more.html");
        // With two history entries, back goes back in the page and leaves the browser open.
        browser.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        // The second back finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void commentsShowFacebookWithoutADisqusForumAndDisqusWithOne() {
        loadHierarchy();
        assertTrue(comments().contains("class=\"fb-comments\" data-href=\"https://example.com/news/transit-plan.html\""));

        // Setting a comments forum name makes the comments screen use the forum's embed. The
        // hierarchy is cleared so it is read again from the edited feed.
        feed("\"disqus_comments\": \"\"", "\"disqus_comments\": \"abqnews\"");
        app().getCAPI().clearHierarchy();
        loadHierarchy();
        String disqus = comments();
        assertTrue(disqus, disqus.contains("'https://abqnews.disqus.com/embed.js'"));
        // The apostrophe in the title is escaped inside the script's single-quoted string.
        assertTrue(disqus, disqus.contains("this.page.title = 'Council\\'s vote';"));
    }

    private static String comments() {
        ContentApiManager capi = app().getCAPI();
        // Caches an empty content list for block 3, and passes the key it returns to
        // CommentsActivity.
        String key = capi.addToCache(capi.new ContentCache(capi.findBlockById(3), new ArrayList<ContentItem>()));
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
                CommentsActivity.createIntent("Council's vote", "https://example.com/news/transit-plan.html", key, app())).setup().get();
        assertEquals("Comments", AppDriver.sectionTitle(comments));
        return shadowOf(find(comments.findViewById(R.id.fragment_placeholder), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void eventLogKeepsTheAppsEntriesAndACrashIsWrittenBeforeThePreviousHandlerRuns() {
        // Calls whatever handler is now the default directly. By this point that is the app's
        // handler, not the one set in BeforeClass.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The log that the earlier handler read must already hold the app's start entry and then
        // the crash line, so the app wrote before passing on.
        assertTrue(crashLogSeenByPreviousHandler,
                crashLogSeenByPreviousHandler.matches("(?s).*VerveApplication-OnCreate.*E/OTHER VerveApplication-exceptionHandler: boom.*"));
    }

    @Test
    public void eachDiagnosticsDeepLinkOpensItsScreenOnce() {
        // Each row is a link and the simple name of the screen it should start. admin expects
        // nothing started.
        String[][] links = {{"adpreview", "AdPreviewParametersActivity"}, {"qapreview", "QAPreviewActivity"},
                {"cssdiagnostics", "CSSDiagnosticsActivity"}, {"eventlog", "EventLoggerActivity"}, {"admin", null}};
        for (String[] link : links) {
            NavigationActivity main = AppDriver.openLink(link[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Keeps only the text after the last dot of the short class name, so the check
            // compares simple names.
            assertEquals(link[0], link[1], started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            AppDriver.returnTo(main);
            // After returning to the main screen, the link must not start its screen a second
            // time.
            assertNull(link[0], shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void blueKaiTagLoadsOnceInThreeDaysWhenEnabled() {
        feed(PREFS, PREFS + ", \"bluekai_enabled\": \"true\"");
        ActivityController<NavigationActivity> screen = mainScreen();
        ViewGroup holder = screen.get().findViewById(R.id.bluekai_placeholder);
        String tag = shadowOf((WebView) holder.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        // %3D is the URL-encoded '=', so the tag's URL carries the uid parameter with the device
        // id.
        assertTrue(tag.contains("uid%3D" + app().getCAPI().getDeviceId()));
        screen.pause();
        // Pausing removes the tag's web view from the placeholder.
        assertEquals(0, holder.getChildCount());
        screen.resume();
        assertEquals("not again within three days", 0, holder.getChildCount());

        // 3 × 24 × 3600 × 1000 = 259 200 000 ms is three days. One more second puts the last load
        // just past the limit, so the next resume loads the tag again.
        SettingsManager.getInstance().setBlueKaiLast(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000);
        screen.pause().resume();
        assertEquals(1, holder.getChildCount());
    }


    /** Analytics plug-in (named in pageview.handlers) that keeps the static links VervePageViewHandler drops. */
    public static class Recorder extends VervePageViewHandler {
        /**
         * Static, so it is shared by every instance the app creates. plainFeed clears it before
         * each test.
         */
        static final List<String> log = new ArrayList<>();

        /**
         * The empty overrides keep Recorder from reporting listings and custom views, so its log
         * holds static links only.
         */
        @Override public void reportPageview(DisplayBlock b, ContentItem i, boolean s, DisplayBlock v, SettingsManager.CategoryLayoutMode m) { }
        @Override public void reportCustomPageview(String guid, Integer blockId, Integer partnerModuleId) { }
        @Override public void reportStaticLink(DisplayBlock b, ContentItem i, String url, DisplayBlock v) { log.add("staticLink " + b.getName() + " " + url); }
    }

    /** Writes stubs/data/feed.json to the app's feed file, each pair of arguments replacing a text. */
    static void feed(String... edits) {
        feedWith(json -> {
            // Arguments come in pairs of target and replacement. An odd count throws on the last
            // target.
            for (int i = 0; i < edits.length; i += 2) {
                assertTrue(edits[i], json.contains(edits[i]));
                // Pattern.quote and quoteReplacement make both texts literal. Only the first
                // occurrence is replaced, unlike the edit in ArticleRulesTest.
                json = json.replaceFirst(Pattern.quote(edits[i]), Matcher.quoteReplacement(edits[i + 1]));
            }
            return json;
        });
    }

    static void feedWith(UnaryOperator<String> edit) {
        try {
            // The stock feed is read relative to the working directory each time, so earlier edits
            // are never carried over.
            String json = new String(Files.readAllBytes(Paths.get("stubs/data/feed.json")), StandardCharsets.UTF_8);
            Files.write(feedFile.toPath(), edit.apply(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Turns an I/O failure into a test failure, since the lambda interface of callers
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    static VerveApplication app() {
        return VerveApplication.getInstance();
    }

    static Verve verve() {
        try {
            // The Verve instance is private to ContentApiManager and is reached by reflection to
            // read its reports and look up blocks and items.
            Field field = ContentApiManager.class.getDeclaredField("verve");
            field.setAccessible(true);
            return (Verve) field.get(app().getCAPI());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void loadHierarchy() {
        // A one-element array, so the anonymous listener can set a flag the lambda below reads.
        final boolean[] loaded = {false};
        app().getCAPI().ensureHierarchy(new HierarchyListener() {
            @Override public void onHierarchyRecieved(DisplayBlock root) { loaded[0] = true; }
            // A failed load fails the test at once.
            @Override public void onHierarchyFailed(VerveError error) { throw new AssertionError(error); }
        });
        assertTrue(AppDriver.idleUntil(() -> loaded[0]));
    }

    /** A main screen of its own (the hierarchy loaded first, as the splash screen does). */
    static ActivityController<NavigationActivity> mainScreen() {
        loadHierarchy();
        return Robolectric.buildActivity(NavigationActivity.class).setup();
    }

    /** The broadcast that refreshes the breaking-news bar, which reads the feed again. */
    static void refreshBreakingNews() {
        app().sendBroadcast(new Intent(NavigationActivity.ACTION_REFRESH_BREAKING_NEWS_BAR));
        // An idle of 0 ms runs only the tasks that are already due, including the broadcast's
        // receiver.
        idle(0);
    }

    static void deviceLocation(double latitude) {
        app().getSharedPreferences("verveapiloc", 0).edit().putString("LocationProxy_locLat", String.valueOf(latitude))
                .putString("LocationProxy_locLong", "-106.6").commit();
    }

    /** Runs the main looper for that time; the slide menu moves only while it is drawn, so the screen is drawn too. */
    static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        assertTrue(view.performClick());
        View root = view.getRootView();
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1×1 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 100 frames of 16 ms give about 1.6 s of animation, with a draw after each step.
        for (int i = 0; i < 100; i++) {
            idle(16);
            root.draw(canvas);
        }
    }

    static View menuPage(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.menu_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Menu pages carry their position as an Integer tag, compared here with the pager's
            // current item.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no menu page " + pager.getCurrentItem());
    }

    static void tap(NavigationActivity main, String entry) {
        // Waits until the entry is in the menu, since the menu may still be paging.
        AppDriver.idleUntil(() -> AppDriver.menuEntries(main).contains(entry));
        AppDriver.tapMenuEntry(main, entry);
        // Idles once more through AppDriver.idleUntil, with a condition already true, so the tap's
        // posted work runs.
        AppDriver.idleUntil(() -> true);
    }

    /** Pages the menu up to its top and taps the entries in turn. */
    static void choose(NavigationActivity main, String... entries) {
        // Clicks back while button_menu_view is shown. The loop ends only when that button is
        // hidden on the top page.
        while (menuPage(main).findViewById(R.id.button_menu_view).getVisibility() == View.VISIBLE) {
            click(menuPage(main).findViewById(R.id.back_button_menu));
        }
        for (String entry : entries) {
            tap(main, entry);
        }
    }

    static void openSearch(NavigationActivity main) {
        click(main.findViewById(R.id.hamburger_button_menu));
        // The search button sits on the current menu page, so the menu is opened first.
        click(menuPage(main).findViewById(R.id.button_search));
    }

    static void search(NavigationActivity main, String query) {
        EditText text = main.findViewById(R.id.search_text);
        text.setText(query);
        // Acting as the keyboard's search key, without focus or typing.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(0);
    }

    static List<String> names(List<DisplayBlock> blocks) {
        List<String> names = new ArrayList<>();
        for (DisplayBlock block : blocks) {
            names.add(block.getName());
        }
        return names;
    }

    static int count(List<String> lines, String part) {
        int count = 0;
        for (String line : lines) {
            // Counts lines, not matches, so a line holding the part twice still counts once.
            count += line.contains(part) ? 1 : 0;
        }
        return count;
    }

    /** The row of the content's list that shows the text. */
    static View row(Activity activity, String text) {
        List<RecyclerView> lists = new ArrayList<>();
        AppDriver.collect(activity.findViewById(R.id.news_placeholder), RecyclerView.class, lists);
        // Only the first RecyclerView under news_placeholder is searched, and only its attached
        // children.
        for (int i = 0; i < lists.get(0).getChildCount(); i++) {
            if (AppDriver.texts(lists.get(0).getChildAt(i)).contains(text)) {
                return lists.get(0).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static <T extends View> T find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        AppDriver.collect(view, type, found);
        // Throws IndexOutOfBoundsException when no view of the type is found, which fails the
        // calling test.
        return found.get(0);
    }
}
