/*
 * Runs article checks on an edited copy of the stock feed. The copy is written once for the whole
 * class through AppDriver.useFeed, and the capi.feed property is cleared afterwards. Each edit
 * asserts that its target text is present, so any change to the stock feed fails the setup loudly
 * instead of letting a test run on unedited data. The tests open stories through the helpers of
 * ArticleJobsTest and read the rendered HTML, the dialogs and the fragment state. autoplayOverWifi
 * sets the two autoplay settings and a connected Wi-Fi network before a video test.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.section;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.follow;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.html;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.open;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.page;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.pager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Article rules the stock feed does not reach, on a copy of it: a story both premium and sponsored, a story without a
 * link, a title with a line break, a video-first story beside a highlight (show_highlight_between_stories), Disqus
 * comments and media pagers that go round (circular_view_pager).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    @BeforeClass
    public static void useAnEditedFeed() throws IOException {
        AppDriver.useFeed(json -> {
            // Turns on a comments forum, circular media pagers and highlights between stories, all
            // in one prefs object.
            json = edit(json, "\"disqus_comments\": \"\",", "\"disqus_comments\": \"abqnews\", \"circular_view_pager\": \"true\","
                    + " \"show_highlight_between_stories\": \"true\",");
            // String.replace changes every occurrence, so every premium story in the feed also
            // becomes sponsored.
            json = edit(json, "\"premium\": true,", "\"premium\": true, \"sponsored\": true,");
            // The JSON escape \n becomes a real line break in the parsed title.
            json = edit(json, "Hikers rescued from the mesa after storm", "Hikers rescued from the mesa\\nafter storm");
            // Puts a video before the stadium photo, so that story's media starts with a video.
            json = edit(json, "{\"url\": \"stadium.png\", \"type\": \"image/png\", \"caption\": \"Fans at the ballpark.\"",
                    "{\"url\": \"clip.mp4\", \"type\": \"video/mp4\", \"caption\": \"The winning run.\", \"width\": 64, \"height\": 48},"
                    + " {\"url\": \"stadium.png\", \"type\": \"image/png\", \"caption\": \"Fans at the ballpark.\"");
            // Drops the link field of the food-hall story, leaving it nothing to share.
            return edit(json, "\"link\": \"https://example.com/news/food-hall.html\",", "");
        });
    }

    @AfterClass
    public static void useTheStockFeed() {
        System.clearProperty("capi.feed");
    }

    @Test
    public void aPremiumAndSponsoredStoryShowsThePremiumBadgeAndNoRawToken() {
        // Page 3 is the fourth story in the main list, the premium one.
        String html = html(page(open(AppDriver.startToMainScreen(), "State budget sets aside money for new schools"), 3));

        assertTrue(html.contains("<div class=\"badge premium-badge\">Premium Content</div>"));
        // When a story is both premium and sponsored, the premium badge wins, and the sponsored
        // style token must still be replaced, not left raw.
        assertFalse(html.contains("###SPONSORED-BADGE-STYLE###"));
    }

    @Test
    public void aStoryWithoutALinkHidesShareAndSaysWhyItCannotBeShared() {
        NavigationActivity main = section("News ›", "Local", "New food hall opens in the old rail yard");
        DetailsActivity details = open(main, "New food hall opens in the old rail yard");

        // The share anchor is kept in the page but hidden with an inline style.
        assertTrue(html(page(details, 1)).contains("href=\"vrv-story://share\" style=\"display: none;\""));
        // Following the hidden share link anyway brings a dialog that explains why sharing is not
        // possible.
        follow(details, "vrv-story://share");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This story cannot be shared.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aVideoFirstStoryPlaysItsVideoOnOpeningWhenAutoplayIsOnOverWifi() {
        autoplayOverWifi();
        NavigationActivity main = section("Multimedia ›", "Video", "Video: The night glow from the air");

        DetailsActivity details = open(main, "Video: The night glow from the air");

        // Autoplay starts the first media item, a video, once the article opens, which may happen
        // after the first idle.
        assertTrue(AppDriver.idleUntil(() -> details.getVideoUrl().endsWith("clip.mp4")));
    }

    @Test
    public void aTitleWithALineBreakStaysInsideTheScriptStringOfItsDisqusComments() {
        // The title must be given with the real line break to match the list row.
        DetailsActivity details = open(AppDriver.startToMainScreen(), "Hikers rescued from the mesa\nafter storm");

        follow(details, "vrv-story://comment");
        Activity comments = AppDriver.start(shadowOf(details).getNextStartedActivity());
        WebView webView = AppDriver.find(comments.findViewById(R.id.fragment_placeholder), WebView.class).get(0);

        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // Inside the single-quoted script string the break must appear as the two characters
        // backslash and n. A raw line break there would end the script string.
        assertTrue(html, html.contains("this.page.title = 'Hikers rescued from the mesa\\nafter storm';"));
    }

    @Test
    public void anAutoplayAnswerArrivingAfterASwipeToAHighlightStartsNoVideo() {
        autoplayOverWifi();
        NavigationActivity main = section("News ›", "Sports", "Home team wins opener in extra innings");
        List<Runnable> adTrackingLookups = new ArrayList<>();
        // Collects the async tasks instead of running them, so their answers can be held back
        // until after the swipe.
        ShadowPausedAsyncTask.overrideExecutor(adTrackingLookups::add);
        DetailsActivity details = open(main, "Home team wins opener in extra innings");
        // Waits until the opening has queued at least one task.
        assertTrue(AppDriver.idleUntil(() -> !adTrackingLookups.isEmpty()));

        // Swipes to page 1, which is the highlight, before any queued answer arrives.
        pager(details).setCurrentItem(1);
        adTrackingLookups.forEach(Runnable::run);
        // Runs what the late answers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Local", AppDriver.sectionTitle(details));
        // The video belongs to the page that was left, so no player fragment may appear on the
        // highlight.
        assertNull(details.getSupportFragmentManager().findFragmentByTag("VideoPlayerFragmentHandler.VideoPlayerFragment"));
    }

    /** Autoplay switched on (its one-time dialog answered) and the device on Wi-Fi. */
    private static void autoplayOverWifi() {
        SettingsManager.getInstance().setAutoPlayVideos(true);
        SettingsManager.getInstance().setAutoPlayDialogShown(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state CONNECTED, type Wi-Fi, subtype 0, available true, state
        // CONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String edit(String json, String from, String to) {
        // The target text is used as the failure message, so a missing anchor names itself.
        assertTrue(from, json.contains(from));
        return json.replace(from, to);
    }
}
